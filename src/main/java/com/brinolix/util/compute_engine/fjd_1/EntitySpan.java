package com.brinolix.util.compute_engine.fjd_1;

import java.util.ArrayList;
import java.util.List;

/**
 * Result lists of Process: gap, zero and stay use paired from/to record indexes (inclusive), while
 * the two change lists hold indexes into the valid-span list.
 */
public class EntitySpan {
	public List<Integer> gapList_from = new ArrayList<>();// 缺失区间
	public List<Integer> gapList_to = new ArrayList<>();
	public List<Integer> changeList_bianxiao = new ArrayList<>();// 变小检索
	public List<Integer> changeList_bianda = new ArrayList<>();// 变大检索
	public List<Integer> zeroList_from = new ArrayList<>();// 归零区间
	public List<Integer> zeroList_to = new ArrayList<>();
	public List<Integer> stayList_from = new ArrayList<>();// stay区间
	public List<Integer> stayList_to = new ArrayList<>();
}
