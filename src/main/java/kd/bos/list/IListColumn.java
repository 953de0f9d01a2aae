package kd.bos.list;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.form.container.Container;

/**
 * A design-time list column (a control). It knows its list field key, its parent container or
 * group and that parent's view key, its sequence-column kind and its display sequence, and it
 * contributes its list fields to the query.
 */
public interface IListColumn {

	/** The field shown, for example "billno" or "entryentity.qty"; may be blank. */
	String getListFieldKey();

	Container getParent();

	void setParent(Container parent);

	/** Key of the grid view or of the group the column sits in. */
	String getParentViewKey();

	void setParentViewKey(String parentViewKey);

	SeqColumnType getSeqColType();

	int getSeq();

	/**
	 * The display position, reported as "seq" in both config maps.
	 */
	void setSeq(int seq);

	/**
	 * In AbstractListColumn its black fields hide the column's field; without a context nothing is
	 * hidden.
	 */
	void setContext(ListColumnContext context);

	/** A user's saved settings ("visible", "width"); null drops them. */
	void setUserConfigColumnSettings(Map<String, Object> userConfigColumnSettings);

	/**
	 * While user settings are set, this sets the user width and leaves the design width alone.
	 */
	void setWidth(LocaleString width);

	/** The column's current settings ("listFieldKey", "caption", "visible", "width", "seq", ...). */
	Map<String, Object> getListColumnConfigMap(MainEntityType entityType);

	/** The column's design settings. */
	Map<String, Object> getFactoryConfigColumnSetting();

	/**
	 * Reported as is in both the current and the design config maps.
	 */
	void setHeaderField(boolean headerField);

	void setEntityName(String entityName);

	void setEntityCaption(LocaleString entityCaption);

	/**
	 * Adds the column's list field, keyed by list field key.
	 *
	 * @param detailWithParent the list shows parent rows with an entry detail: entry fields are left out
	 * @param isListShowParameter the form is a list form
	 * @param isLookUp the list is a lookup (F7) list
	 */
	void addFieldSet(Map<String, ListField> fieldSet, EntityType entityType, boolean detailWithParent,
			boolean isListShowParameter, boolean isLookUp);
}
