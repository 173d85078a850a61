/*
 * Carries one round's compute request for an instance: inputs, outputs, round number and time
 * window, change spans per input, computed spans per output, the log DAO and an output span map
 * shared with its slices.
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
 * 一轮计算任务，由 ComputeJobRepository 拆分为 ComputeJobItem 交给 ThreadComputeJob
 */
public class ComputeJob {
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
	public Map<String, List<TimeSpan>> outputTimeSpanMap;
	/**
	 * ComputeJobRepository.Finish adds each slice's input_count under its lock; the counts of all
	 * slices sum to inputList.size().
	 */
	public volatile int finish_count = 0;//已完成的输入个数
	public volatile boolean finish_error = false;
}
