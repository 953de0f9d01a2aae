package kd.bos.list;

import kd.bos.dataentity.utils.StringUtils;

/**
 * A text column laid out by a template such as "{billno} / {creator.name}", where each {field}
 * is replaced by the row's value. Without a template it shows its own field as plain text.
 */
public class TemplateTextListColumn extends AbstractListColumn {

	private String templateText;

	public void setTemplateText(String templateText) {
		this.templateText = templateText;
	}

	/** The template; when none is set, the column's own field as "{field}". */
	public String getTemplateTextItem() {
		// With field "billno" and no template this yields "{billno}"; when both are blank the
		// template is returned as set.
		return StringUtils.isBlank(templateText) && StringUtils.isNotBlank(getListFieldKey())
				? "{" + getListFieldKey() + "}" : templateText;
	}
}
