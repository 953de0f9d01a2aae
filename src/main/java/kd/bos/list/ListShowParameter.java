/*
 * Holds the options a caller sets before opening a list form, each as a plain property with a
 * default. A new instance starts with an empty filter parameter, the Default page mode,
 * multi-select on, data loading on, SQL-query mode off and no user option.
 */
package kd.bos.list;

import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.form.FormShowParameter;

/**
 * Parameters for opening a list form: preset filter, page mode, multi-select, whether to load
 * data, SQL-query mode and the user's list option.
 */
public class ListShowParameter extends FormShowParameter {

	private FilterParameter listFilterParameter = new FilterParameter();
	/**
	 * Kept as the constant's name, for example "Simplest" for PageMode.Simplest; setPageMode
	 * stores the string exactly as given.
	 */
	private String pageMode = PageMode.Default.name();
	private boolean multiSelect = true;
	private boolean loadData = true;
	private boolean sqlQuery;
	/**
	 * Null until set; no default is supplied here.
	 */
	private ListUserOption listUserOption;

	public FilterParameter getListFilterParameter() {
		return listFilterParameter;
	}

	public void setListFilterParameter(FilterParameter listFilterParameter) {
		this.listFilterParameter = listFilterParameter;
	}

	/** The name of a {@link PageMode} constant. */
	public String getPageMode() {
		return pageMode;
	}

	public void setPageMode(String pageMode) {
		this.pageMode = pageMode;
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public boolean isLoadData() {
		return loadData;
	}

	public void setLoadData(boolean loadData) {
		this.loadData = loadData;
	}

	public boolean isSqlQuery() {
		return sqlQuery;
	}

	public void setSqlQuery(boolean sqlQuery) {
		this.sqlQuery = sqlQuery;
	}

	public ListUserOption getListUserOption() {
		return listUserOption;
	}

	public void setListUserOption(ListUserOption listUserOption) {
		this.listUserOption = listUserOption;
	}
}
