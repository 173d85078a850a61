/*
 * Holds one slice of a ComputeJob: the job's round data, a subset of its inputs and the outputs
 * assigned to them; the maps and dao_log are the job's own objects, shared by every slice.
 */
package com.brinolix.util.compute_engine.fjd;

import java.util.Date;
import java.util.List;
import java.util.Map;

import com.brinolix.util.compute_engine.core.CoreInput;
import com.brinolix.util.compute_engine.core.CoreOutput;
import com.brinolix.util.compute_engine.core.IDao_log;
import com.brinolix.util.compute_engine.util.TimeSpan;

/**
 * 任务的一部分：若干输入及由它们计算的输出
 */
public class ComputeJobItem {
	public ComputeJob job;//所属任务
	/**
	 * Can be smaller than inputList.size(), because inputList also gets inputs pulled in for this
	 * slice's outputs, which are counted in their own slice.
	 */
	public int input_count;//本部分计入任务完成数的输入个数
	public String object_sign;
	public String instance_name;
	public List<CoreInput> inputList;
	public List<CoreOutput> outputList;
	public long compute_round;
	public Date compute_time_from;
	public Date compute_time_to;
	public Map<String, List<TimeSpan>> inputdetailListMap;
	public Map<String, List<TimeSpan>> outputdetailListMap;
	public IDao_log dao_log;
	public Map<String, List<TimeSpan>> outputTimeSpanMap;//任务共用
}
