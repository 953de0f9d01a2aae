/*
 * Keeps a column's design values beside optional user overrides; getWidth and getVisible return
 * the override when one is set. One helper builds both config maps, from either current or design
 * values, and recurses into any child columns. addFieldSet turns the field key into at most one
 * ListField for the list query, and initListField is the hook a subtype uses to finish that field.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.filter.FilterField;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

/**
 * What every list column shares: its field, caption, width, visibility, position and the user's
 * settings on top of the design ones. A column is a container so that a merge column can hold
 * the columns it merges.
 */
abstract class AbstractListColumn extends Container implements IListColumn {

	private String listFieldKey;
	private LocaleString caption;
	private LocaleString width;
	private int visible = ViewCommonUtil.VISIBLE_ALL;
	private SeqColumnType seqColType = SeqColumnType.NotSeq;
	private int seq;
	private Container parent;
	private String parentViewKey;
	private ListColumnContext context;
	/**
	 * userConfigured records whether setUserConfigColumnSettings last got a map. userVisible and
	 * userWidth are parsed from that map and stay null when their key is missing.
	 */
	private boolean userConfigured;
	private Integer userVisible;
	private LocaleString userWidth;
	private boolean headerField;
	private String entityName;
	private LocaleString entityCaption;

	@Override
	public String getListFieldKey() {
		return listFieldKey;
	}

	public void setListFieldKey(String listFieldKey) {
		this.listFieldKey = listFieldKey;
	}

	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	public LocaleString getWidth() {
		return userWidth != null ? userWidth : width;
	}

	/** Sets the user's width while user settings apply, else the design width. */
	@Override
	public void setWidth(LocaleString width) {
		// While user settings apply, the width goes to the override and the design width is kept,
		// so getFactoryConfigColumnSetting still reports the design width.
		if (userConfigured) {
			this.userWidth = width;
		} else {
			this.width = width;
		}
	}

	/** Visibility code: 1 = list form, 2 = lookup, 4 = other forms; bits may be combined. */
	public int getVisible() {
		return userVisible != null ? userVisible : visible;
	}

	/**
	 * Only the design value changes; a user override, when set, still wins in getVisible.
	 */
	public void setVisible(int visible) {
		this.visible = visible;
	}

	@Override
	public SeqColumnType getSeqColType() {
		return seqColType;
	}

	public void setSeqColType(SeqColumnType seqColType) {
		this.seqColType = seqColType;
	}

	@Override
	public int getSeq() {
		return seq;
	}

	@Override
	public void setSeq(int seq) {
		this.seq = seq;
	}

	@Override
	public Container getParent() {
		return parent;
	}

	@Override
	public void setParent(Container parent) {
		this.parent = parent;
	}

	@Override
	public String getParentViewKey() {
		return parentViewKey;
	}

	@Override
	public void setParentViewKey(String parentViewKey) {
		this.parentViewKey = parentViewKey;
	}

	@Override
	public void setContext(ListColumnContext context) {
		this.context = context;
	}

	@Override
	public void setUserConfigColumnSettings(Map<String, Object> settings) {
		// A null map clears all three user fields. Values are parsed through toString, so
		// "visible" may arrive as 3 or "3", while non-integer text throws NumberFormatException. A
		// width of 120 becomes LocaleString "120".
		userConfigured = settings != null;
		Object userVisibleValue = settings == null ? null : settings.get("visible");
		Object userWidthValue = settings == null ? null : settings.get("width");
		userVisible = userVisibleValue == null ? null : Integer.valueOf(userVisibleValue.toString());
		userWidth = userWidthValue == null ? null : new LocaleString(userWidthValue.toString());
	}

	@Override
	public void setHeaderField(boolean headerField) {
		this.headerField = headerField;
	}

	@Override
	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	@Override
	public void setEntityCaption(LocaleString entityCaption) {
		this.entityCaption = entityCaption;
	}

	@Override
	public Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
		// With no design caption, the caption is the display name of the property that FilterField
		// resolves for the key. A key it cannot resolve leaves the caption null. Child columns
		// also report their current settings.
		LocaleString text = caption;
		if (text == null && StringUtils.isNotBlank(listFieldKey)) {
			FilterField field = FilterField.create(entityType, listFieldKey);
			text = field == null ? null : field.getSrcFieldProp().getDisplayName();
		}
		return configMap(text, getVisible(), getWidth(), child -> child.getListColumnConfigMap(entityType));
	}

	@Override
	public Map<String, Object> getFactoryConfigColumnSetting() {
		// Uses design values only, with no caption fallback and no user overrides; children give
		// their design settings too.
		return configMap(caption, visible, width, IListColumn::getFactoryConfigColumnSetting);
	}

	@Override
	public void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean detailWithParent,
			boolean isListShowParameter, boolean isLookUp) {
		// Nothing is added for a blank key or a key already in the set, so the first column with a
		// key wins. With detailWithParent, a key is also skipped when the entity that
		// ViewCommonUtil names for it differs from the entity type's name, ignoring case.
		if (StringUtils.isBlank(listFieldKey) || fieldSet.containsKey(listFieldKey)
				|| detailWithParent && !entityType.getName().equalsIgnoreCase(ViewCommonUtil.getEntityName(entityType, listFieldKey))) {
			return;
		}
		ListField listField = new ListField(listFieldKey, entityType);
		// The field is visible only if ViewCommonUtil allows the visibility code for this kind of
		// form and the key is not a black field. Without a context, no black-field check is made.
		listField.setVisible(ViewCommonUtil.getListColumnVisible(isListShowParameter, isLookUp, getVisible())
				&& (context == null || !context.getBlackFields().contains(listFieldKey)));
		// The subtype hook runs before the field is stored, so the stored field already carries
		// what it sets.
		initListField(listField);
		fieldSet.put(listFieldKey, listField);
	}

	/** Lets a column type set up the list field it contributes. */
	protected void initListField(ListField listField) {
	}

	private Map<String, Object> configMap(LocaleString text, int visibleCode, LocaleString widthValue,
			Function<IListColumn, Map<String, Object>> childMap) {
		Map<String, Object> map = new LinkedHashMap<>();
		// A column with a blank field key is reported under its control key instead.
		map.put("listFieldKey", StringUtils.isBlank(listFieldKey) ? getKey() : listFieldKey);
		map.put("caption", text == null ? null : text.toString());
		map.put("visible", visibleCode);
		map.put("width", widthValue == null ? null : widthValue.toString());
		map.put("seq", seq);
		map.put("headerField", headerField);
		map.put("entityName", entityName);
		map.put("entityCaption", entityCaption == null ? null : entityCaption.toString());
		// Non-column items are skipped, and "items" is added only when at least one child column
		// exists. The LinkedHashMap keeps keys in the order they are put.
		List<Map<String, Object>> children = new ArrayList<>();
		for (Control item : getItems()) {
			if (item instanceof IListColumn) {
				children.add(childMap.apply((IListColumn) item));
			}
		}
		if (!children.isEmpty()) {
			map.put("items", children);
		}
		return map;
	}
}
