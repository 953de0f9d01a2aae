package kd.bos.list;

import kd.bos.entity.datamodel.ListField;

/**
 * A numeric column. Summary 1 (SUM) makes the list sum its field.
 */
public class DecimalListColumn extends AbstractListColumn {

	private int summary;

	public int getSummary() {
		return summary;
	}

	public void setSummary(int summary) {
		this.summary = summary;
	}

	@Override
	protected void initListField(ListField listField) {
		// Copies the design summary code, the default 0 included, to each field the column adds.
		listField.setSummary(summary);
	}
}
