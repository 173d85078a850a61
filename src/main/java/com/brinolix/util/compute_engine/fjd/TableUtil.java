/*
 * Defines the schema of every table the engine uses and creates those missing at start-up.
 * AddTables walks the table list and creates each absent table, plus one table per period for
 * tables whose key holds time_period when periods are saved separately. AddTable resolves a
 * requested name, whether plain, period-suffixed or with a six-digit suffix, back to its row,
 * builds a ZillionTableSchema from the key and value column lists and issues the DDL. Type turns
 * the suffix after a column name into a column type.
 */
package com.brinolix.util.compute_engine.fjd;

import java.util.Arrays;

import com.brinolix.util.compute_engine.util.ConstantCE;
import com.brinolix.util.compute_engine.util.QueryUtil;
import com.zillion.database.agent.ZillionAgent;
import com.zillion.util.table.ZillionTableColumnEnum;
import com.zillion.util.table.ZillionTableSchema;

/**
 * 建表。每张表写作：表名、主键列、其他列；列名后 :L 为长整数、:D 为浮点、:B 为布尔，其余为字符串，
 * 时间为 yyyyMMddHHmmss 字符串
 */
public class TableUtil {

	/**
	 * Suffixes for per-period tables: AddTables creates one table per entry and AddTable accepts
	 * only these, so a period added here becomes valid for both.
	 */
	static final String[] time_periods = { "1min", "5min", "10min", "15min", "1h", "1d", "1m", "1y" };

