/*
 * Deletes every instance named "stat_Inst" together with its compute records. It selects all
 * ci_instance rows and skips those with another instance_name. For each match it deletes rows
 * keyed on object_sign and instance_name from ten tables, ci_instance itself among them. The agent
 * is stopped after the loop.
 */
package test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

import java.io.FileInputStream;

import org.apache.hadoop.conf.Configuration;

/**
 * CE way
 * 
 * dependency:
 * 		hbase-site.xml
 */
public class delete_ce_stat_Inst
{
	public static void main(String[] args) throws Exception
	{
		//组件ZILLION
		Configuration c = new Configuration();
		c.addResource(new FileInputStream(Constant.GetPath() + "/hbase-site.xml"));
		ZillionAgent agent = new ZillionAgent(c);
		agent.Start();
		String database_name = ConstantCE.database_name;
		{
			JSONObject Criteria = new JSONObject();
			
			//构建查询对象
			JSONObject wrapperObject = new JSONObject();
			wrapperObject.put("QueryType", "select");
			wrapperObject.put("Criteria", Criteria);
			wrapperObject.put("Database", database_name);
			wrapperObject.put("Datatable", "ci_instance");
			
			//执行
			JSONObject queryResult = agent.Query(wrapperObject);
			// The rows were read before any delete, so removing ci_instance rows inside the loop
			// does not affect the iteration.
			JSONArray resultContent = (JSONArray) queryResult.get("Content");
			
			for(int i = 0 ; i < resultContent.size() ; i++)
			{
				JSONObject item = (JSONObject) resultContent.get(i);
				String object_sign = (String) item.get("object_sign");
				// Only rows whose instance_name equals "stat_Inst" reach the deletes below.
				String instance_name = (String) item.get("instance_name");
				
				//检测
				if(!instance_name.equals("stat_Inst"))
					continue;
				
				{
					// object_sign plus instance_name selects the one instance across all ten
					// tables.
					JSONObject CriteriaInner = new JSONObject();
					CriteriaInner.put("object_sign", object_sign);
					CriteriaInner.put("instance_name", instance_name);
					
					// The tables are cleared in the order listed; the ci_instance row is the
					// seventh delete, before ci_instanceinput, ci_instanceoutput and ci_status.
					String[] table_names = new String[]{
							"ce_computeinputdetail",
							"ce_computeinputlog",
							"ce_computeoutputdetail",
							"ce_computelog",
							"ce_curround",
							"ce_preroundindex",
							"ci_instance",
							"ci_instanceinput",
							"ci_instanceoutput",
							"ci_status",
							};
					for(String table_name : table_names)
					{
						// The delete counts are not read.
						QueryUtil.delete(agent, database_name, table_name, CriteriaInner);
					}
				}
			}
		}
		//关闭ZILLION
		agent.Stop();
		
		System.out.println();
	}
}
