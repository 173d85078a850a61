/*
 * Keeps lists in time order. Each element is either a Date or a DoubleTimeObject, and a
 * DoubleTimeObject is compared by its data_time. Every method runs the same binary search and
 * needs the list already sorted by ascending time: FindIndex reports where a time sits,
 * FindInsertIndex reports where a new time would go, and InsertIntoDataList puts the element there
 * unless its time is already present. Callers share one instance obtained through Instance().
 */
package com.brinolix.util.compute_engine.util;

import java.util.Date;
import java.util.List;

// 插入工具类
public class InsertUtil {

	/**
	 * Created once when the class loads; the private constructor means this is the only instance.
	 */
	private static InsertUtil instance = new InsertUtil();

	public static InsertUtil Instance() {
		return instance;
	}

	private InsertUtil() {
		
	}
	
	// 按照时间查找位置，未找到返回-1
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int FindIndex(List dataList, Object object) {
		// Stays null when the argument is neither a Date nor a DoubleTimeObject.
		Date findDate = null;
		if (object instanceof Date) {
			findDate = (Date) object;
		}
		else if (object instanceof DoubleTimeObject) {
			findDate = ((DoubleTimeObject)object).data_time;
		}
		
		int beginIndex = 0;
		int endIndex = dataList.size() - 1;
		int findIndex = -1;

		// 二分查找
		while (beginIndex <= endIndex) {
			// Midpoint of the remaining range; the range shrinks past it on every miss, so the
			// loop ends after about log2(size) probes.
			int tempIndex = (beginIndex + endIndex) / 2;
			Object tmpData = dataList.get(tempIndex);
			Date tmpDate = null;
			if(tmpData instanceof Date){
				tmpDate = (Date)tmpData;
			}else if(tmpData instanceof DoubleTimeObject){
				tmpDate = ((DoubleTimeObject)tmpData).data_time;
			}
			// A positive result means the probed element is later than the sought time.
			int compareResult = tmpDate.compareTo(findDate);
			if (compareResult == 0) {
				findIndex = tempIndex;
				break; 
			}else if (compareResult < 0) {// 找到的值比要查找的值小，向右搜索
				beginIndex = tempIndex + 1;
			} else {
				endIndex = tempIndex - 1;// 找到的值比要查找的值大，向左搜索
			}
		}
		// Gives -1 when the list is empty or the time is absent; if several elements share the
		// time, whichever one the probes reach first is returned.
		return findIndex;
	}
	
	// 按照时间顺序查找位置，如果没找到，插入后的位置
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int FindInsertIndex(List dataList, Object insertData) {
		// With returnFindIndex false, a time already in the list yields -1 rather than its
		// position.
		return FindInsertIndex(dataList,insertData,false,0);
	}

	// 按照时间顺序查找位置，如果没找到，插入后的位置
	// returnFindIndex 是否返回查到的位置
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public int FindInsertIndex(List dataList, Object insertData, boolean returnFindIndex, int returnFindIndexOffset) {
		Date insertDate = null;
		if (insertData instanceof Date) {
			insertDate = (Date) insertData;
		}
		else if (insertData instanceof DoubleTimeObject) {
			insertDate = ((DoubleTimeObject)insertData).data_time;
		}
		
		int beginIndex = 0;
		int endIndex = dataList.size() - 1;
		// Starts true so that an empty list skips the loop and yields endIndex + 1 = 0.
		boolean lastMoveLeft = true;
		boolean find = false;

		// 二分查找
		while (beginIndex <= endIndex) {
			int tempIndex = (beginIndex + endIndex) / 2;
			Object tmpData = dataList.get(tempIndex);
			Date tmpDate = null;
			if(tmpData instanceof Date){
				tmpDate = (Date)tmpData;
			}else if(tmpData instanceof DoubleTimeObject){
				tmpDate = ((DoubleTimeObject)tmpData).data_time;
			}
			int compareResult = tmpDate.compareTo(insertDate);
			if (compareResult == 0) {// 找到相同时间
				find = true;
				break; 
			}else if (compareResult < 0) {// 找到的值比要插入的值小，向右搜索
				beginIndex = tempIndex + 1;
				lastMoveLeft = false;
			} else {
				endIndex = tempIndex - 1;// 找到的值比要插入的值大，向左搜索
				lastMoveLeft = true;
			}
		}

		int insertIndex = 0;
		// When the loop ends without a match, beginIndex is endIndex + 1, so both branches give
		// the same slot. For times [10,20,30] and 25: mid 1 (20 < 25) sets begin to 2; mid 2 (30 >
		// 25) sets end to 1, giving 2.
		if (!find) { // 未查找到，返回插入位置
			if (lastMoveLeft) {
				insertIndex = endIndex + 1;
			} else {
				insertIndex = beginIndex;
			}
		}else {
			if(returnFindIndex) {
				// The break happens before begin or end change, so this recomputes the matched
				// index. The offset is then added, for example 1 to get the slot just after the
				// match.
				insertIndex = (beginIndex+endIndex)/2;
				insertIndex+=returnFindIndexOffset;
			}else {
				insertIndex = -1;
			}
		}
		return insertIndex;
	}


	// 向结果集中插入一条数据
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void InsertIntoDataList(List dataList, Object insertData) {
		// The search below then finds this same element equal to itself, so it is not added a
		// second time.
		if (dataList.size() == 0) {
			dataList.add(insertData); // 直接插入第一个元素
		}
		
		Date insertDate = null;
		if (insertData instanceof Date) {
			insertDate = (Date) insertData;
		}
		else if (insertData instanceof DoubleTimeObject) {
			insertDate = ((DoubleTimeObject)insertData).data_time;
		}
		
		int beginIndex = 0;
		int endIndex = dataList.size() - 1;
		boolean lastMoveLeft = true;
		boolean find = false;

		// 二分查找
		while (beginIndex <= endIndex) {
			int tempIndex = (beginIndex + endIndex) / 2;
			Object tmpData = dataList.get(tempIndex);
			Date tmpDate = null;
			if(tmpData instanceof Date){
				tmpDate = (Date)tmpData;
			}else if(tmpData instanceof DoubleTimeObject){
				tmpDate = ((DoubleTimeObject)tmpData).data_time;
			}
			int compareResult = tmpDate.compareTo(insertDate);
			if (compareResult == 0) {
				find = true;
				break; // 跳出循环
			}else if (compareResult < 0) {// 找到的值比要插入的值小，向右搜索
				beginIndex = tempIndex + 1;
				lastMoveLeft = false;
			} else {
				endIndex = tempIndex - 1;// 找到的值比要插入的值大，向左搜索
				lastMoveLeft = true;
			}
		}

		int insertIndex = 0;
		// An element whose time already exists is dropped, so the list never holds two entries
		// with the same time.
		if (!find) { // 未查找到，将数据插入到结果集
			if (lastMoveLeft) {
				insertIndex = endIndex + 1;
			} else {
				insertIndex = beginIndex;
			}
			// Inserting at this slot keeps the list in ascending order. For example, 5 into
			// [10,20] probes 10 and moves left, giving endIndex + 1 = 0.
			dataList.add(insertIndex, insertData); // 插入指定位置
		}
	}
}