	/**
	 * Each row is {table name, key columns, value columns}, each list comma-separated; only rows
	 * whose key list contains time_period can get per-period tables.
	 */
	static final String[][] tables = {
			{ "data_servicedata", "building,meter,funcid:L,time_period,data_time", "data_value:D" },
			{ "data_energydata", "building,energyModelSign,energyModelNodeSign,time_period,data_time", "data_value:D" },
			{ "data_objectdata", "building,objectSign,time_period,data_time", "data_value:D" },
			{ "data_tenantdata", "building,tenant,energy_type,meter_sign,funcid:L,time_period,data_time", "data_value:D" },
			{ "data_tenantfee", "building,tenant,energy_type,meter_sign,funcid:L,time_period,data_time", "data_value:D" },
			{ "data_servicedata_max", "building,meter,funcid:L,time_period,data_time", "data_value:D,max_time" },
			{ "data_energydata_max", "building,energyModelSign,energyModelNodeSign,time_period,data_time", "data_value:D,max_time" },
			{ "data_objectdata_max", "building,objectSign,time_period,data_time", "data_value:D,max_time" },
			{ "data_tenantdata_max", "building,tenant,energy_type,meter_sign,funcid:L,time_period,data_time", "data_value:D,max_time" },
			{ "data_tenantbalance", "building,tenant,energy_type,data_time", "data_value:D" },
			{ "data_tenantbalance_present", "building,tenant,energy_type", "data_time,data_value:D" },
			{ "tenant", "building,sign", "valid_time_from,valid_time_to,soft_enable:B,soft_initial_yuer:D" },
			{ "tenant_energy", "building,sign,energy_type", "price_type,soft_enable:B,soft_initial_yuer:D" },
			{ "tenant_energy_meter", "building,sign,energy_type,meter_sign", "share_ratio:D" },
			{ "tenant_energy_price", "building,sign,energy_type,valid_time_from", "valid_time_to,price_content" },
			{ "tenant_recharge", "building,sign,energy_type,operate_time", "amount:D,is_used:L" },
			{ "fjd_0_near", "building,meter,funcid:L,time_period,data_time", "data_value:D,data_flag:L" },
			{ "fjd_1_near", "building,meter,funcid:L,time_period,data_time", "data_value:D,data_flag:L" },
			{ "fjd_2_near", "building,meter,funcid:L,time_period,data_time", "data_value:D,data_flag:L" },
			{ "fjd_3_near", "building,meter,funcid:L,time_period,data_time", "data_value:D,data_flag:L" },
			{ "fjd_0_rate", "building,meter,funcid:L,time_period,data_time,status_value:D", "data_flag:L,status_ratio:D" },
			{ "fjd_0_loss_rate", "building,meter,funcid:L,time_period,operate_time", "valid_count:L,valid_minutes:L,valid_rate:D" },
			{ "fjd_statinst", "building,meter,funcid:L,time_period,data_time", "data_flag:L,data_count:L,data_avg:D,data_max:D,time_max,data_min:D,time_min" },
			{ "original_month", "building,meter,funcid:L,receivetime", "data:D" },
			{ "original_day", "building,meter,funcid:L,receivetime", "data:D" },
			{ "original_present", "building,meter,funcid:L", "receivetime,data:D,gaopin:B" },
			{ "original_flag", "building,meter,funcid:L,data_time", "data_value:D,data_flag:L" },
			{ "originalreport_data", "building,meter,funcid:L,data_type,receivetime", "data:D,time_from,time_to" },
			{ "originalreport_change_meter", "building,meter,funcid:L,receivetime", "data_new:D,data_old:D" },
			{ "originalreport_round", "building", "round_exist:L,round_used:L" },
			{ "originalreport_log", "building,round:L,meter,funcid:L", "receivetime" },
			{ "original_delaydetail", "building,meter,funcid:L,operate_time", "data_time,delay_second:L,flag:L" },
			{ "original_delaylog", "building,operate_time", "total_count:L,good_count:L,delay_count:L" },
			{ "original_delaystat", "building,meter,funcid:L,operate_time", "valid_count:L,delay_second_avg:D,delay_second_max:L,delay_second_min:L" },
			{ "ce_curround", "object_sign,instance_name", "compute_round:L" },
			{ "ce_computelog", "object_sign,instance_name,compute_round:L", "compute_time_from,compute_time_to,is_finished:L,operate_time_from,operate_time_to" },
			{ "ce_computeinputlog", "object_sign,instance_name,compute_round:L,source_object_sign,source_instance_name", "compute_rounds" },
			{ "ce_computeinputdetail", "object_sign,instance_name,compute_round:L,input_sign,valid_time_from", "valid_time_to" },
			{ "ce_computeoutputdetail", "object_sign,instance_name,compute_round:L,output_sign,valid_time_from", "valid_time_to,operate_time_to" },
			{ "ce_preroundindex", "object_sign,instance_name,source_object_sign,source_instance_name", "compute_round:L" },
			{ "fjd_0_buildingcomputetime", "building", "compute_time,first_compute_time" },
			{ "fjd_0_compute_request", "building,compute_time_from", "compute_time_to,detail_content,is_processed:L" },
			{ "fjd_0_computelog", "building,compute_round:L", "compute_time_from,compute_time_to,detail_content,is_finished:L,is_recompute:L,operate_time_from,operate_time_to" },
			{ "fjd_0_metercomputetime", "building,meter,funcid:L", "next_data_time,first_compute_time" },
			{ "fjd_0_computedetail", "building,compute_round:L,meter,funcid:L,valid_time_from", "valid_time_to,operate_time_to" },
			{ "fjd_1_computedetail", "building,compute_round:L,meter,funcid:L,valid_time_from", "valid_time_to,operate_time_to" },
			{ "fjd_2_computedetail", "building,compute_round:L,meter,funcid:L,valid_time_from", "valid_time_to,operate_time_to" },
			{ "fjd_3_computedetail", "building,compute_round:L,meter,funcid:L,valid_time_from", "valid_time_to,operate_time_to" },
			{ "fjd_1_computelog", "building,compute_round:L", "fjd_compute_round_from:L,fjd_compute_round_to:L,compute_time_from,compute_time_to,is_finished:L,operate_time_from,operate_time_to" },
			{ "fjd_2_computelog", "building,compute_round:L", "compute_time_from,compute_time_to,is_finished:L,operate_time_from,operate_time_to" },
			{ "fjd_3_computelog", "building,compute_round:L", "compute_time_from,compute_time_to,is_finished:L,operate_time_from,operate_time_to" },
			{ "ci_instance", "object_sign,instance_name", "flag_valid:L,compute_interval_seconds:L" },
			{ "ci_instanceinput", "object_sign,instance_name,input_sign", "time_period,data_class,dao_type,dao_key,source_object_sign,source_instance_name,source_output_sign" },
			{ "ci_instanceoutput", "object_sign,instance_name,output_sign,time_begin", "time_end,data_class,dao_type,dao_key,need_all_var_data:B,time_period_intialized:B,time_period,mode,expression,custom_function_name,custom_paramsMap" },
			{ "ci_status", "object_sign,instance_name", "status_request,status_current,compute_round:L,operate_time,operate_owner" },
			{ "dy_pointlist", "building,meter,funcid:L", "data_type,collect_cycle" },
			{ "dy_reportpointlist", "building,meter,funcid:L", "data_type,collect_cycle" } };

