package com.zillion.database.agent;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.hadoop.conf.Configuration;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zillion.util.table.SchemaRepository;
import com.zillion.util.table.ZillionTableColumnEnum;
import com.zillion.util.table.ZillionTableSchema;
import com.zillion.util.zk.ZKWrapper;

/**
 * Stand-in for the outside database agent (not obtainable). Each database is an H2 schema in
 * one embedded file database under the folder hbase.rootdir names (several programs may open it
 * at once); the key columns and types of a table are kept in its comment. ZooKeeper is reached
 * at hbase.zookeeper.quorum and hbase.zookeeper.property.clientPort.
 */
public class ZillionAgent implements IZillionAgent {

	public static class Container {
		public ZKWrapper ZK;
		public Map<String, SchemaRepository> repositoryMap = new ConcurrentHashMap<String, SchemaRepository>();
	}

	public Container container = new Container();

	private static final String DATABASES = "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME NOT IN ('INFORMATION_SCHEMA', 'PUBLIC')";

	private Configuration configuration;
	private Connection connection;

	public ZillionAgent(Configuration configuration) {
		this.configuration = configuration;
	}

	public synchronized void Start() throws Exception {
		String dir = configuration.get("hbase.rootdir", "data").replaceFirst("^file:(//)?", "");
		// other programs reach the file database of the first one through this machine's loopback
		System.setProperty("h2.bindAddress", System.getProperty("h2.bindAddress", "127.0.0.1"));
		connection = DriverManager.getConnection("jdbc:h2:file:" + new File(dir, "zillion").getAbsolutePath() + ";AUTO_SERVER=TRUE");
		String port = configuration.get("hbase.zookeeper.property.clientPort", "2181");
		String connect = "";
		for (String host : configuration.get("hbase.zookeeper.quorum", "127.0.0.1").split(",")) {
			connect += (connect.isEmpty() ? "" : ",") + host.trim() + ":" + port;
		}
		container.ZK = new ZKWrapper(connect, configuration.getInt("zookeeper.session.timeout", 30000));
		for (Object database : Names(DATABASES)) {
			container.repositoryMap.putIfAbsent((String) database, new SchemaRepository());
			for (Object table : Names("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=?", database)) {
				Schema((String) database, (String) table);
			}
		}
	}

	public synchronized void Stop() throws Exception {
		container.ZK.close();
		connection.close();
	}

	public String getFull_name() {
		return "ZillionAgent@" + ManagementFactory.getRuntimeMXBean().getName();
	}

	public synchronized void NDL_AddDatabase(String database) throws Exception {
		Execute("CREATE SCHEMA IF NOT EXISTS " + Name(database));
		container.repositoryMap.putIfAbsent(database, new SchemaRepository());
	}

	public synchronized void DDL_DropTable(String database, String table) throws Exception {
		Execute("DROP TABLE IF EXISTS " + Name(database) + "." + Name(table));
		SchemaRepository repository = container.repositoryMap.get(database);
		if (repository != null) {
			repository.tableMap.remove(table);
		}
	}

	/** Creates a table from its schema; an existing table is left as it is. */
	public synchronized void DDL_AddTable(String database, String table, ZillionTableSchema schema) throws Exception {
		List<String> columns = new ArrayList<String>(schema.Key);
		columns.addAll(schema.OtherColumn);
		String sql = "";
		JSONObject types = new JSONObject();
		for (String column : columns) {
			ZillionTableColumnEnum type = schema.ColumnMap.get(column).Type;
			types.put(column, type.name());
			sql += (sql.isEmpty() ? "" : ", ") + Name(column) + " " + (type == ZillionTableColumnEnum.STRING ? "VARCHAR"
					: type == ZillionTableColumnEnum.LONG ? "BIGINT" : type == ZillionTableColumnEnum.DOUBLE ? "DOUBLE PRECISION" : "BOOLEAN");
		}
		JSONObject comment = new JSONObject();
		comment.put("Key", schema.Key);
		comment.put("OtherColumn", schema.OtherColumn);
		comment.put("Type", types);
		String name = Name(database) + "." + Name(table);
		Execute("CREATE TABLE IF NOT EXISTS " + name + " (" + sql + ")");
		Execute("COMMENT ON TABLE " + name + " IS " + "'" + comment.toJSONString().replace("'", "''") + "'");
		Execute("CREATE INDEX IF NOT EXISTS " + Name(database) + "." + Name(table + "_key") + " ON " + name + " (" + String.join(", ", Names(schema.Key)) + ")");
		Schema(database, table);
	}

