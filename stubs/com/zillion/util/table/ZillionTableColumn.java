package com.zillion.util.table;

/**
 * Stand-in for the outside agent library (not obtainable): one column of a table.
 */
public class ZillionTableColumn {

	public ZillionTableColumnEnum Type;

	public ZillionTableColumn(ZillionTableColumnEnum Type) {
		this.Type = Type;
	}
}