	/**
	 * 建立引擎与工具用到的、尚不存在的表；已有的表与数据不动。分周期保存时同时建立各周期的表
	 * （表名_周期，无 time_period 列）。fjd_0_loss_rate 的分周期表总是被写入，总是建立
	 */
	public static void AddTables(ZillionAgent agent, String database_name) throws Exception {
		// Either separate-save flag turns per-period tables on.
		boolean seperate = ConstantCE.time_period_seperate || ConstantCE.time_period_seperate_save_two;
		for (String[] table : tables) {
			// The base table is created in every case, also when per-period tables are made.
			AddTableIfAbsent(agent, database_name, table[0]);
			// With either flag on, a row such as data_servicedata also gets eight tables,
			// data_servicedata_1min through data_servicedata_1y; with both off, only
			// fjd_0_loss_rate gets them.
			if (table[1].contains("time_period") && (seperate || table[0].equals("fjd_0_loss_rate"))) {
				for (String time_period : time_periods) {
					AddTableIfAbsent(agent, database_name, table[0] + "_" + time_period);
				}
			}
		}
	}

	private static void AddTableIfAbsent(ZillionAgent agent, String database_name, String table_name) throws Exception {
		// Existence is checked first so that start-up can run again on an existing database;
		// AddTable itself does not check.
		if (!QueryUtil.table_exist(agent, database_name, table_name)) {
			AddTable(agent, database_name, table_name);
		}
	}

	/**
	 * 按表名建表：表名、表名_周期（无 time_period 列）或表名_年月（如 original_month_201711）
	 */
	public static void AddTable(ZillionAgent agent, String database_name, String table_name) throws Exception {
		for (String[] table : tables) {
			// suffix is null when the requested name does not start with this row's name,
			// otherwise the rest, e.g. "_1h" for "fjd_0_near_1h".
			String suffix = table_name.startsWith(table[0]) ? table_name.substring(table[0].length()) : null;
			// A period suffix needs the leading '_' and an exact entry of time_periods; "_2h"
			// fails.
			boolean period = suffix != null && suffix.startsWith("_") && Arrays.asList(time_periods).contains(suffix.substring(1));
			// Any other suffix skips this row: "data_servicedata_max" leaves "_max" against
			// data_servicedata, which fails, so the data_servicedata_max row is used. The
			// six-digit form is accepted for every row, not only the original_ tables.
			if (suffix != null && (suffix.isEmpty() || period || suffix.matches("_\\d{6}"))) {
				ZillionTableSchema schema = new ZillionTableSchema();
				for (String column : table[1].split(",")) {
					// Per-period tables drop time_period from the key because the table name fixes
					// it; plain and six-digit tables keep it.
					if (!(period && column.equals("time_period"))) {
						// The type suffix is cut from the name and passed whole to Type.
						schema.AddKey(column.split(":")[0], Type(column));
					}
				}
				for (String column : table[2].split(",")) {
					schema.AddColumn(column.split(":")[0], Type(column));
				}
				agent.DDL_AddTable(database_name, table_name, schema);
				// Stops at the first row that matches, so each call creates at most one table.
				return;
			}
		}
		// A name that matches no row fails here instead of producing a table.
		throw new Exception("table unknown:" + table_name);
	}

	private static ZillionTableColumnEnum Type(String column) {
		// Only the name's ending decides; a column with none of the three suffixes becomes STRING,
		// which is how every time column is stored.
		return column.endsWith(":L") ? ZillionTableColumnEnum.LONG : column.endsWith(":D") ? ZillionTableColumnEnum.DOUBLE
				: column.endsWith(":B") ? ZillionTableColumnEnum.BOOLEAN : ZillionTableColumnEnum.STRING;
	}
}
