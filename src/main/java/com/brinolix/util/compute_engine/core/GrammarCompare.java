package com.brinolix.util.compute_engine.core;

import java.util.List;

//如果是比较语句，则用此对象
public class GrammarCompare {
	public String type;// itom|group

	public String itom_op;

	/**
	 * Operands compared by itom_op when type is itom.
	 */
	public GrammarTreeNode itom_left;
	public GrammarTreeNode itom_right;

	public String group_op;

	/**
	 * Sub-comparisons joined by group_op when type is group.
	 */
	public List<GrammarCompare> groupItemList;

}
