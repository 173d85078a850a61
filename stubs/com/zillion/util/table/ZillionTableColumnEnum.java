package com.zillion.util.table;

/**
 * Stand-in for the outside agent library (not obtainable): the column types of a table.
 */
public enum ZillionTableColumnEnum {
	BOOLEAN, LONG, DOUBLE, STRING
}
