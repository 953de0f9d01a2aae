/*
 * Models a header group that nests columns and further groups, and turns that tree into nested
 * maps, one for the client list and one for factory settings. Both maps come from one walk. It
 * writes the group's key, caption text and visibility code, then handles each child: columns go
 * through a column function and nested groups through a group function, so a group inside a group
 * yields a nested map. The saved user visibility code only affects the list map. Groups in the
 * factory map are always reported as all-visible.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;

/**
 * A header group over columns and nested groups. Its parent view key is the key of the grid view
 * or of the enclosing group.
 */
public class ListColumnGroup extends Container {

	private LocaleString caption;
	private String parentViewKey;
	/**
	 * Null means no saved setting, and the list map then reports all-visible.
	 */
	private Integer userVisible;

	public LocaleString getCaption() {
		return caption;
	}

	public void setCaption(LocaleString caption) {
		this.caption = caption;
	}

	public String getParentViewKey() {
		return parentViewKey;
	}

	public void setParentViewKey(String parentViewKey) {
		this.parentViewKey = parentViewKey;
	}

	/** A user's saved settings ("visible"); null drops them. */
	public void setUserConfigColumnSettings(Map<String, Object> settings) {
		Object visible = settings == null ? null : settings.get("visible");
		// A saved value of "6" or 6 parses to 6, which is lookups plus other forms; a non-numeric
		// value makes Integer.valueOf throw NumberFormatException.
		userVisible = visible == null ? null : Integer.valueOf(visible.toString());
	}

	public Map<String, Object> getListColumnConfigMap(MainEntityType entityType) {
		// VISIBLE_ALL is 1|2|4 = 7, which means visible on list forms, lookups and other forms.
		return configMap(userVisible == null ? ViewCommonUtil.VISIBLE_ALL : userVisible,
				column -> column.getListColumnConfigMap(entityType), group -> group.getListColumnConfigMap(entityType));
	}

	public Map<String, Object> getFactoryConfigColumnSetting() {
		return configMap(ViewCommonUtil.VISIBLE_ALL, IListColumn::getFactoryConfigColumnSetting,
				ListColumnGroup::getFactoryConfigColumnSetting);
	}

	private Map<String, Object> configMap(int visible, Function<IListColumn, Map<String, Object>> columnMap,
			Function<ListColumnGroup, Map<String, Object>> groupMap) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("listFieldKey", getKey());
		map.put("caption", caption == null ? null : caption.toString());
		map.put("visible", visible);
		List<Map<String, Object>> items = new ArrayList<>();
		// Items that are neither columns nor groups are skipped and never appear under "items";
		// the order follows getItems().
		for (Control item : getItems()) {
			if (item instanceof IListColumn) {
				items.add(columnMap.apply((IListColumn) item));
			} else if (item instanceof ListColumnGroup) {
				items.add(groupMap.apply((ListColumnGroup) item));
			}
		}
		map.put("items", items);
		return map;
	}
}
