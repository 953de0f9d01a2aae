package kd.bos.list.query.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * Small basedata queries of the list module.
 */
public final class BaseDataQuery {

	private BaseDataQuery() {
	}

	/** Ids of the rows whose field is one of the values and that pass the filters. */
	public static List<Object> queryPkIdsByField(String entityId, String fieldName, List<Object> values,
			QFilter[] filters) {
		// Copied because Arrays.asList is fixed-size and the field filter still has to be
		// appended.
		List<QFilter> all = new ArrayList<>(Arrays.asList(filters));
		// The field filter goes after the caller's filters. Every filter applies, so a row must
		// pass all of them.
		all.add(new QFilter(fieldName, "in", values));
		List<Object> ids = new ArrayList<>();
		// Only id is selected, and there is one entry per returned row, in query order.
		for (DynamicObject row : ORM.create().query(entityId, "id", all.toArray(new QFilter[0]), null)) {
			ids.add(row.get("id"));
		}
		return ids;
	}

	/** Id, number and name of the matching basedata rows, in query order. */
	public static List<BaseData> queryBaseDataByFilter(BasedataEntityType entityType, QFilter[] filters) {
		Map<String, String> keyFields = EntityTypeUtil.getKeyFields(entityType);
		// When the entity declares no key field of that kind, the literal field name is used.
		String number = keyFields.getOrDefault("number", "number");
		String name = keyFields.getOrDefault("name", "name");
		List<BaseData> result = new ArrayList<>();
		// The number and name columns are selected under the resolved names and read back by those
		// names.
		for (DynamicObject row : ORM.create().query(entityType.getName(), "id," + number + "," + name, filters, null)) {
			result.add(new BaseData(row.get("id"), row.getString(number), row.getString(name)));
		}
		return result;
	}
}
