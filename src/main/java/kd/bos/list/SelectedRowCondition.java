package kd.bos.list;

import java.util.List;

/**
 * Pre-selects the rows of a lookup list whose field matches one of the values (reverse
 * selection from a scheme filter column).
 */
public class SelectedRowCondition {

	private final String fieldName;
	private final List<Object> values;

	public SelectedRowCondition(String fieldName, List<Object> values) {
		this.fieldName = fieldName;
		this.values = values;
	}

	public String getFieldName() {
		return fieldName;
	}

	/** The values as the filter scheme holds them; an empty list selects nothing. */
	public List<Object> getFilterValues() {
		return values;
	}

	/** The values matched against the field. */
	public List<Object> getValues() {
		// Both getters return the same list given to the constructor; edits through one show in
		// the other.
		return values;
	}
}
