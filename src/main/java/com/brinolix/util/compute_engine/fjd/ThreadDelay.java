/*
 * Runs the supervisor for delay checking. It makes sure the two ZooKeeper parent nodes exist, then
 * starts the ThreadDelayItem workers and a smaller pool of ThreadDelayStat threads. About once a
 * minute it registers, as a child node under the delay path, each building listed in
 * fjd_0_buildingcomputetime. ThreadDelayItem hands midnight jobs to ThreadDelayStat through the
 * static queue here. After requestStop, every started thread is told to stop, and run returns only
 * once all of them have exited.
 */
package com.brinolix.util.compute_engine.fjd;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.DateAccelerator;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;
import com.zillion.util.zk.ZKWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.data.Stat;

public class ThreadDelay extends Thread {

    ZillionAgent agent;
    String database_name;

    public ThreadDelay(ZillionAgent agent, String database_name) {
        this.agent = agent;
        this.database_name = database_name;
    }

    /**
     * Volatile so that the flag set by requestStop from another thread is seen by the loop in run
     * without locking.
     */
    private volatile boolean stop = false;

    List<ThreadDelayItem> threadList;
    List<ThreadDelayStat> threadStatList;

    public void requestStop() {
        this.stop = true;
    }

    String path_delay = ConstantCE.zk_root + "/delay";
    String path_delay_lock = ConstantCE.zk_root + "/delay_lock";
    /**
     * Each thread class keeps its own formatter because SimpleDateFormat is not safe to share
     * across threads.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    public void run() {
        // 确保zk root存在
        ZKWrapper ZK = this.agent.container.ZK;
        // Creating a node that already exists throws, so the inner catch swallows a race with
        // another process creating it between exists and create; other ZooKeeper errors are only
        // printed.
        String[] roots = new String[]{path_delay, path_delay_lock};
        for (String root : roots) {
            try {
                Stat stat = ZK.exists(root, false);
                if (stat == null) {
                    try {
                        ZK.create(root, "true".getBytes("UTF-8"), CreateMode.PERSISTENT);
                    } catch (Exception e) {
                        // ignore, when duplicate create, throw exception
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // 启动worker线程
        threadList = new ArrayList<ThreadDelayItem>();
        for (int i = 0; i < ConstantCE.original_delay_thread_count; i++) {
            ThreadDelayItem thread = new ThreadDelayItem(this.agent, ConstantCE.database_name);
            thread.start();
            threadList.add(thread);
        }
        // 开始delay stat进程
        int stat_count = (int) Math.sqrt(ConstantCE.original_delay_thread_count);
        stat_count = stat_count < 1 ? 1 : stat_count;
        threadStatList = new ArrayList<ThreadDelayStat>();
        for (int i = 0; i < stat_count; i++) {
            ThreadDelayStat thread = new ThreadDelayStat(this.agent, ConstantCE.database_name);
            thread.start();
            threadStatList.add(thread);
        }

        // 驱动worker线程
        while (!stop) {
            // 运行分钟整点时间
            Date curr_proc_time = new Date(DateAccelerator.Get().getTime() / (60000L * ConstantCE.original_delay_period_minute) * (60000L * ConstantCE.original_delay_period_minute) - (60000L * ConstantCE.original_delay_period_minute));
            try {
                // 获取所有建筑
                List<String> Children = ZK.getChildren(path_delay, false); // 为了速度，放内存中使用
                // 判断新增建筑，并放到zk目录中
                JSONObject Criteria = new JSONObject();
                // Empty criteria reads every building row each pass; buildings already in the
                // child list are skipped.
                JSONArray Content = QueryUtil.select(agent, this.database_name, "fjd_0_buildingcomputetime", Criteria);
                for (int i = 0; i < Content.size(); i++) {
                    JSONObject item = (JSONObject) Content.get(i);
                    String building = (String) item.get("building");
                    // 判断现有建筑为不在zk列表中
                    boolean exist = false;
                    for (String child : Children) {
                        if (child.equals(building)) {
                            exist = true;
                            break;
                        }
                    }
                    // 新增建筑
                    if (!exist) {
                        try {
                            ZK.create(path_delay + "/" + building, sdf.format(curr_proc_time).getBytes(), CreateMode.PERSISTENT);
                        } catch (Exception e) {
                            // ignore, when duplicate create, throw exception
                        }
                    }
                }
            } catch (Exception e) {
                Constant.error(e);
            }

            // Sleep to next time
            try {
                Thread.sleep(1000 * 60);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        // 请求停止所有worker线程
        for (int i = 0; i < threadList.size(); i++) {
            ThreadDelayItem thread = threadList.get(i);
            thread.requestStop();
        }
        for (int i = 0; i < threadStatList.size(); i++) {
            ThreadDelayStat thread = threadStatList.get(i);
            thread.requestStop();
        }
        // 等待所有worker线程
        boolean all_finish1;
        boolean all_finish2;
        do {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            all_finish1 = true;
            for (ThreadDelayItem thread : threadList) {
                if (thread.isAlive()) {
                    all_finish1 = false;
                    break;
                }
            }
            all_finish2 = true;
            for (ThreadDelayStat thread : threadStatList) {
                if (thread.isAlive()) {
                    all_finish2 = false;
                    break;
                }
            }
        } while (!all_finish1 || !all_finish2);
    }

    /**
     * FIFO queue of midnight jobs shared by every thread; all access goes through the static
     * synchronized Pop and Push, which lock on the class.
     */
    static List<JSONObject> jobList = new ArrayList<JSONObject>();

    /**
     * Removes and returns the oldest job, or null when the queue is empty.
     */
    public static synchronized JSONObject Pop() {
        JSONObject result = null;
        if (jobList.size() > 0) {
            result = jobList.remove(0);
        }
        return result;
    }

    public static synchronized void Push(JSONObject job) {
        jobList.add(job);
    }
}
