package kd.bos.list;

import java.io.Serializable;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

/**
 * One entry of the designer's default sort, for example field "billno" with sort type "desc".
 */
public class FieldSort implements Serializable {

	/**
	 * Instances are Java-serialised when ListCache stores the sort list.
	 */
	private static final long serialVersionUID = 1L;

	private String fieldName;
	/**
	 * Sorts ascending unless set otherwise.
	 */
	private String sortType = "asc";

	@SimplePropertyAttribute
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	/** The ORDER BY keyword, "asc" or "desc". */
	@SimplePropertyAttribute
	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}
}
