package com.zillion.util.table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside agent library (not obtainable): key columns, other columns and the
 * type of each column of a table.
 */
public class ZillionTableSchema {

	public List<String> Key = new ArrayList<String>();
	public List<String> OtherColumn = new ArrayList<String>();
	public Map<String, ZillionTableColumn> ColumnMap = new HashMap<String, ZillionTableColumn>();

	public void AddKey(String column, ZillionTableColumnEnum type) {
		Key.add(column);
		ColumnMap.put(column, new ZillionTableColumn(type));
	}

	public void AddColumn(String column, ZillionTableColumnEnum type) {
		OtherColumn.add(column);
		ColumnMap.put(column, new ZillionTableColumn(type));
	}
}
