/*
 * Summarises one day of delay details per meter. Each stat thread polls ThreadDelay's queue every
 * millisecond. For each midnight job it reads the building's meters from original_present and
 * gathers their original_delaydetail rows from the 24 hours before the job's slot. It then writes
 * count, average, maximum and minimum delay_second to original_delaystat. A popped job is gone
 * from the queue, so a failure is logged as a warning and the job is not retried.
 */
package com.brinolix.util.compute_engine.fjd;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ThreadDelayStat extends Thread {

    ZillionAgent agent;
    String database_name;

    public ThreadDelayStat(ZillionAgent agent, String database_name) {
        this.agent = agent;
        this.database_name = database_name;
    }

    private volatile boolean stop = false;

    List<ThreadCompute> threadList;

    public void requestStop() {
        this.stop = true;
    }

    String path_delay = ConstantCE.zk_root + "/delay";
    String path_delay_lock = ConstantCE.zk_root + "/delay_lock";
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    public void run() {
        while (!stop) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // ignore
            }
            // 工作
            JSONObject job = ThreadDelay.Pop();
            if (job != null) {
                try {
                    stat(job);
                } catch (Exception e) {
                    Constant.warn(e);
                }
            }
        }

    }

    private void stat(JSONObject job) throws Exception {
        String building = (String) job.get("building");
        Date curr_proc_time = sdf.parse((String) job.get("curr_proc_time"));
        // The window is the day ending at the job's slot, and summary rows are stamped with the
        // window's start.
        Date last_time = new Date(curr_proc_time.getTime() - (24 * 60 * 60 * 1000));
        Constant.warn("delaystat\t" + building + "\t" + sdf.format(last_time) + "\tbegin");
        // get meter list
        JSONObject Criteria = new JSONObject();
        Criteria.put("building", building);
        JSONArray Content = QueryUtil.select(agent, this.database_name, "original_present", Criteria);
        for (int i = 0; i < Content.size(); i++) {
            JSONObject item = (JSONObject) Content.get(i);
            String meter = (String) item.get("meter");
            long funcid = (Long) item.get("funcid");
            String receivetime = (String) item.get("receivetime");
            // 创建时间已经差距老久了
            if ((last_time.getTime() - sdf.parse(receivetime).getTime()) <= (60000L * ConstantCE.original_delay_period_minute * ConstantCE.original_delay_delayperiodcount)) {
                JSONObject CriteriaInner = new JSONObject();
                CriteriaInner.put("building", building);
                CriteriaInner.put("meter", meter);
                CriteriaInner.put("funcid", funcid);
                JSONObject Range = new JSONObject();
                // operate_time is yyyyMMddHHmmss text, whose string order matches time order, so
                // this bounds the half-open day [last_time, curr_proc_time).
                Range.put("$gte", sdf.format(last_time));
                Range.put("$lt", sdf.format(curr_proc_time));
                CriteriaInner.put("operate_time", Range);
                JSONArray ContentInner = QueryUtil.select(agent, this.database_name, "original_delaydetail", CriteriaInner);
                // Meters with no detail rows in the window produce no summary row.
                if (ContentInner.size() > 0) {
                    long valid_count = 0;
                    long delay_second_total = 0;
                    // Null start lets the first row set both max and min; rows of 120, 300 and 60
                    // seconds give valid_count 3, average 160.0, max 300 and min 60.
                    Long delay_second_max = null;
                    Long delay_second_min = null;
                    for (int ii = 0; ii < ContentInner.size(); ii++) {
                        JSONObject itemInner = (JSONObject) ContentInner.get(ii);
                        valid_count++;
                        long delay_second = (Long) itemInner.get("delay_second");
                        delay_second_total += delay_second;
                        if (delay_second_max == null || delay_second_max < delay_second) {
                            delay_second_max = delay_second;
                        }
                        if (delay_second_min == null || delay_second_min > delay_second) {
                            delay_second_min = delay_second;
                        }
                    }
                    // insert data
                    JSONObject InsertObject = new JSONObject();
                    InsertObject.put("building", building);
                    InsertObject.put("meter", meter);
                    InsertObject.put("funcid", funcid);
                    InsertObject.put("operate_time", sdf.format(last_time));
                    InsertObject.put("valid_count", valid_count);
                    InsertObject.put("delay_second_avg", 1.0 * delay_second_total / ContentInner.size());
                    InsertObject.put("delay_second_max", delay_second_max);
                    InsertObject.put("delay_second_min", delay_second_min);
                    QueryUtil.insert(agent,this.database_name,"original_delaystat",InsertObject);
                }
            }
        }
        Constant.warn("delaystat\t" + building + "\t" + sdf.format(last_time) + "\tend");
    }
}
