/*
 * Resets the stored compute state of each listed building. For each building it deletes rows from
 * the ce_ tables matched on object_sign and from the fjd_ tables matched on building. It then sets
 * compute_time on the building's row in fjd_0_buildingcomputetime. buildings and compute_times are
 * read at the same index, so compute_times needs at least as many entries as buildings. Each table
 * operation runs once per building through QueryUtil on the shared agent, which is stopped after
 * the last building.
 */
package test;

import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;

import java.io.FileInputStream;

import org.apache.hadoop.conf.Configuration;

public class Clear_building
{
	public static final int thread_count = 1 ;
	
	public static void main(String[] args) throws Exception
	{
		
		Configuration configuration = new Configuration() ;
		configuration.addResource(new FileInputStream(Constant.GetPath()+"/hbase-site.xml")) ;
		
		ZillionAgent agent = new ZillionAgent(configuration);
        agent.Start() ;
        String buildings[] = {"1101080001"} ;
        String compute_times[] = {"20171101000000"} ;
        for( int i = 0 ; i < buildings.length ; i ++)
        {
        	String building = buildings[i] ;
        	String compute_time = compute_times[i] ;
        	{
        		// The ce_ tables are matched on object_sign, which is filled with the building
        		// code.
        		JSONObject Criteria = new JSONObject() ;
    			Criteria.put("object_sign", building) ;
        		QueryUtil.delete(agent, ConstantCE.database_name, "ce_computeinputdetail", Criteria) ;
        		QueryUtil.delete(agent, ConstantCE.database_name, "ce_computeinputlog", Criteria) ;
        		QueryUtil.delete(agent, ConstantCE.database_name, "ce_computelog", Criteria) ;
        		QueryUtil.delete(agent, ConstantCE.database_name, "ce_computeoutputdetail", Criteria) ;
        		QueryUtil.delete(agent, ConstantCE.database_name, "ce_curround", Criteria) ;
        		QueryUtil.delete(agent, ConstantCE.database_name, "ce_preroundindex", Criteria) ;
        	}
        	{
        		JSONObject Criteria = new JSONObject() ;
    			Criteria.put("building", building) ;
        		QueryUtil.delete(agent, ConstantCE.database_name, "fjd_0_computedetail", Criteria) ;
        		QueryUtil.delete(agent, ConstantCE.database_name, "fjd_0_computelog", Criteria) ;
        		QueryUtil.delete(agent, ConstantCE.database_name, "fjd_0_near", Criteria) ;
        		QueryUtil.delete(agent, ConstantCE.database_name, "fjd_0_rate", Criteria) ;
        		QueryUtil.delete(agent, ConstantCE.database_name, "fjd_statinst", Criteria) ;
        	}
        	{
        		JSONObject Criteria = new JSONObject() ;
    			Criteria.put("building", building) ;
        		QueryUtil.delete(agent, ConstantCE.database_name, "fjd_0_metercomputetime", Criteria) ;
        	}
        	{
        		// The building's fjd_0_buildingcomputetime rows are kept and updated with
        		// compute_time rather than deleted.
        		JSONObject Criteria = new JSONObject() ;
        		Criteria.put("building", building) ;
        		JSONObject Set = new JSONObject() ;
        		Set.put("compute_time", compute_time) ;
        		QueryUtil.update(agent, ConstantCE.database_name, "fjd_0_buildingcomputetime", Criteria, Set) ;
        	}
        }
        agent.Stop() ;
	}
}
