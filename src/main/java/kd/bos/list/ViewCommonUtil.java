package kd.bos.list;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.EntryType;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;

/**
 * Helpers shared by the list views: design columns, the entries a list shows, column order and
 * column visibility.
 */
public final class ViewCommonUtil {

	static final int VISIBLE_LIST = 1;
	static final int VISIBLE_LOOKUP = 2;
	static final int VISIBLE_OTHER = 4;
	/**
	 * 1 | 2 | 4 = 7: visible on list forms, on lookups and on other forms.
	 */
	static final int VISIBLE_ALL = VISIBLE_LIST | VISIBLE_LOOKUP | VISIBLE_OTHER;

	private ViewCommonUtil() {
	}

	/**
	 * The design columns, groups and merge columns found in the list's grid views. A column or
	 * group without a parent gets the container it sits in.
	 */
	public static BeforeCreateListColumnsArgs createBeforeCreateListColumnArgs(BillList list) {
		BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(list);
		for (Control item : list.getItems()) {
			// QingView extends ListGridView but is skipped, so its columns are never collected or
			// given a parent.
			if (item instanceof ListGridView && !(item instanceof QingView)) {
				collectColumns((Container) item, args);
			}
		}
		return args;
	}

	private static void collectColumns(Container container, BeforeCreateListColumnsArgs args) {
		for (Control item : container.getItems()) {
			if (item instanceof IListColumn) {
				IListColumn column = (IListColumn) item;
				// An explicit parent is kept; only columns without one are attached to the
				// container being walked.
				if (column.getParent() == null) {
					column.setParent(container);
					column.setParentViewKey(container.getKey());
				}
				// A merge column is recorded as a merge column, not a list column, and its own
				// children are then collected with it as their container.
				if (item instanceof MergeListColumn) {
					args.getMergeListColumns().add((MergeListColumn) item);
					collectColumns((Container) item, args);
				} else {
					args.getListColumns().add(column);
				}
			} else if (item instanceof ListColumnGroup) {
				ListColumnGroup group = (ListColumnGroup) item;
				// Filled only when blank, so a nested group gets the key of its enclosing group.
				if (StringUtils.isBlank(group.getParentViewKey())) {
					group.setParentViewKey(container.getKey());
				}
				args.getListGroupColumns().add(group);
				collectColumns(group, args);
			}
		}
	}

	/** The root entity followed by the entries (with their parent entries) the columns show. */
	public static List<EntryEntityDto> getValidEntryListByListColumn(EntityType entityType, List<IListColumn> listColumns) {
		List<EntryEntityDto> entryEntityDtos = new ArrayList<>();
		// The root always comes first, with an empty parent key.
		entryEntityDtos.add(new EntryEntityDto(entityType.getName(), "", entityType.getPrimaryKey().getName()));
		for (IListColumn listColumn : listColumns) {
			List<EntityType> path = new ArrayList<>();
			path.add(entityType);
			// The path starts with the root; on success it holds the root followed by each entry
			// down to the field's entity.
			if (findEntryPath(entityType, getEntityName(entityType, listColumn.getListFieldKey()), path)) {
				for (int i = 1; i < path.size(); i++) {
					EntityType entry = path.get(i);
					// Each entry is added once (names compared case-insensitively) and never
					// before its parent, so parents precede children.
					if (findEntry(entryEntityDtos, entry.getName()) == null) {
						// The parent key is the previous path element; the last argument is entry
						// name, "." and primary key, e.g. "entryentity.id".
						entryEntityDtos.add(new EntryEntityDto(entry.getName(), path.get(i - 1).getName(),
								entry.getName() + "." + entry.getPrimaryKey().getName()));
					}
				}
			}
		}
		return entryEntityDtos;
	}

	/** Appends the entries from below owner down to the named entry; false when there is none. */
	private static boolean findEntryPath(EntityType owner, String entryName, List<EntityType> path) {
		for (DynamicProperty property : owner.getProperties().values()) {
			if (property instanceof EntryProp) {
				EntryType entry = ((EntryProp) property).getItemType();
				path.add(entry);
				// The search is depth-first, so the first match in property order wins; names
				// compare case-insensitively.
				if (entry.getName().equalsIgnoreCase(entryName) || findEntryPath(entry, entryName, path)) {
					return true;
				}
				// Backtracking: the entry was pushed before the test and is popped when neither it
				// nor anything below it matches.
				path.remove(path.size() - 1);
			}
		}
		return false;
	}