	public synchronized JSONObject Query(JSONObject request) throws Exception {
		String type = request.getString("QueryType");
		String database = request.getString("Database");
		String table = request.getString("Datatable");
		JSONObject result = new JSONObject();
		if (type.equals("database_list")) {
			result.put("Content", Names(DATABASES));
			return result;
		}
		if (type.equals("table_list")) {
			result.put("Content", Names("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=?", database));
			return result;
		}
		ZillionTableSchema schema = Schema(database, table);
		String name = Name(database) + "." + Name(table);
		if (type.equals("select")) {
			JSONArray content = new JSONArray();
			result.put("Content", content);
			if (schema == null) {
				return result;
			}
			List<Object> params = new ArrayList<Object>();
			String sql = "SELECT * FROM " + name + Where(schema, request.getJSONObject("Criteria"), params) + " ORDER BY ";
			JSONArray orderBy = request.getJSONArray("OrderBy");
			if (orderBy == null) {
				sql += String.join(" NULLS FIRST, ", Names(schema.Key)) + " NULLS FIRST";
			} else {
				for (int i = 0; i < orderBy.size(); i++) {
					JSONObject item = orderBy.getJSONObject(i);
					Column(schema, item.getString("Column"));
					sql += (i == 0 ? "" : ", ") + Name(item.getString("Column")) + (item.getBooleanValue("Asc") ? " ASC NULLS FIRST" : " DESC NULLS LAST");
				}
			}
			JSONObject limit = request.getJSONObject("Limit");
			if (limit != null) {
				sql += " LIMIT ? OFFSET ?";
				params.add(limit.getLong("Count"));
				params.add(limit.containsKey("Skip") ? limit.getLong("Skip") : 0L);
			}
			try (PreparedStatement statement = Prepare(sql, params); ResultSet rs = statement.executeQuery()) {
				while (rs.next()) {
					JSONObject row = new JSONObject();
					for (String column : schema.ColumnMap.keySet()) {
						Object value = rs.getObject(column);
						if (value != null) {
							row.put(column, value instanceof Integer ? (Object) ((Integer) value).longValue() : value);
						}
					}
					content.add(row);
				}
			}
		} else if (type.equals("insert") || type.equals("batch_insert")) {
			if (schema == null) {
				throw new Exception("table not exist: " + database + "." + table);
			}
			JSONArray rows = type.equals("insert") ? new JSONArray() : request.getJSONArray("InsertObjects");
			if (type.equals("insert")) {
				rows.add(request.getJSONObject("InsertObject"));
			}
			Insert(schema, name, rows);
		} else if (type.equals("update")) {
			long count = 0;
			if (schema != null) {
				List<Object> params = new ArrayList<Object>();
				String sql = "";
				for (Map.Entry<String, Object> entry : request.getJSONObject("Set").entrySet()) {
					sql += (sql.isEmpty() ? "" : ", ") + Name(entry.getKey()) + "=?";
					params.add(Convert(Column(schema, entry.getKey()), entry.getValue()));
				}
				sql = "UPDATE " + name + " SET " + sql + Where(schema, request.getJSONObject("Criteria"), params);
				try (PreparedStatement statement = Prepare(sql, params)) {
					count = statement.executeUpdate();
				}
			}
			result.put("Count", count);
		} else if (type.equals("delete") || type.equals("table_clear")) {
			long count = 0;
			if (schema != null) {
				List<Object> params = new ArrayList<Object>();
				try (PreparedStatement statement = Prepare("DELETE FROM " + name + Where(schema, request.getJSONObject("Criteria"), params), params)) {
					count = statement.executeUpdate();
				}
			}
			result.put("Count", count);
		} else {
			throw new Exception("QueryType error: " + type);
		}
		return result;
	}

	/** Upsert by key: a row with the same key values, nulls included, is replaced. */
	private void Insert(ZillionTableSchema schema, String name, JSONArray rows) throws Exception {
		List<String> columns = new ArrayList<String>(schema.Key);
		columns.addAll(schema.OtherColumn);
		String marks = String.join(", ", Collections.nCopies(columns.size(), "?"));
		String where = "";
		for (String column : schema.Key) {
			where += (where.isEmpty() ? " WHERE " : " AND ") + Name(column) + " IS NOT DISTINCT FROM ?";
		}
		connection.setAutoCommit(false);
		try (PreparedStatement delete = connection.prepareStatement("DELETE FROM " + name + where);
				PreparedStatement insert = connection.prepareStatement("INSERT INTO " + name + " (" + String.join(", ", Names(columns)) + ") VALUES (" + marks + ")")) {
			for (int i = 0; i < rows.size(); i++) {
				JSONObject row = rows.getJSONObject(i);
				for (int k = 0; k < schema.Key.size(); k++) {
					Set(delete, k + 1, Convert(Column(schema, schema.Key.get(k)), row.get(schema.Key.get(k))));
				}
				delete.executeUpdate();
				for (int k = 0; k < columns.size(); k++) {
					Set(insert, k + 1, Convert(Column(schema, columns.get(k)), row.get(columns.get(k))));
				}
				insert.executeUpdate();
			}
			connection.commit();
		} catch (Exception e) {
			connection.rollback();
			throw e;
		} finally {
			connection.setAutoCommit(true);
		}
	}

