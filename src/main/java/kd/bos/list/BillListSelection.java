/*
 * Resolves selected rows in two ways. Row keys from the owner's entry state are matched against
 * the owner's current rows. Row arrays sent by the client are decoded without a query. Decoding
 * relies on setCachedListFields and setCachedListKeyFields having supplied the column order and
 * the key roles first. The primary key fields found among the cached columns give each row its
 * bill, entry and sub-entry keys.
 */
package kd.bos.list;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.LongProp;

/**
 * Turns what the client sends about the selection (row keys, focus, row arrays) into selected
 * rows of one list. The row arrays hold the values of the cached list fields, in that order.
 */
class BillListSelection {

	private final BillList owner;
	/**
	 * Both default to empty, so before the setters run every lookup by field name yields null.
	 */
	private List<String> cachedListFields = new ArrayList<>();
	private Map<String, String> cachedListKeyFields = new HashMap<>();

	BillListSelection(BillList owner) {
		this.owner = owner;
	}

	void setCachedListFields(List<String> cachedListFields) {
		this.cachedListFields = cachedListFields;
	}

	void setCachedListKeyFields(Map<String, String> cachedListKeyFields) {
		this.cachedListKeyFields = cachedListKeyFields;
	}

	/** The rows of the current list whose row keys the client posted back as selected. */
	ListSelectedRowCollection getCurrentPageSelectedRows() {
		ListSelectedRowCollection rows = new ListSelectedRowCollection();
		// Rows follow the entry state's key order, and keys with no matching current row are
		// dropped.
		for (int rowKey : owner.getEntryState().getSelectedRows()) {
			ListSelectedRow row = findRow(rowKey);
			if (row != null) {
				rows.add(row);
			}
		}
		return rows;
	}

	ListSelectedRow getFocusRow() {
		return findRow(owner.getEntryState().getFocusRow());
	}

	/** One selected row per (row key, row array) pair, built without a query. */
	ListSelectedRowCollection getRowSelection(List<Integer> rowKeys, List<List<Object>> rowDatas) {
		// The row arrays hold the cached list fields, so their keys are found among those fields.
		List<ListField> listFields = new ArrayList<>();
		for (String field : cachedListFields) {
			listFields.add(new ListField(field, owner.getEntityType()));
		}
		// The key fields are used as main, entry and sub-entry keys by index. Index 0 is read for
		// every row, so any decoded row needs at least one key field among the cached columns.
		List<ListField> pkFields = EntityTypeUtil.getValidPkFields((MainEntityType) owner.getEntityType(), listFields);
		int pageIndex = owner.getEntryState().getCurrentPageIndex();
		ListSelectedRowCollection rows = new ListSelectedRowCollection();
		// Pairing stops at the shorter list: three row keys with two arrays give two rows.
		for (int i = 0; i < rowKeys.size() && i < rowDatas.size(); i++) {
			List<Object> rowData = rowDatas.get(i);
			ListField pkField = pkFields.get(0);
			ListSelectedRow row = new ListSelectedRow(convertPkValue(pkField, valueOf(rowData, pkField.getFieldName())),
					pkField.getSrcFieldProp() instanceof LongProp);
			// Entry and sub-entry keys are set only when their field is a cached column. Each
			// entity key is the name of the key property's parent.
			if (pkFields.size() > 1 && cachedListFields.contains(pkFields.get(1).getFieldName())) {
				ListField entryPk = pkFields.get(1);
				row.setEntryPrimaryKeyValue(convertPkValue(entryPk, valueOf(rowData, entryPk.getFieldName())));
				row.setEntryEntityKey(entryPk.getSrcFieldProp().getParent().getName());
			}
			if (pkFields.size() > 2 && cachedListFields.contains(pkFields.get(2).getFieldName())) {
				ListField subEntryPk = pkFields.get(2);
				row.setSubEntryPrimaryKeyValue(convertPkValue(subEntryPk, valueOf(rowData, subEntryPk.getFieldName())));
				row.setSubEntryEntityKey(subEntryPk.getSrcFieldProp().getParent().getName());
			}
			fillKeyFields(row, rowData);
			row.setRowKey(rowKeys.get(i));
			row.setPageIndex(pageIndex);
			rows.add(row);
		}
		return rows;
	}

	/** A raw key (typed, or a String or Number from the client) as the PK property's Java type. */
	Object convertPkValue(ListField pkField, Object value) {
		// Values for a non-LongProp key are returned unchanged. For a LongProp, Integer 7 gives
		// 7L, " 42 " gives 42L and blank text gives null; other text throws NumberFormatException.
		if (value == null || !(pkField.getSrcFieldProp() instanceof LongProp)) {
			return value;
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		String text = value.toString().trim();
		return text.isEmpty() ? null : Long.valueOf(text);
	}

	private void fillKeyFields(ListSelectedRow row, List<Object> rowData) {
		// Roles not named in the switch are ignored.
		for (Map.Entry<String, String> entry : cachedListKeyFields.entrySet()) {
			String field = entry.getValue();
			switch (entry.getKey()) {
			case "number":
				row.setNumber(toText(valueOf(rowData, field)));
				break;
			case "name":
				row.setName(toText(valueOf(rowData, field)));
				break;
			case "billNo":
				row.setBillNo(toText(valueOf(rowData, field)));
				break;
			case "billStatus":
				row.setBillStatus(toText(valueOf(rowData, field)));
				break;
			case "billType":
				row.setBillTypeID(toLong(referenceId(rowData, field)));
				break;
			case "mainOrgId":
				row.setMainOrgId(toLong(referenceId(rowData, field)));
				break;
			default:
				break;
			}
		}
	}

	private Object referenceId(List<Object> rowData, String field) {
		// For field "billtype", the column "billtype_id" is preferred and the "billtype" column is
		// the fallback.
		Object id = valueOf(rowData, field + "_id");
		return id != null ? id : valueOf(rowData, field);
	}

	private Object valueOf(List<Object> rowData, String field) {
		// A field missing from the cached columns, or past the end of a short array, reads as
		// null.
		int index = cachedListFields.indexOf(field);
		return index >= 0 && index < rowData.size() ? rowData.get(index) : null;
	}

	private ListSelectedRow findRow(int rowKey) {
		// This is a linear scan that returns the first row with the key.
		for (ListSelectedRow row : owner.getCurrentListAllRowCollection()) {
			if (row.getRowKey() == rowKey) {
				return row;
			}
		}
		return null;
	}

	private static String toText(Object value) {
		return value == null ? null : value.toString();
	}

	private static long toLong(Object value) {
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		// Null or blank gives 0, and "12" gives 12; other non-numeric text throws
		// NumberFormatException.
		return value == null || value.toString().trim().isEmpty() ? 0L : Long.parseLong(value.toString().trim());
	}
}
