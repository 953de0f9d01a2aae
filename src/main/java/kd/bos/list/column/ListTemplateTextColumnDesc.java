package kd.bos.list.column;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.list.column.AbstractColumnDesc;

/**
 * Formats a template-text column: each "{field}" of the template is replaced by the row's
 * formatted value of that field. Without a template the column shows its own field.
 */
public class ListTemplateTextColumnDesc extends AbstractColumnDesc {

	/**
	 * Matches "{name}" with no braces inside, so in "{a{b}}" only "{b}" matches; group 1 is the
	 * name.
	 */
	private static final Pattern FIELD = Pattern.compile("\\{([^{}]+)}");

	private final String templateText;

	public ListTemplateTextColumnDesc(String key, String fieldName, IDataEntityProperty fieldProp, String templateText) {
		super(key, fieldName, fieldProp);
		this.templateText = templateText;
	}

	@Override
	public Object getValue(DynamicObject row) {
		if (StringUtils.isBlank(templateText)) {
			return super.getValue(row);
		}
		Matcher matcher = FIELD.matcher(templateText);
		StringBuilder text = new StringBuilder();
		while (matcher.find()) {
			// Names are trimmed, so "{ billno }" reads billno; a null row or a null formatted
			// value becomes an empty string.
			Object value = row == null ? null : format(row.get(matcher.group(1).trim()));
			// quoteReplacement keeps "$" and "\" in values literal instead of being read as group
			// references.
			matcher.appendReplacement(text, Matcher.quoteReplacement(value == null ? "" : value.toString()));
		}
		matcher.appendTail(text);
		return text.toString();
	}
}