	/** Criteria: equality (null matches null) or a range object of $gte, $gt, $lte, $lt. */
	private String Where(ZillionTableSchema schema, JSONObject criteria, List<Object> params) throws Exception {
		String sql = "";
		if (criteria == null) {
			return sql;
		}
		for (Map.Entry<String, Object> entry : criteria.entrySet()) {
			ZillionTableColumnEnum type = Column(schema, entry.getKey());
			String column = Name(entry.getKey());
			if (entry.getValue() instanceof Map) {
				for (Map.Entry<?, ?> range : ((Map<?, ?>) entry.getValue()).entrySet()) {
					String op = range.getKey().equals("$gte") ? ">=" : range.getKey().equals("$gt") ? ">"
							: range.getKey().equals("$lte") ? "<=" : range.getKey().equals("$lt") ? "<" : null;
					if (op == null) {
						throw new Exception("Criteria operator error: " + range.getKey());
					}
					sql += (sql.isEmpty() ? " WHERE " : " AND ") + column + op + "?";
					params.add(Convert(type, range.getValue()));
				}
			} else if (entry.getValue() == null) {
				sql += (sql.isEmpty() ? " WHERE " : " AND ") + column + " IS NULL";
			} else {
				sql += (sql.isEmpty() ? " WHERE " : " AND ") + column + "=?";
				params.add(Convert(type, entry.getValue()));
			}
		}
		return sql;
	}

	private static Object Convert(ZillionTableColumnEnum type, Object value) {
		if (value == null) {
			return null;
		}
		switch (type) {
		case LONG:
			return value instanceof Number ? ((Number) value).longValue()
					: value instanceof Boolean ? ((Boolean) value ? 1L : 0L) : Long.parseLong(value.toString().trim());
		case DOUBLE:
			return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
		case BOOLEAN:
			return value instanceof Boolean ? value : value instanceof Number ? ((Number) value).doubleValue() != 0 : Boolean.parseBoolean(value.toString().trim());
		default:
			return value instanceof Date ? new SimpleDateFormat("yyyyMMddHHmmss").format((Date) value)
					: value instanceof String ? value : value instanceof Map || value instanceof List ? JSON.toJSONString(value) : value.toString();
		}
	}

	private static ZillionTableColumnEnum Column(ZillionTableSchema schema, String column) throws Exception {
		if (!schema.ColumnMap.containsKey(column)) {
			throw new Exception("column not exist: " + column);
		}
		return schema.ColumnMap.get(column).Type;
	}

	/** The schema of a table, read from its comment when this agent has not seen it yet. */
	private ZillionTableSchema Schema(String database, String table) throws Exception {
		SchemaRepository repository = container.repositoryMap.get(database);
		if (repository != null && repository.GetTable(table) != null) {
			return repository.GetTable(table);
		}
		List<Object> comments = Names("SELECT REMARKS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA=? AND TABLE_NAME=?", database, table);
		if (comments.isEmpty() || comments.get(0) == null || ((String) comments.get(0)).isEmpty()) {
			return null;
		}
		JSONObject comment = JSON.parseObject((String) comments.get(0));
		ZillionTableSchema schema = new ZillionTableSchema();
		for (Object column : comment.getJSONArray("Key")) {
			schema.AddKey((String) column, ZillionTableColumnEnum.valueOf(comment.getJSONObject("Type").getString((String) column)));
		}
		for (Object column : comment.getJSONArray("OtherColumn")) {
			schema.AddColumn((String) column, ZillionTableColumnEnum.valueOf(comment.getJSONObject("Type").getString((String) column)));
		}
		container.repositoryMap.computeIfAbsent(database, k -> new SchemaRepository()).tableMap.put(table, schema);
		return schema;
	}

	private JSONArray Names(String sql, Object... params) throws Exception {
		JSONArray result = new JSONArray();
		try (PreparedStatement statement = Prepare(sql, Arrays.asList(params)); ResultSet rs = statement.executeQuery()) {
			while (rs.next()) {
				result.add(rs.getObject(1));
			}
		}
		return result;
	}

	private static List<String> Names(List<String> columns) {
		List<String> result = new ArrayList<String>();
		for (String column : columns) {
			result.add(Name(column));
		}
		return result;
	}

	private static String Name(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	private void Execute(String sql) throws Exception {
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			statement.execute();
		}
	}

	private PreparedStatement Prepare(String sql, List<Object> params) throws Exception {
		PreparedStatement statement = connection.prepareStatement(sql);
		for (int i = 0; i < params.size(); i++) {
			Set(statement, i + 1, params.get(i));
		}
		return statement;
	}

	private static void Set(PreparedStatement statement, int index, Object value) throws Exception {
		if (value == null) {
			statement.setNull(index, Types.NULL);
		} else {
			statement.setObject(index, value);
		}
	}
}
