package kd.bos.list.events;

import java.io.Serializable;

import kd.bos.entity.filter.CompareTypeEnum;

/**
 * The column filter the user just applied. Compare type and value are null when the filter is reset.
 */
public class ListColumnFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String fieldName;
	/**
	 * Null together with value when the filter was reset; the collection then writes a null
	 * compare id.
	 */
	private final CompareTypeEnum compareType;
	private final String value;

	public ListColumnFilter(String fieldName, CompareTypeEnum compareType, String value) {
		this.fieldName = fieldName;
		this.compareType = compareType;
		this.value = value;
	}

	public String getFieldName() {
		return fieldName;
	}

	public CompareTypeEnum getCompareType() {
		return compareType;
	}

	public String getValue() {
		return value;
	}
}
