/*
 * Sets the collection cycle of each point that one building has in the dy_pointlist table. It
 * loads the table schema from the agent's repository, selects the building's rows and prints them
 * as an aligned table through MyPrint. It then sends one update per row, keyed on that row's
 * building, meter and funcid. The agent must be started before the schema lookup and the queries,
 * and it is stopped after the last update.
 */
package test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brinolix.util.compute_engine.util.Constant;
import com.brinolix.util.compute_engine.util.ConstantCE;
import com.zillion.database.agent.ZillionAgent;
import com.zillion.util.table.SchemaRepository;
import com.zillion.util.table.ZillionTableColumn;
import com.zillion.util.table.ZillionTableColumnEnum;
import com.zillion.util.table.ZillionTableSchema;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;

// 设置点表采集周期
public class set_dy_pointlist
{
    public static void main(String[] args) throws Exception
    {
        Configuration configuration = new Configuration();
        // The HBase settings come from hbase-site.xml in the directory returned by
        // Constant.GetPath(), and the agent is built from this configuration.
        configuration.addResource(new FileInputStream(Constant.GetPath() + "/hbase-site.xml"));

        // 服务Agent
        ZillionAgent agent = new ZillionAgent(configuration);
        agent.Start();

        String table_name = "dy_pointlist";


        // The schema only drives MyPrint's column order and formatting; the updates below do not
        // use it.
        ZillionTableSchema schema = ((SchemaRepository) agent.container.repositoryMap.get(ConstantCE.database_name)).GetTable(table_name);

        // 查询建筑的点表
        JSONObject Criteria = new JSONObject();
        Criteria.put("building","1101080001");

        JSONObject wrapperObject = new JSONObject();
        wrapperObject.put("QueryType", "select");
        wrapperObject.put("Criteria", Criteria);
        wrapperObject.put("Database", ConstantCE.database_name);
        wrapperObject.put("Datatable", table_name);

        // The selected rows come back as a JSONArray under the Content key, and each row is a
        // JSONObject keyed by column name.
        JSONObject queryResult = agent.Query(wrapperObject);

        JSONArray resultContent = (JSONArray) queryResult.get("Content");
        MyPrint(schema, resultContent);

        for (int i = 0; i < resultContent.size(); i++)
        {
            JSONObject item = (JSONObject) resultContent.get(i);

            String building = (String) item.get("building");
            String meter = (String) item.get("meter");
            // funcid is cast to Long, so the column must come back as a Long, and the same object
            // is reused in the update criteria.
            Long funcid = (Long) item.get("funcid");
            String data_type = (String) item.get("data_type");

            // Building, meter and funcid from the current row form the criteria, so each update
            // targets the values that row was read with.
            JSONObject CriteriaInner = new JSONObject();
            CriteriaInner.put("building", building);
            CriteriaInner.put("meter", meter);
            CriteriaInner.put("funcid", funcid);

            JSONObject SetInner = new JSONObject();

            // Points whose data_type is Acc get 15min whatever their meter is; data_type must be
            // non-null or equals throws.
            if(data_type.equals("Acc"))
            {
                SetInner.put("collect_cycle","15min");
            }
            else
            {
                // Otherwise the first character of meter decides: meter "A12" gets 5min and meter
                // "1A2" gets 1min. An empty meter makes charAt throw.
                if(meter.charAt(0)>='A' && meter.charAt(0)<='Z')
                {
                    SetInner.put("collect_cycle","5min");
                }
                else
                {
                    SetInner.put("collect_cycle","1min");
                }
            }

            if(SetInner.size() > 0)
            {
                JSONObject wrapperObjectInner = new JSONObject();
                wrapperObjectInner.put("QueryType", "update");
                wrapperObjectInner.put("Criteria", CriteriaInner);
                wrapperObjectInner.put("Set", SetInner);
                wrapperObjectInner.put("Database", ConstantCE.database_name);
                wrapperObjectInner.put("Datatable", table_name);

                // The update result is not read, and rows are updated one at a time in the order
                // the select returned them.
                agent.Query(wrapperObjectInner);
            }
        }

        agent.Stop();

        System.out.println();
    }

    /**
     * Prints a header of key columns followed by other columns, each right-aligned to 20
     * characters. It then prints one line per row in the same column order, formatting each cell
     * by its schema type: BOOLEAN as true/false, LONG as an integer, DOUBLE with two decimals and
     * STRING as text.
     */
    static void MyPrint(ZillionTableSchema schema, JSONArray resultContent)
    {
        List<String> columnList = new ArrayList<>();

        for(String column:schema.Key)
        {
            columnList.add(column);
        }
        for(String column:schema.OtherColumn)
        {
            columnList.add(column);
        }

        for(String column:columnList)
        {
            System.out.printf("%20s", column);
            System.out.print("\t");
        }
        System.out.println();

        for (int i = 0; i < resultContent.size(); i++)
        {
            JSONObject item = (JSONObject) resultContent.get(i);
            for(String column:columnList)
            {
                // Every printed column must exist in ColumnMap. A column of any other type prints
                // only its tab, which shifts later cells left, and a null BOOLEAN value throws on
                // unboxing.
                ZillionTableColumn column_schema = (ZillionTableColumn) schema.ColumnMap.get(column);
                if (column_schema.Type == ZillionTableColumnEnum.BOOLEAN)
                {
                    System.out.printf("%20s", (Boolean) item.get(column) ? "true" : "false");
                } else if (column_schema.Type == ZillionTableColumnEnum.LONG)
                {
                    System.out.printf("%20d", (Long) item.get(column));
                } else if (column_schema.Type == ZillionTableColumnEnum.DOUBLE)
                {
                    System.out.printf("%20.2f", (Double) item.get(column));
                } else if (column_schema.Type == ZillionTableColumnEnum.STRING)
                {
                    System.out.printf("%20s", (String) item.get(column));
                }

                System.out.print("\t");
            }
            System.out.println();
        }
    }
}
