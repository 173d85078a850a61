/*
 * Exercises the singleton ComputeJobRepository: splitting a job into items, counting finished
 * items, and a ThreadComputeJob worker ending a failing job with an error. It also checks
 * Compute_stat_Inst.Stat. The repository is shared by every test: the first test pops until null,
 * the second leaves its job to a worker thread, and the third expects the queue to be empty at its
 * end.
 */
package com.brinolix.util.compute_engine.fjd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.brinolix.util.compute_engine.core.CoreInput;
import com.brinolix.util.compute_engine.core.CoreOutput;
import com.brinolix.util.compute_engine.util.DoubleTimeObject;
import com.brinolix.util.compute_engine.util.DoubleTimeObject_statinst;
import com.brinolix.util.compute_engine.util.TimeSpan;

public class ComputeJobRepositoryTest {

	@Test
	public void a_job_splits_into_items_with_their_outputs() throws Exception {
		ComputeJob job = new ComputeJob();
		job.inputList = new ArrayList<CoreInput>();
		job.outputList = new ArrayList<CoreOutput>();
		for (String meter : Arrays.asList("M1", "M2", "M3")) {
			CoreInput input = new CoreInput();
			input.input_sign = "meterdata_" + meter + "_10101";
			job.inputList.add(input);
			CoreOutput output = new CoreOutput();
			output.output_sign = "servicedata_" + meter + "_10101";
			output.expression = "meterdata_" + meter + "_10101'+1-meterdata_" + meter + "_10101";
			// Outputs are inserted at the front, so their order is M3, M2, M1 against inputs M1,
			// M2, M3; the check below expects each item to pair an input with the output of the
			// same meter, not the same position.
			job.outputList.add(0, output);
		}
		ComputeJobRepository.Instance().AddComputeJob(job);
		List<ComputeJobItem> items = new ArrayList<ComputeJobItem>();
		for (ComputeJobItem item; (item = ComputeJobRepository.Instance().Pop()) != null;) {
			items.add(item);
		}
		assertEquals(3, items.size());
		for (ComputeJobItem item : items) {
			assertEquals(1, item.inputList.size());
			assertEquals(1, item.outputList.size());
			// Stripping the prefixes leaves M1_10101 on both sides for meter M1.
			assertEquals(item.inputList.get(0).input_sign.substring("meterdata_".length()), item.outputList.get(0).output_sign.substring("servicedata_".length()));
		}
		ComputeJobRepository.Instance().Finish(items.get(0));
		ComputeJobRepository.Instance().Finish(items.get(1));
		// finish_count counts finished items and reaches the input count, 3, after the last one.
		assertEquals(2, job.finish_count);
		ComputeJobRepository.Instance().Finish(items.get(2));
		assertEquals(job.inputList.size(), job.finish_count);
	}

	@Test
	public void a_failing_item_finishes_the_job_with_an_error() throws Exception {
		ComputeJob job = new ComputeJob();
		job.instance_name = "servicedata";
		job.inputList = new ArrayList<CoreInput>();
		CoreInput input = new CoreInput();
		input.input_sign = "meterdata_M1_10101";
		job.inputList.add(input);
		CoreOutput output = new CoreOutput();
		output.output_sign = "servicedata_M1_10101";
		output.expression = "meterdata_M1_10101'+1-meterdata_M1_10101";
		job.outputList = new ArrayList<CoreOutput>(Arrays.asList(output));
		ComputeJobRepository.Instance().AddComputeJob(job);
		ThreadComputeJob thread = new ThreadComputeJob();
		thread.start();
		// Polls up to 100 × 100 ms, about ten seconds, for the worker to finish the single item,
		// then asks the thread to stop.
		for (int i = 0; i < 100 && job.finish_count < 1; i++) {
			Thread.sleep(100);
		}
		thread.requestStop();
		assertEquals(1, job.finish_count);
		assertEquals(true, job.finish_error);
	}

	@Test
	public void statistics_of_instantaneous_values() throws Exception {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		List<DoubleTimeObject> data = new ArrayList<DoubleTimeObject>();
		data.add(new DoubleTimeObject(sdf.parse("20170101100000"), 4.0));
		data.add(new DoubleTimeObject(sdf.parse("20170101100500"), 10.0));
		data.add(new DoubleTimeObject(sdf.parse("20170101101000"), null));
		data.add(new DoubleTimeObject(sdf.parse("20170101101400"), 1.0));
		data.add(new DoubleTimeObject(sdf.parse("20170101101500"), 7.0));
		List<DoubleTimeObject_statinst> result = Compute_stat_Inst.Stat(data,
				new TimeSpan(sdf.parse("20170101100000"), sdf.parse("20170101103000")), "15min");
		// The range 10:00–10:30 holds two 15min periods. The first has 4, 10 and 1, with the null
		// at 10:10 left out, so the count is 3, the average 15 / 3 = 5, the max 10 at 10:05 and
		// the min 1 at 10:14. 10:15 opens the second period, which holds only 7.
		assertEquals(2, result.size());
		DoubleTimeObject_statinst first = result.get(0);
		assertEquals(3L, (long) first.data_count);
		assertEquals(5.0, first.data_avg, 1e-9);
		assertEquals(10.0, first.data_max, 0);
		assertEquals("20170101100500", first.time_max);
		assertEquals(1.0, first.data_min, 0);
		assertEquals("20170101101400", first.time_min);
		assertEquals(sdf.parse("20170101101500"), result.get(1).data_time);
		assertEquals(1L, (long) result.get(1).data_count);
		// Pop gives null once every queued item has been taken.
		assertNull(ComputeJobRepository.Instance().Pop());
	}
}
