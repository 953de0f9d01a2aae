package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntryEntityDto;

/**
 * Per-control runtime context of a list: the bill form, the entries the list can show (the root
 * entity included), fields hidden from the user, single-org mode, lookup (F7) mode and a flag
 * that clears the selection on the next bind.
 */
public class ControlContext {

	private String billFormId;
	private List<EntryEntityDto> entryEntityDtos = new ArrayList<>();
	private List<String> blackFields = new ArrayList<>();
	private boolean singleOrgMode;
	private boolean lookup;
	private boolean clearSelection;
	/**
	 * These two are created once and changed in place; with no setters, callers add to the
	 * returned objects.
	 */
	private final Map<String, List<String>> fieldCompareTypeMap = new HashMap<>();
	private final List<Object> registerPropertyListeners = new ArrayList<>();

	public String getBillFormId() {
		return billFormId;
	}

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	public List<EntryEntityDto> getEntryEntityDtos() {
		return entryEntityDtos;
	}

	public void setEntryEntityDtos(List<EntryEntityDto> entryEntityDtos) {
		// Replaces the list; a list obtained earlier from the getter is no longer the context's.
		this.entryEntityDtos = entryEntityDtos;
	}

	public List<String> getBlackFields() {
		return blackFields;
	}

	public void setBlackFields(List<String> blackFields) {
		// Fields named here still join the query but are marked hidden in
		// AbstractListColumn.addFieldSet.
		this.blackFields = blackFields;
	}

	public boolean isSingleOrgMode() {
		return singleOrgMode;
	}

	public void setSingleOrgMode(boolean singleOrgMode) {
		this.singleOrgMode = singleOrgMode;
	}

	public boolean isLookup() {
		return lookup;
	}

	public void setLookup(boolean lookup) {
		this.lookup = lookup;
	}

	public boolean isClearSelection() {
		return clearSelection;
	}

	public void setClearSelection(boolean clearSelection) {
		this.clearSelection = clearSelection;
	}

	/** Field name to the ids of the compare types its column filter offers. */
	public Map<String, List<String>> getFieldCompareTypeMap() {
		return fieldCompareTypeMap;
	}

	/** Property listeners registered on the form, handed to the list model. */
	public List<Object> getRegisterPropertyListeners() {
		return registerPropertyListeners;
	}
}
