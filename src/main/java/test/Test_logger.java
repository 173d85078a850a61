/*
 * Writes fixed test rows into db_public.data_energydata_15min. It first adds the database and
 * table if QueryUtil reports them missing. Then, for nine energy model node signs of one building,
 * it deletes any row matching building, model sign, node sign and data_time, and inserts a row
 * with data_value 250.0. The delete-then-insert pass runs twice: once through batch_insert with a
 * one-element array, and once through single insert. The agent is stopped at the end.
 */
package test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.fjd.TableUtil;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.hadoop.conf.Configuration;

/**
 * CE way
 * 
 * dependency:
 * 		hbase-site.xml
 */
public class Test_logger
{
	/**
	 * The pattern produces 14-digit timestamps; parsing "19900101000000" and formatting it again
	 * gives the same string.
	 */
	static SimpleDateFormat sdf_ = new SimpleDateFormat("yyyyMMddHHmmss");
	
	public static void main(String[] args) throws Exception
	{
		//组件ZILLION
		Configuration c = new Configuration();
		c.addResource(new FileInputStream(Constant.GetPath() + "/hbase-site.xml"));
		ZillionAgent agent = new ZillionAgent(c);
		agent.Start();
		
		//CREATE_TABLE - data_energydata_15min
		String database_name = "db_public";
		String table_name = "data_energydata_15min";
		// The existence checks let the program be rerun without adding the database or table a
		// second time.
		if(!QueryUtil.database_exist(agent, database_name))
		{	agent.NDL_AddDatabase(database_name);
		}
		if(!QueryUtil.table_exist(agent, database_name, table_name))
		{	TableUtil.AddTable(agent, database_name, table_name);
		}
		
		//准备数据
		String building = "9901010001";
		// The nine node signs are the only rows written; each one differs from the others only in
		// energyModelNodeSign.
		List<String> energyModelNodeSignList = new ArrayList<String>();
		energyModelNodeSignList.add("EI1001");
		energyModelNodeSignList.add("EI10101001");
		energyModelNodeSignList.add("EI10101002");
		energyModelNodeSignList.add("EI10101003");
		energyModelNodeSignList.add("EI10102001");
		energyModelNodeSignList.add("EI10102002");
		energyModelNodeSignList.add("EI10102003");
		energyModelNodeSignList.add("EI1010201001");
		energyModelNodeSignList.add("EI1010201002");
		// tmpDate is parsed once, so every row written here carries data_time 19900101000000.
		Date tmpDate = sdf_.parse("19900101000000");
		
		for(String energyModelNodeSign : energyModelNodeSignList)
		{
			JSONObject Criteria = new JSONObject();
			Criteria.put("building", building);
			// The model sign is built from the building, here "9901010001EM01", and the insert
			// below uses the same value.
			Criteria.put("energyModelSign", building + "EM01");
			Criteria.put("energyModelNodeSign", energyModelNodeSign);
			Criteria.put("data_time", sdf_.format(tmpDate));
			
			// The delete uses the same four fields the insert sets, so a matching earlier row is
			// removed before the new one is written.
			QueryUtil.delete(agent, database_name, table_name, Criteria);
			
			// batch_insert is given an array holding a single object.
			JSONArray InsertObjects = new JSONArray();
			{
				JSONObject InsertObject = new JSONObject();
				InsertObject.put("building", building);
				InsertObject.put("energyModelSign", building + "EM01");
				InsertObject.put("energyModelNodeSign", energyModelNodeSign);
				InsertObject.put("data_time", sdf_.format(tmpDate));
				InsertObject.put("data_value", 250.0);
				InsertObjects.add(InsertObject);
			}
			
			QueryUtil.batch_insert(agent, database_name, table_name, InsertObjects);
		}
		
		// The second pass repeats the same delete and insert through QueryUtil.insert, so it
		// writes the same nine rows a second time.
		for(String energyModelNodeSign : energyModelNodeSignList)
		{
			JSONObject Criteria = new JSONObject();
			Criteria.put("building", building);
			Criteria.put("energyModelSign", building + "EM01");
			Criteria.put("energyModelNodeSign", energyModelNodeSign);
			Criteria.put("data_time", sdf_.format(tmpDate));
			
			QueryUtil.delete(agent, database_name, table_name, Criteria);
			
			JSONObject InsertObject = new JSONObject();
			InsertObject.put("building", building);
			InsertObject.put("energyModelSign", building + "EM01");
			InsertObject.put("energyModelNodeSign", energyModelNodeSign);
			InsertObject.put("data_time", sdf_.format(tmpDate));
			InsertObject.put("data_value", 250.0);
			
			QueryUtil.insert(agent, database_name, table_name, InsertObject);
		}
		
		//关闭ZILLION
		agent.Stop();
	}
}
