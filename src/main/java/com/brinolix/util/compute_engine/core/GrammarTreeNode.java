package com.brinolix.util.compute_engine.core;

import java.util.List;

public class GrammarTreeNode {
	/**
	 * Which fields are set depends on type: const uses const_value, var uses var_*, other uses
	 * other, evaluate uses the evaluate fields, compare uses the compare fields.
	 */
	public String type;//const|var|other|evaluate|compare

	public double const_value;

	public String var_original;
	public String var_sign;
	public int var_offset;
	public String other;

	public String evaluate;
	/**
	 * Arguments passed to the function named by evaluate.
	 */
	public List<GrammarTreeNode> evaluateItemList;

	public GrammarCompare compare;
	/**
	 * Branch taken when compare holds; compare_no_node is taken otherwise.
	 */
	public GrammarTreeNode compare_yes_node;
	public GrammarTreeNode compare_no_node;

	//var_original：原始输入的var
	//var_sign|var_offset在替换了offset的var字符
}
