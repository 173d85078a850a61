/*
 * Gathers what one compute round needs: its ce_computelog entry, a recompute flag, the changed
 * time spans per input, the already computed spans per output, and the input logs.
 */
package com.brinolix.util.compute_engine.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.brinolix.util.compute_engine.util.TimeSpan;

/**
 * 一轮计算：日志、输入与输出的时段
 */
public class Entitys_ce_compute {
	public Entity_ce_computelog log;//计算日志
	public long is_recompute;//是否重新计算
	public Map<String, List<TimeSpan>> inputdetailListMap = new HashMap<String, List<TimeSpan>>();//输入 -> 时段
	public Map<String, List<TimeSpan>> outputdetailListMap = new HashMap<String, List<TimeSpan>>();//输出 -> 已计算时段
	public List<Entity_ce_computeinputlog> inputlogList = new ArrayList<Entity_ce_computeinputlog>();//输入日志
}
