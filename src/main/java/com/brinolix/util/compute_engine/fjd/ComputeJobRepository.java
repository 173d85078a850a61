/*
 * Keeps one process-wide queue of job slices behind a single lock. AddComputeJob cuts a job into
 * slices and appends them, Pop hands out the oldest slice or null when the queue is empty, Finish
 * credits a slice's inputs to its job, and RemoveComputeJob drops a job's slices that are still
 * queued. Every public method is synchronized on the one instance, so the threads that add jobs
 * and the worker threads can share it.
 */
package com.brinolix.util.compute_engine.fjd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import com.brinolix.util.compute_engine.core.CoreInput;
import com.brinolix.util.compute_engine.core.CoreOutput;
import com.brinolix.util.compute_engine.util.ConstantCE;

/**
 * 计算任务队列。任务按 job_batch_count 个输入一份拆分，每个输出随其第一个输入所在的一份计算，
 * 并带上它用到的其他输入；任务的 finish_count 累计已完成的输入个数
 */
public class ComputeJobRepository {

	private static ComputeJobRepository instance = new ComputeJobRepository();

	public static ComputeJobRepository Instance() {
		return instance;
	}

	private LinkedList<ComputeJobItem> itemList = new LinkedList<ComputeJobItem>();

	private ComputeJobRepository() {
	}

	public synchronized void AddComputeJob(ComputeJob job) {
		List<CoreOutput> outputLeft = new ArrayList<CoreOutput>(job.outputList);
		// A job_batch_count of 0 or less is treated as 1, so the loop always advances.
		int batch_count = Math.max(1, ConstantCE.job_batch_count);
		// Example: 5 inputs with batch 2 give slices [0,2), [2,4) and [4,5); an empty inputList
		// adds no slice, so none of its outputs is queued either.
		for (int index = 0; index < job.inputList.size(); index += batch_count) {
			ComputeJobItem item = new ComputeJobItem();
			item.job = job;
			item.object_sign = job.object_sign;
			item.instance_name = job.instance_name;
			// Copied so that inputs appended below do not change the job's own list.
			item.inputList = new ArrayList<CoreInput>(job.inputList.subList(index, Math.min(index + batch_count, job.inputList.size())));
			item.input_count = item.inputList.size();
			item.outputList = new ArrayList<CoreOutput>();
			item.compute_round = job.compute_round;
			item.compute_time_from = job.compute_time_from;
			item.compute_time_to = job.compute_time_to;
			item.inputdetailListMap = job.inputdetailListMap;
			item.outputdetailListMap = job.outputdetailListMap;
			item.dao_log = job.dao_log;
			item.outputTimeSpanMap = job.outputTimeSpanMap;

			Set<String> input_signs = new HashSet<String>();
			for (CoreInput input : item.inputList) {
				input_signs.add(input.input_sign);
			}
			// outputLeft shrinks as outputs are claimed, so an output goes to the first slice
			// whose inputs it uses and is never queued twice; an output using none of the job's
			// inputs goes to no slice.
			for (int i = 0; i < outputLeft.size(); i++) {
				CoreOutput output = outputLeft.get(i);
				Set<String> vars = Vars(output);
				if (!Collections.disjoint(vars, input_signs)) {
					item.outputList.add(output);
					// The decrement keeps the index on the element that slid into the removed
					// slot.
					outputLeft.remove(i--);
					for (CoreInput input : job.inputList) {
						// Set.add returns false for signs already present, so each extra input is
						// appended once; because input_signs now holds the extras, later outputs
						// in this pass can also be claimed through them.
						if (vars.contains(input.input_sign) && input_signs.add(input.input_sign)) {
							item.inputList.add(input);
						}
					}
				}
			}
			itemList.add(item);
		}
	}

	/**
	 * 输出用到的变量：表达式中的名称（去掉偏移）、自定义函数的参数及网络中的全部输入
	 */
	static Set<String> Vars(CoreOutput output) {
		Set<String> result = new HashSet<String>();
		if (output.expression != null) {
			// Splits on runs of characters other than letters, digits, '_' and apostrophe, then
			// cuts each token at its first apostrophe; "a'1+b" yields tokens "a'1" and "b", giving
			// "a" and "b".
			for (String token : output.expression.split("[^A-Za-z0-9_']+")) {
				result.add(token.indexOf('\'') == -1 ? token : token.substring(0, token.indexOf('\'')));
			}
		}
		// custom_paramsMap is read without a null check, so it must be non-null for every output.
		result.addAll(output.custom_paramsMap.values());
		if (output.all_input != null) {
			result.addAll(output.all_input.keySet());
		}
		return result;
	}

	public synchronized void RemoveComputeJob(ComputeJob job) {
		// Compares by identity, so only slices of this exact job object go; slices already popped
		// are not affected.
		itemList.removeIf(item -> item.job == job);
	}

	public synchronized ComputeJobItem Pop() {
		return itemList.poll();
	}

	public synchronized void Finish(ComputeJobItem item) {
		// Runs under the repository lock, so concurrent Finish calls cannot lose increments to the
		// volatile counter.
		item.job.finish_count += item.input_count;
	}
}
