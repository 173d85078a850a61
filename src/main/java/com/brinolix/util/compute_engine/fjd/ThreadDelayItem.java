/*
 * Runs one delay worker that cycles through the building nodes under the delay path. For each
 * building it takes a ZooKeeper write lock and compares the current period slot with the slot
 * stored in the node. If the current slot is newer, it scores each meter's latest receive time
 * against it, writes original_delaydetail and original_delaylog rows, and advances the node. A
 * slot on local midnight also pushes a job onto ThreadDelay's queue for ThreadDelayStat.
 */
package com.brinolix.util.compute_engine.fjd;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DateAccelerator;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;
import com.zillion.util.zk.ZKLockRW;
import com.zillion.util.zk.ZKWrapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.data.Stat;

public class ThreadDelayItem extends Thread {

    ZillionAgent agent;
    String database_name;

    public ThreadDelayItem(ZillionAgent agent, String database_name) {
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
        ZKWrapper ZK = this.agent.container.ZK;
        // 准备数据
        Date last_read_zk = null;
        List<String> children = null;
        int index_child = 0;
        try {
            children = ZK.getChildren(path_delay, false);
            last_read_zk = DateAccelerator.Get();
        } catch (Exception e) {
            // ignore
        }
        while (!stop) {
            // 下次执行时间
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // ignore
            }
            try {
                // 获取所有建筑
                Date curr = DateAccelerator.Get();
                if (children == null || (last_read_zk == null) || (curr.getTime() - last_read_zk.getTime()) > (1000 * 60)) {
                    children = ZK.getChildren(path_delay, false); // 为了速度，放内存中使用
                    last_read_zk = DateAccelerator.Get();
                }
            } catch (Exception e) {
                Constant.error(e);
            }
            if (children != null && children.size() > 0) {
                // Resets the position when a refreshed list is shorter than the last index,
                // keeping the round-robin valid as nodes come and go.
                if (index_child >= children.size()) {
                    index_child = 0;
                }
                String child = children.get(index_child);
                try {
                    // A failure on one building is logged, and the worker still moves on to the
                    // next.
                    Process(ZK, child);
                } catch (Exception e) {
                    Constant.error(e);
                }
                index_child++;
            }
        }
    }

    /**
     * Creates the per-building lock parent if it is missing, ignoring a duplicate-create error,
     * then registers a write-lock node. ProcessInner runs only when WaitOnce reports success,
     * otherwise the building waits for a later visit. The lock node is finished in finally in
     * every case.
     */
    private void Process(ZKWrapper ZK, String building) throws Exception {
        // 锁定meta表数据
        String parent_path_meta = this.path_delay_lock + "/" + building;
        Stat stat = ZK.exists(parent_path_meta, false);
        if (stat == null) {
            try {
                ZK.create(parent_path_meta, "true".getBytes(), CreateMode.PERSISTENT);
            } catch (Exception e) {
                // ignore, when duplicate create, throw exception
            }
        }
        String lock_type_meta = "w";
        String node_path_meta = ZKLockRW.Create(ZK, parent_path_meta, lock_type_meta, "true");
        try {
            boolean wait_success = ZKLockRW.WaitOnce(ZK, parent_path_meta, node_path_meta);
            Constant.debug("ThreadDelay instance wait lock " + building + " " + node_path_meta + " " + wait_success);
            if (wait_success) {
                ProcessInner(ZK,building);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            // 释放锁
            ZKLockRW.Finish(ZK, node_path_meta);
            Constant.debug("ThreadDelay instance finish lock " + building + " " + node_path_meta);
        }
    }

    private void ProcessInner(ZKWrapper ZK, String building) {
        Calendar calendar = Calendar.getInstance();
        try {
            // 查看该建筑的最后更新时间
            Stat stat = new Stat();
            // Node data is the last processed slot as yyyyMMddHHmmss text, set by ThreadDelay on
            // registration or by setData below; it is read only while the lock is held.
            String data = new String(ZK.getData(path_delay + "/" + building, false, stat));
            Date processed_time = sdf.parse(data);
            // 判断需要执行的时间片段
            Date curr_proc_time = new Date(DateAccelerator.Get().getTime() / (60000L * ConstantCE.original_delay_period_minute) * (60000L * ConstantCE.original_delay_period_minute));
            if (curr_proc_time.getTime() > processed_time.getTime()) {
                Constant.warn("delaylog\t" + building + "\t" + sdf.format(curr_proc_time) + "\tbegin");
                // 查找最新的record记录
                JSONObject Criteria = new JSONObject();
                Criteria.put("building", building);
                JSONArray Content = QueryUtil.select(agent, this.database_name, "original_present", Criteria);
                JSONArray InsertObjects = new JSONArray();
                long good_count = 0;
                long delay_count = 0;
                for (int i = 0; i < Content.size(); i++) {
                    JSONObject item = (JSONObject) Content.get(i);
                    String meter = (String) item.get("meter");
                    long funcid = (Long) item.get("funcid");
                    String receivetime = (String) item.get("receivetime");
                    // 创建时间已经差距老久了
                    if (((curr_proc_time.getTime() - sdf.parse(receivetime).getTime()) <= (60000L * ConstantCE.original_delay_period_minute * ConstantCE.original_delay_delayperiodcount))) {
                        JSONObject InsertObject = new JSONObject();
                        InsertObject.put("building", building);
                        InsertObject.put("meter", meter);
                        InsertObject.put("funcid", funcid);
                        InsertObject.put("operate_time", sdf.format(curr_proc_time));
                        InsertObject.put("data_time", receivetime);
                        InsertObject.put("delay_second", ((curr_proc_time.getTime() - sdf.parse(receivetime).getTime()) / 1000));
                        // 与当前时间对比，判断延迟
                        if ((curr_proc_time.getTime() - sdf.parse(receivetime).getTime()) <= (60000L * ConstantCE.original_delay_period_minute * ConstantCE.original_delay_goodperiodcount)) {
                            good_count++;
                            InsertObject.put("flag", 0L); // 正常或者轻微
                        } else {
                            delay_count++;
                            InsertObject.put("flag", 1L); // 延迟
                        }
                        InsertObjects.add(InsertObject);
                    }
                }
                // 插入最新的record和延迟标记
                if (InsertObjects.size() > 0) {
                    QueryUtil.batch_insert(agent, this.database_name, "original_delaydetail", InsertObjects);
                }
                // 插入有效数量和延迟数量
                JSONObject InsertObject = new JSONObject();
                InsertObject.put("building", building);
                InsertObject.put("operate_time", sdf.format(curr_proc_time));
                // Counts every meter row read, so total minus good minus delay equals the rows
                // skipped as too old.
                InsertObject.put("total_count", Content.size());
                InsertObject.put("good_count", good_count);
                InsertObject.put("delay_count", delay_count);
                QueryUtil.insert(agent, this.database_name, "original_delaylog", InsertObject);
                // 更新时间
                ZK.setData(path_delay + "/" + building, sdf.format(curr_proc_time).getBytes(), -1);
                Constant.warn("delaylog\t" + building + "\t" + sdf.format(curr_proc_time) + "\tend");
                // 判断半夜延迟stat
                calendar.setTime(curr_proc_time);
                // Calendar uses the default time zone, so only a slot landing exactly on local
                // midnight queues a job.
                if ((calendar.get(Calendar.HOUR_OF_DAY) == 0) && (calendar.get(Calendar.MINUTE) == 0) && (calendar.get(Calendar.SECOND) == 0)) {
                    JSONObject job = new JSONObject();
                    job.put("building", building);
                    job.put("curr_proc_time", sdf.format(curr_proc_time));
                    ThreadDelay.Push(job);
                }
            }
        } catch (Exception e) {
            Constant.error(e);
        }
    }
}