	/** The first entry directly below the root, or the root entity name when there is none. */
	public static String getFirstEntryEntity(EntityType entityType, List<EntryEntityDto> entryEntityDtos) {
		for (EntryEntityDto dto : entryEntityDtos) {
			if (entityType.getName().equalsIgnoreCase(dto.getParentKey())) {
				return dto.getKey();
			}
		}
		return entityType.getName();
	}

	/**
	 * The DTO of the selected entry (the root when none matches), preceded by its parent entries
	 * when includeParent is set.
	 */
	public static List<EntryEntityDto> getEntityEntryList(EntityType entityType, String selectedEntry,
			List<EntryEntityDto> entryEntityDtos, boolean includeParent) {
		List<EntryEntityDto> result = new ArrayList<>();
		EntryEntityDto dto = findEntry(entryEntityDtos, selectedEntry);
		// An unknown or null selectedEntry falls back to the root entity.
		if (dto == null) {
			dto = findEntry(entryEntityDtos, entityType.getName());
		}
		// The contains check ends the walk on a parent-key cycle; prepending puts the topmost
		// parent first.
		while (dto != null && !result.contains(dto)) {
			result.add(0, dto);
			// Without includeParent only the selected (or root) DTO is returned.
			dto = includeParent ? findEntry(entryEntityDtos, dto.getParentKey()) : null;
		}
		return result;
	}

	/** The columns ordered by their sequence; equal sequences keep their order. */
	public static List<IListColumn> orderBySeq(List<IListColumn> listColumns) {
		List<IListColumn> ordered = new ArrayList<>(listColumns);
		// List.sort is stable, so equal seq values keep their input order; the input list itself
		// is not reordered.
		ordered.sort(Comparator.comparingInt(IListColumn::getSeq));
		return ordered;
	}

	/**
	 * The columns whose field belongs to one of the entries, without the black fields, with the
	 * user's settings applied. Columns without a field stay unless only an entry detail is shown.
	 */
	public static List<IListColumn> getEntityFields(EntityType entityType, List<IListColumn> listColumns,
			List<Map<String, Object>> userColumns, List<EntryEntityDto> entryEntityDtos, boolean isIncludeParent,
			List<String> blackFields) {
		Set<String> entityNames = new HashSet<>();
		for (EntryEntityDto dto : entryEntityDtos) {
			entityNames.add(dto.getKey().toLowerCase());
		}
		List<IListColumn> result = new ArrayList<>();
		for (IListColumn listColumn : listColumns) {
			String fieldKey = listColumn.getListFieldKey();
			// A blank field is kept only when parents are included; otherwise a column is dropped
			// when black-listed (case-sensitive match) or owned by an entity not in
			// entryEntityDtos.
			if (StringUtils.isBlank(fieldKey) ? !isIncludeParent
					: blackFields.contains(fieldKey) || !entityNames.contains(getEntityName(entityType, fieldKey).toLowerCase())) {
				continue;
			}
			// Columns without a field match user settings by their control key.
			String key = StringUtils.isBlank(fieldKey) ? ((Control) listColumn).getKey() : fieldKey;
			for (Map<String, Object> userColumn : userColumns) {
				// The first user column with a matching key wins, compared case-insensitively;
				// entries without listFieldKey are skipped.
				if (userColumn.get("listFieldKey") != null && key != null
						&& key.equalsIgnoreCase(userColumn.get("listFieldKey").toString())) {
					listColumn.setUserConfigColumnSettings(userColumn);
					break;
				}
			}
			result.add(listColumn);
		}
		return result;
	}

	/** Decodes a visibility code: bit 1 list forms, bit 2 lookups, bit 4 other forms. */
	public static boolean getListColumnVisible(boolean isListShowParameter, boolean isLookUp, int visibleCode) {
		// Lookup is tested first, so a lookup opened as a list form checks bit 2, not bit 1.
		int mode = isLookUp ? VISIBLE_LOOKUP : isListShowParameter ? VISIBLE_LIST : VISIBLE_OTHER;
		// Example: code 5 (1 | 4) is visible on list and other forms but hidden in lookups.
		return (visibleCode & mode) != 0;
	}

	/** The entity (root or entry) that owns the field; the root for a field that does not resolve. */
	static String getEntityName(EntityType entityType, String fieldKey) {
		FilterField field = FilterField.create(entityType, fieldKey);
		// A key that FilterField.create cannot resolve counts as a field of the root.
		return field == null ? entityType.getName() : field.getSrcFieldProp().getParent().getName();
	}

	private static EntryEntityDto findEntry(List<EntryEntityDto> dtos, String key) {
		for (EntryEntityDto dto : dtos) {
			// A null key matches nothing, and the first DTO with the name wins.
			if (dto.getKey().equalsIgnoreCase(key)) {
				return dto;
			}
		}
		return null;
	}
}
