/*
 * Runs as a worker thread that keeps taking job items from the shared ComputeJobRepository. Each
 * item goes to the compute routine chosen by its instance name and is then handed back as
 * finished. When the queue is empty the loop sleeps one second before polling again. It ends only
 * after requestStop sets the volatile flag. Results are copied into the item before Finish is
 * called, and an item that fails is finished with its job's finish_error set.
 */
package com.brinolix.util.compute_engine.fjd;

import com.brinolix.util.compute_engine.core.CoreComputeUtil;
import com.brinolix.util.compute_engine.util.TimeSpan;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.zillion.util.log.LogUtil;

public class ThreadComputeJob extends Thread {
	private volatile boolean stop = false; // set from another thread to end the loop

	public void requestStop() {
		stop = true;
	}

	public void run() {
		while (!stop) {
			try {
				// Process returns false only when Pop yields nothing, so after real work the loop
				// polls again at once.
				boolean worked = Process();
				if (!worked) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				// Errors from Pop, or from Finish inside Process's catch, are printed here and the
				// loop carries on.
				e.printStackTrace();
			}

		}
	}

	private boolean Process() throws Exception {
		ComputeJobItem computeJobItem = ComputeJobRepository.Instance().Pop();
		if (computeJobItem == null) {
			return false;
		}
		try {
			Map<String, List<TimeSpan>> outputTimeSpanMap;
			// Checked in order. Only fjd_0 also receives the compute time window, and any name not
			// matched falls through to CoreComputeUtil.ComputeOnce.
			if (computeJobItem.instance_name.startsWith("fjd_0")) {
				outputTimeSpanMap = Compute_fjd_0
						.Compute(computeJobItem.object_sign, computeJobItem.instance_name, computeJobItem.inputList,
								computeJobItem.outputList, computeJobItem.compute_round, computeJobItem.inputdetailListMap, computeJobItem.outputdetailListMap,
								computeJobItem.compute_time_from, computeJobItem.compute_time_to, computeJobItem.dao_log);
			} else if (computeJobItem.instance_name.startsWith("fjd_1")) {
				outputTimeSpanMap = Compute_fjd_1.Compute(computeJobItem.object_sign, computeJobItem.instance_name,
						computeJobItem.inputList, computeJobItem.outputList, computeJobItem.compute_round,
						computeJobItem.inputdetailListMap, computeJobItem.outputdetailListMap, computeJobItem.dao_log);
			} else if (computeJobItem.instance_name.equals("stat_Inst")) {
				outputTimeSpanMap = Compute_stat_Inst.Compute(computeJobItem.object_sign,
						computeJobItem.instance_name, computeJobItem.inputList, computeJobItem.outputList,
						computeJobItem.compute_round, computeJobItem.inputdetailListMap,
						computeJobItem.outputdetailListMap, computeJobItem.dao_log);
			} else if (computeJobItem.instance_name.equals("servicedata")
					|| computeJobItem.instance_name.equals("servicedataoftenant")) {
				outputTimeSpanMap = Compute_servicedata.Compute(computeJobItem.object_sign,
						computeJobItem.instance_name, computeJobItem.inputList, computeJobItem.outputList,
						computeJobItem.compute_round, computeJobItem.inputdetailListMap,
						computeJobItem.outputdetailListMap, computeJobItem.dao_log);
			} else {
				outputTimeSpanMap = CoreComputeUtil.ComputeOnce(computeJobItem.object_sign,
						computeJobItem.instance_name, computeJobItem.inputList, computeJobItem.outputList,
						computeJobItem.compute_round, computeJobItem.inputdetailListMap, computeJobItem.outputdetailListMap,	computeJobItem.dao_log,true);
			}
			// Copied entry by entry into the item's existing map, so a returned key replaces any
			// earlier value for it.
			Iterator<String> iter = outputTimeSpanMap.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				List<TimeSpan> value = outputTimeSpanMap.get(key);
				computeJobItem.outputTimeSpanMap.put(key, value);
			}
			ComputeJobRepository.Instance().Finish(computeJobItem);
		} catch (Exception e) {
			LogUtil.warn(e);
			// A failed item still counts as finished, so the waiting job ends and reports the error.
			computeJobItem.job.finish_error = true;
			ComputeJobRepository.Instance().Finish(computeJobItem);
		}
		return true;
	}
}
