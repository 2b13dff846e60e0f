/*
 * Resolves entity records by number into number-to-id or number-to-master-id maps, using one query
 * per call. numbersToMasterids asks hasMasteridProp which column to read and uses the entity's own
 * number property when the entity is basedata.
 */
package kd.fi.gl.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 重分类工具类
 */
public class ReClassUtils {

	/**
	 * 根据实体和编码获取id Map
	 */
	public static Map<String, Long> numbersToIds(String entityName, Set<String> numbers, List<QFilter> filters) {
		// 编码过滤
		List<QFilter> qFilters = new ArrayList<>();
		if (filters != null && !filters.isEmpty()) {
			qFilters.addAll(filters);
		}

		// 编码和Id map
		Map<String, Long> numberToIdMap = new HashMap<>();

		// 编码
		if (numbers != null && numbers.size() > 0) {
			// With null or empty numbers, no number filter is added, so the result covers every
			// row matching the other filters. A repeated number keeps the id of the last row read.
			QFilter filter = new QFilter("number", "in", numbers);
			qFilters.add(filter);
		}

		// 查询
		try (DataSet querySet = queryDataSet(entityName, "number, id", qFilters)) {
			for (Row row : querySet) {
				numberToIdMap.put(row.getString("number"), row.getLong("id"));
			}
		}
		return numberToIdMap;

	}
	
	public static Map<String, Long> numbersToMasterids(String entityName, Set<String> numbers, List<QFilter> filters) {
		// 编码过滤
		List<QFilter> qFilters = new ArrayList<>();
		if (filters != null && !filters.isEmpty()) {
			qFilters.addAll(filters);
		}
		
		String number = "number";
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityName);
		if (mainEntityType instanceof BasedataEntityType) {
			// This property name is used both in the filter and as the column read back.
			number = ((BasedataEntityType) mainEntityType).getNumberProperty();
		}

		// 编码和Id map
		Map<String, Long> numberToIdMap = new HashMap<>();

		// 编码
		if (numbers != null && numbers.size() > 0) {
			QFilter filter = new QFilter(number, "in", numbers);
			qFilters.add(filter);
		}

		// 查询
		String idField = "id";
		if (hasMasteridProp(entityName)) {
			idField = "masterid";
		}
		try (DataSet querySet = queryDataSet(entityName, number + "," + idField, qFilters)) {
			for (Row row : querySet) {
				numberToIdMap.put(row.getString(number), row.getLong(idField));
			}
		}
		return numberToIdMap;

	}
	
	public static boolean hasMasteridProp(String entityId) {
		// This entity id returns true without a metadata lookup.
		if ("bos_assistantdata_detail".equals(entityId)) {
			return true;
		}
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityId);
		DynamicProperty masterid = type.getProperty("masterid");

		// A masterid property counts only when it also has an alias.
		return Objects.nonNull(masterid) && Objects.nonNull(masterid.getAlias());
	}

	/**
	 * 查询返回DataSet
	 */
	public static DataSet queryDataSet(String entityName, String selFields, List<QFilter> filters) {
		// filters must not be null; both callers pass a list they built themselves.
		return QueryServiceHelper.queryDataSet("ReClassUtils.queryDataSet", entityName, selFields, filters.toArray(new QFilter[0]), null);
	}

}
