/*
 * Reads every ci_instance row and acts on those whose instance_name is EMS. For each such object
 * it deletes rows from six ce_ tables, matched on object_sign and instance_name. It also deletes
 * rows from the two monthly data_energydata tables, matched on building, and logs the object. The
 * agent is stopped once all rows are processed.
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
import org.zillion.util.log.LogUtil;

public class Clear_ce_EMS
{
	public static void main(String[] args) throws Exception
	{
		
		Configuration configuration = new Configuration() ;
		configuration.addResource(new FileInputStream(Constant.GetPath()+"/hbase-site.xml")) ;
		
		ZillionAgent agent = new ZillionAgent(configuration);
        agent.Start() ;
        String database_name = ConstantCE.database_name ;
        
        JSONObject Criteria = new JSONObject() ;
        // An empty Criteria object selects all rows of ci_instance.
        JSONArray resultContent = QueryUtil.select(agent, database_name, "ci_instance", Criteria) ;
        for( int i = 0 ; i < resultContent.size() ; i++)
        {
        	JSONObject item = (JSONObject)resultContent.get(i) ;
        	String object_sign = (String) item.get("object_sign") ;
        	String instance_name = (String) item.get("instance_name") ;
        	// equals is called on the row's value, so every ci_instance row must carry an
        	// instance_name.
        	if( instance_name.equals("EMS") )
        	{
        		{
                	JSONObject CriteriaInner = new JSONObject() ;
                	CriteriaInner.put("object_sign", object_sign) ;
                	CriteriaInner.put("instance_name", instance_name) ;
    				QueryUtil.delete(agent, database_name, "ce_computeinputdetail", CriteriaInner) ;
    				QueryUtil.delete(agent, database_name, "ce_computeinputlog", CriteriaInner) ;
    				QueryUtil.delete(agent, database_name, "ce_computelog", CriteriaInner) ;
    				QueryUtil.delete(agent, database_name, "ce_computeoutputdetail", CriteriaInner) ;
    				QueryUtil.delete(agent, database_name, "ce_curround", CriteriaInner) ;
    				QueryUtil.delete(agent, database_name, "ce_preroundindex", CriteriaInner) ;
        		}
        		{
            		JSONObject CriteriaInner = new JSONObject() ;
            		// The energy tables are matched on their building column, which is filled with
            		// the instance's object_sign.
            		CriteriaInner.put("building", object_sign) ;
            		QueryUtil.delete(agent, database_name,"data_energydata_201711", CriteriaInner) ;
            		QueryUtil.delete(agent, database_name,"data_energydata_201712", CriteriaInner) ;
        		}
        		LogUtil.warn(object_sign+"\t"+instance_name) ;
        	}
        }
        
        agent.Stop() ;
		
		System.out.println() ;
	}
}
