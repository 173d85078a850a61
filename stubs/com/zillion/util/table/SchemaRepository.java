package com.zillion.util.table;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the outside agent library (not obtainable): the schemas of one database.
 */
public class SchemaRepository {

	public ConcurrentHashMap<String, ZillionTableSchema> tableMap = new ConcurrentHashMap<String, ZillionTableSchema>();

	public ZillionTableSchema GetTable(String tableName) {
		return tableMap.get(tableName);
	}
}
