/*
 * Inclusive start and end positions of one run of accepted readings in the record list.
 */
package com.brinolix.util.compute_engine.fjd_1;

public class EntityValidSpan {
	public int index_from;
	public int index_to;

	public EntityValidSpan(int index_from, int index_to) {
		this.index_from = index_from;
		this.index_to = index_to;
	}
}
