/*
 * Repeatedly measures how far meter computation lags behind the current 15-minute slot. About
 * every ten seconds it reads all rows of fjd_0_metercomputetime and computes each row's lag in
 * whole 15-minute intervals from its next_data_time. It then logs two averages: one over all valid
 * points, and one over buildings using each building's smallest valid lag. The per-building totals
 * are gathered in a single pass that expects rows of the same building to arrive next to each
 * other.
 */
package test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.hadoop.conf.Configuration;
import org.zillion.util.log.LogUtil;

public class stat_fjd_delay_index
{
    public static void main(String[] args) throws Exception
    {
        Configuration configuration = new Configuration();
        configuration.addResource(new FileInputStream(Constant.GetPath() + "/hbase-site.xml"));

        // 服务Agent
        ZillionAgent agent = new ZillionAgent(configuration);
        agent.Start();

        String database_name = ConstantCE.database_name;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

        // Fifteen minutes in milliseconds (900000), the unit for both slot rounding and lag.
        long interval = 1000*60*15;

        for(int index_cycle=0;index_cycle<Integer.MAX_VALUE;index_cycle++)
        {
            Thread.sleep(1000*10);

            Date currentTime = new Date();
            // Rounds down to the current 15-minute boundary and adds one interval, so 10:07:30
            // gives 10:15:00.
            Date next_time = new Date(currentTime.getTime()/interval*interval+interval);

            // All totals are reset each cycle, so every log line reflects one fresh scan.
            int valid_count = 0;
            double valid_avglag = 0.0;
            int building_valid_count = 0;
            double building_valid_avglag = 0.0;

            JSONObject Criteria = new JSONObject();

            // An empty criteria object selects every row of the table.
            JSONArray resultContent = QueryUtil.select(agent, database_name, "fjd_0_metercomputetime", Criteria);

            String tmp_building = null;
            int tmp_valid_count = 0;
            long tmp_valid_bestlag = 0;

            for (int i = 0; i < resultContent.size(); i++)
            {
                JSONObject item = (JSONObject) resultContent.get(i);

                String building = (String) item.get("building");
                String meter = (String) item.get("meter");
                Long funcid = (Long) item.get("funcid");
                // next_data_time is parsed as yyyyMMddHHmmss; a value in another format makes
                // parse throw and ends the loop.
                Date next_data_time = sdf.parse((String) item.get("next_data_time"));

                if(i==0)
                {
                    tmp_building = building;
                    tmp_valid_count = 0;
                    tmp_valid_bestlag = 0;
                }

                // A change of building closes the previous building, which counts toward the
                // building average only if it had a valid point. A building whose rows are split
                // into several runs is counted once per run.
                if(tmp_building!=null && !tmp_building.equals(building))
                {
                    if(tmp_valid_count>0)
                    {
                        building_valid_count++;
                        building_valid_avglag += tmp_valid_bestlag;
                    }

                    tmp_building = building;
                    tmp_valid_count = 0;
                    tmp_valid_bestlag = 0;
                }

                // Integer division truncates. With next_time 10:15, a next_data_time of 09:45
                // gives a lag of 2, and 10:05 gives 0.
                long item_lag = (next_time.getTime() - next_data_time.getTime() ) / interval;

                // Only funcid 0 points lagging at most 96 intervals (24 hours) count, and funcid
                // must be non-null for the comparison. A next_data_time after next_time gives a
                // negative lag, which also passes.
                if(funcid==0 && item_lag<=96)
                {
                    valid_count++;
                    valid_avglag += item_lag;

                    tmp_valid_count++;
                    // 建筑内第一个有效点直接取其延迟，之后取最小值
                    if(tmp_valid_count==1 || tmp_valid_bestlag>item_lag)
                    {
                        tmp_valid_bestlag = item_lag;
                    }
                }

                // The last row has no following building change, so the final building is closed
                // here.
                if(i==resultContent.size()-1)
                {
                    if(tmp_valid_count>0)
                    {
                        building_valid_count++;
                        building_valid_avglag += tmp_valid_bestlag;
                    }
                }
            }

            // With no valid points the divisions are 0.0/0, so NaN is logged.
            LogUtil.warn(valid_count+"\t"+(valid_avglag/valid_count)+"\t"+"finish");
            LogUtil.warn(building_valid_count+"\t"+(building_valid_avglag/building_valid_count)+"\t"+"finish");
        }

        agent.Stop();

        System.out.println();
    }
}
