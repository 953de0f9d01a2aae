package kd.bos.list;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.privacy.PrivacyDataConstant;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.datamodel.FmtInfoUtils;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.FilterField;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.filter.TypeChange;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.TimeColumnDesc;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IMobileView;
import kd.bos.form.control.AbstractGrid;
import kd.bos.lang.Lang;
import kd.bos.list.query.impl.BaseData;
import kd.bos.list.query.impl.BaseDataQuery;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.impl.ORMConfiguration;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.script.annotations.KSObject;
import kd.sdk.annotation.SdkInternal;
import kd.sdk.annotation.SdkPublic;

@KSObject
@SdkPublic
public class BillList extends AbstractGrid implements ICloseCallBack, ITemplateControl {
    /**
     * log
     */
    private static Log logger = LogFactory.getLog(BillList.class);
    private static Method InteServiceHelper_getUserFormat;
    /**
     * The cache
     */
    private ListCache listCache;

    /**
     * The list selection
     */
    private BillListSelection billListSelection;
    /**
     * The type of the entity
     */
    private EntityType entityType;

    // 格式化用的配置
    private ListUserOption listUserOption;

    /**
     * The limit is kept in the grid's entry state, not in a field of this control.
     */
    public void setMaxPageSize(Integer maxPageSize) {
        this.getEntryState().setMaxPageSize(maxPageSize);
    }

    private Integer getMaxPageSize() {
        return this.getEntryState().getMaxPageSize();
    }

    /**
     * Removes the selected row
     */
    @SdkInternal
    public void removeSelectRow(String rowId) {
        if (StringUtils.isBlank(rowId)) {
            return;
        }
        // The row key is resolved before the cache is filtered, because the client deselects by
        // row key, while the cache is filtered by the row's string form.
        Integer integer = getSelectedRows().stream()
                .filter(row -> row.toString().equals(rowId))
                .findFirst().map(ListSelectedRow::getRowKey)
                .orElse(null);
        clientViewProxy.invokeControlMethod(this.getKey(), "deselectRows", new Object[]{new int[]{integer}});
        cacheSelection(t -> !rowId.equals(t.toString()));
        // The page cache is saved after the selection cache changes, so the removal is kept.
        listCache.savePageCache();
    }

    /**
     * Check the permissions of the filter item
     *
     * @param currentFieldName name of current field
     */
    @SdkInternal
    public void checkFilterPermission(String currentFieldName) {
        if (StringUtils.isBlank(currentFieldName)) {
            return;
        }
        FieldControlRule frule = getFieldControlRule(getFieldControlRules());
        String fieldKey = getRealFieldKey(currentFieldName);
        if (frule.getCanNotReadFields().contains(fieldKey)) {
            String fieldName = getRealFieldName(currentFieldName);
            // The message names the field's display path and falls back to the key when no display
            // name can be resolved.
            throw new KDBizException(String.format(ResManager.loadKDString("无【%s】字段的查看权限，请更换查询条件进行过滤。",
                    "BillList_8", "bos-form-core", new Object[0]), StringUtils.isEmpty(fieldName) ? fieldKey : fieldName));
        }
    }

    /**
     * Builds a dotted display path from display names, for example "entry.material.name" gives
     * "Entry.Material.Name". Returns "" when the first segment is not a property of the entity,
     * and stops at the last part it can resolve.
     */
    private String getRealFieldName(String fieldKey) {
        // StringTokenizer treats every character of "\\." as a delimiter, so both backslash and
        // dot split the key. This differs from the regex split in getRealFieldKey. Callers must
        // not pass an empty key, or nextToken throws.
        StringTokenizer tokens = new StringTokenizer(fieldKey, "\\.");
        String perfix = tokens.nextToken();
        String fieldName = "";
        if (entityType.getProperty(perfix) == null) {
            return fieldName;
        }
        EntryProp entryProp = null;
        DynamicProperty property = null;
        if (entityType.getProperty(perfix) instanceof EntryProp && tokens.hasMoreElements()) {
            entryProp = (EntryProp) entityType.getProperty(perfix);
        } else {
            property = entityType.getProperty(perfix);
        }

        //处理分录/多选基础资料下字段
        if (this.getEntityType() instanceof QueryEntityType) {
            QueryEntityType qet = (QueryEntityType) entityType;
            List<JoinEntity> entitys = qet.getJoinEntitys();
            if (isSubEntityField(entitys, perfix) && entityType.getProperty(perfix) instanceof JoinProperty
                    && tokens.hasMoreElements()) {
                JoinProperty joinProperty = (JoinProperty) entityType.getProperty(perfix);
                perfix = tokens.nextToken();
                if (joinProperty.getDynamicComplexPropertyType().getProperty(perfix) instanceof EntryProp
                        && tokens.hasMoreElements()) {
                    entryProp = (EntryProp) joinProperty.getDynamicComplexPropertyType().getProperty(perfix);
                } else {
                    property = joinProperty.getDynamicComplexPropertyType().getProperty(perfix);
                }
            }
        }
        if (entryProp != null) {
            perfix = tokens.nextToken();
            fieldName += "." + entryProp.getDisplayName().getLocaleValue();
            if (entryProp.getDynamicCollectionItemPropertyType().getProperty(perfix) instanceof SubEntryProp
                    && tokens.hasMoreElements()) {
                SubEntryProp subEntryProp = (SubEntryProp) entryProp.getDynamicCollectionItemPropertyType().getProperty(perfix);
                perfix = tokens.nextToken();
                fieldName += "." + subEntryProp.getDisplayName().getLocaleValue();
                property = subEntryProp.getDynamicCollectionItemPropertyType().getProperty(perfix);
            } else {
                property = entryProp.getDynamicCollectionItemPropertyType().getProperty(perfix);
            }
        }
        if (property == null) {
            return fieldName;
        }
        fieldName += "." + property.getDisplayName().getLocaleValue();
        if ((property instanceof BasedataProp || property instanceof RefBillProp
                || property instanceof MulBasedataProp) && tokens.hasMoreElements()) {
            perfix = tokens.nextToken();
            if (property instanceof BasedataProp) {
                fieldName = fieldName + "." + ((BasedataProp) property).getDynamicComplexPropertyType().getProperty(perfix).getDisplayName();
            } else if (property instanceof RefBillProp) {
                fieldName = fieldName + "." + ((RefBillProp) property).getDynamicComplexPropertyType().getProperty(perfix).getDisplayName();
            } else if (property instanceof MulBasedataProp) {
                DynamicProperty mulBasedataProp = ((MulBasedataProp) property).getDynamicCollectionItemPropertyType().getProperty(perfix);
                if (mulBasedataProp instanceof BasedataProp && tokens.hasMoreElements()) {
                    perfix = tokens.nextToken();
                    fieldName = fieldName + "." + ((BasedataProp) mulBasedataProp).getDynamicComplexPropertyType().getProperty(perfix).getDisplayName();
                }
            }
        }
        // Every part is appended with a leading ".", so the first dot is removed here.
        if (StringUtils.isNotEmpty(fieldName) && fieldName.startsWith(".")) {
            fieldName = fieldName.substring(1);
        }
        return fieldName;
    }
    /**
     * 获取处理后的字段Key
     */
    private String getRealFieldKey(String fieldKey) {
        if (this.getEntityType() instanceof QueryEntityType) {
            QueryEntityType qet = (QueryEntityType) entityType;
            String[] fieldStr = fieldKey.split("\\.");
            if (fieldStr.length == 1) {
                return fieldStr[0];
            }
            List<JoinEntity> entitys = qet.getJoinEntitys();
            if (!isSubEntityField(entitys, fieldStr[0])) {
                if (fieldStr.length >= 3) {
                    // 主实体下的多选基础资料
                    return fieldStr[0] + "." + fieldStr[1];
                } else {
                    return fieldStr[0];
                }
            }
            // 非主实体字段处理
            if (fieldStr.length >= 4) {
                // 分录下的多选基础资料
                return fieldStr[0] + "." + fieldStr[1] + "." + fieldStr[2];
            } else {
                // 分录字段或者单据体字段
                return fieldStr[0] + "." + fieldStr[1];
            }
        }
        StringTokenizer tokens = new StringTokenizer(fieldKey, "\\.");
        String perfix = tokens.nextToken();
        if (entityType.getProperty(perfix) instanceof EntryProp && tokens.hasMoreElements()) {
            EntryProp entryProp = (EntryProp) entityType.getProperty(perfix);
            perfix = tokens.nextToken();
            if (entryProp.getDynamicCollectionItemPropertyType().getProperty(perfix) instanceof SubEntryProp
                    && tokens.hasMoreElements()) {
                return tokens.nextToken();
            }
        }
        return perfix;
    }

    /**
     * 判断是否是子实体字段
     *
     * @return true:是非主实体字段
     */
    private boolean isSubEntityField(List<JoinEntity> entitys, String entityNumber) {
        // A prefix matches a joined entity by either its entity name or its alias.
        for (JoinEntity entity : entitys) {
            if (!entityNumber.equals(entity.getEntityName()) && !entityNumber.equals(entity.getAlias())) {
                continue;
            }
            return true;
        }
        return false;
    }

    /**
     * 卡片视图数据刷新事件
     */
    @SdkInternal
    public void rowsRefresh(final List<Map<String, Object>> updateRowData) {
        clientViewProxy.invokeControlMethod(key, "cardRowsRefresh", new Object[]{updateRowData});
    }

    @SdkInternal
    public void getPlainText(final Integer row, final String fieldKey, final List<Object> pks) {
        Map<String, Object> data = new HashMap<>(6);
        // The columns are rebuilt from the permitted list columns before the pk and list fields
        // are read from them.
        rearrangeListColumns(getPermListColumns());
        List<ListField> pkFields = getPkFields(getListFields());
        if (!StringUtils.isEmpty(fieldKey)) {
            List<ListField> listFields = getGetPlainTextListFields(fieldKey);
            if (listFields.isEmpty()) {
                logger.error("fieldKey not found" + fieldKey);
                return;
            }

            try {
                ListField listField = listFields.get(0);
                FilterField filterField = FilterField.create((MainEntityType) entityType, listField.getListFieldKey());
                if (null == filterField) {
                    logger.info("filterField is null. fieldKey : {}", fieldKey);
                    return;
                } else {
                    String operateType = "LIST";
                    DynamicObject dr = null;
                    boolean isDesensitizeField = false;
                    // 判断主字段是否脱敏等操作
                    IDataEntityProperty thisFieldProp = filterField.getSrcFieldProp();
                    if (thisFieldProp != null) {
                        // Password text fields are not tested on their own property. Only the
                        // referenced properties below can mark them as desensitized.
                        if (!(thisFieldProp instanceof TextProp) || !((TextProp) thisFieldProp).isPassword()) {// 密码规则需要区分是否已加密，如果是已加密就被识别为脱敏字段
                            isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(thisFieldProp, Lang.get().toString(), operateType, dr);
                        }
                        // Falls back to refProp1 and then refProp2. The first property found
                        // desensitized is the one whose decrypt permission is checked.
                        if (!isDesensitizeField && filterField.getRefProp1() != null) {
                            thisFieldProp = filterField.getRefProp1();
                            isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(thisFieldProp, Lang.get().toString(), operateType, dr);
                        }
                        if (!isDesensitizeField && filterField.getRefProp2() != null) {
                            thisFieldProp = filterField.getRefProp2();
                            isDesensitizeField = PrivacyCenterUtils.isDesensitizeField(thisFieldProp, Lang.get().toString(), operateType, dr);
                        }
                    }
                    if (isDesensitizeField) {
                        String operateTerminal;
                        if (this.getView() instanceof IMobileView) {
                            operateTerminal = "MOBILE";
                        } else {
                            operateTerminal = "PC";
                        }
                        // 通过常量操作来判断当前操作是否属于 "LIST（列表查询）","REPORTLIST（报表）","BILL（单据详情）"
                        PrivacyCenterUtils.checkDecryptPermission(thisFieldProp, "LIST", operateTerminal, dr);
                    }
                }

            } catch (KDException e) {
                // Privacy errors become a notification, and no plain text is sent. Any other
                // KDException is rethrown.
                if (PrivacyDataConstant.ERRORCODE.equals(e.getErrorCode())) {
                    this.getView().showErrorNotification(e.getMessage());
                    return;
                } else {
                    throw e;
                }
            }

            // A row of -1 asks for the whole current page, that is rows startLine to startLine +
            // pageRows - 1 of the current list. The "r" sent back is the position within the page,
            // starting at 0.
            if (row == -1) {
                GridState entryState = this.getEntryState();
                int startLine = this.getStartLine();
                int endLine = startLine + entryState.getPageRows();
                ListSelectedRowCollection listRowColl = new ListSelectedRowCollection();
                ListSelectedRowCollection allListRowColl = getCurrentListAllRowCollection();
                for (int i = startLine; i < endLine; i++) {

                    listRowColl.add(allListRowColl.get(i));
                }

                List<Object> clearVals = getPlainText(listRowColl, pkFields, listFields);

                for (int i = 0; i < clearVals.size(); i++) {
                    Object clearVal = clearVals.get(i);
                    List<Map<String, Object>> fieldstates = new ArrayList<>(3);
                    Map<String, Object> tmp = new HashMap<>(6);
                    tmp.put("v", clearVal);
                    tmp.put("r", i);
                    tmp.put("k", fieldKey);
                    fieldstates.add(tmp);
                    // The same data map is reused, and fieldstates is replaced on each pass. The
                    // client gets one setPlainText call per row, each carrying a single value.
                    data.put("fieldstates", fieldstates);
                    ((IClientViewProxy) getView().getService(IClientViewProxy.class)).invokeControlMethod(key, "setPlainText", new Object[]{data});
                }
            } else if (pks != null && !pks.isEmpty() && pkFields.size() <= pks.size()) {

                List<List<Object>> pkss = new ArrayList<>(3);
                pkss.add(pks);

                ListSelectedRowCollection listRowColl = getListSelectedRows(pkss, pkFields);
                List<Object> clearVals = getPlainText(listRowColl, pkFields, listFields);

                List<Map<String, Object>> fieldstates = new ArrayList<>(3);
                Map<String, Object> tmp = new HashMap<>(6);
                tmp.put("v", clearVals.size() > 0 ? clearVals.get(0) : null);
                tmp.put("r", row);
                tmp.put("k", fieldKey);
                fieldstates.add(tmp);
                data.put("fieldstates", fieldstates);
                ((IClientViewProxy) getView().getService(IClientViewProxy.class)).invokeControlMethod(key, "setPlainText", new Object[]{data});
            } else {
                logger.error("pks " + pks + " pkFields " + pkFields);
                return;
            }
        }
    }

    private List<ListField> getGetPlainTextListFields(String fieldKey) {
        ListField mainListField = null;
        for (ListField field : getListFields()) {
            if (field.getKey() == null) {
                continue;
            }
            // Client field keys use "_" in place of ".", so "entry.qty" is matched as "entry_qty".
            String tmpfieldKey = field.getKey().replace(".", "_");
            if (fieldKey.equals(tmpfieldKey)) {
                mainListField = field;
                break;
            }
        }
        List<ListField> listFields = new ArrayList<>(4);
        if (mainListField != null) {
            listFields.add(mainListField);
            if (mainListField.getSrcFieldProp() instanceof QtyProp) {
                QtyProp qtyProp = (QtyProp) mainListField.getSrcFieldProp();
                String relatedUnit = qtyProp.getRelatedUnit();
                if (StringUtils.isNotEmpty(relatedUnit)) {
                    // The unit column key is derived by swapping the quantity name for the unit
                    // name, for example "entry_qty" with unit "unit" gives "entry_unit".
                    // String.replace swaps every occurrence of the name.
                    String relatedUnitKey = fieldKey.replace(qtyProp.getName(), relatedUnit);
                    for (ListField field : getListFields()) {
                        if (field.getKey() == null) {
                            continue;
                        }
                        String tmpfieldKey = field.getKey().replace(".", "_");
                        if (relatedUnitKey.equals(tmpfieldKey)) {
                            listFields.add(field);
                            return listFields;
                        }
                    }
                }
            }
        }
        return listFields;
    }

    private List<Object> getPlainText(ListSelectedRowCollection listRowColl, List<ListField> pkFields, List<ListField> listFields) {
        List<Object> clearVals = new ArrayList<>(listRowColl.size());
        List<ListField> listFieldList = new ArrayList<>();
        listFieldList.addAll(pkFields);
        listFieldList.addAll(listFields);

        QueryResult qr = getQueryResult(getListModel(), listFieldList, listRowColl, false, generalFilterParameter(), true);
        // Only the first field, the requested one, is turned into plain text. The pk fields and
        // any related unit column are only queried alongside it.
        ListField listField = listFields.get(0);

        // When the query returns a different number of rows than were requested and the field sits
        // on a non-entry parent, values are matched to rows by primary key. Otherwise they are
        // taken in query order. Rows with no match get null.
        if (qr.getCollection().size() != listRowColl.size() && listField.getSrcFieldProp().getParent() != null && !ORMConfiguration.isEntryEntityType(listField.getSrcFieldProp().getParent())) {
            Map<Object, Object> clearValMap = new HashMap<>();
            for (DynamicObject item : qr.getCollection()) {
                Object clearVal = getClearValue(listField, item);
                clearValMap.put(item.getPkValue(), clearVal);
            }
            for (ListSelectedRow listSelectedRow : listRowColl) {
                clearVals.add(clearValMap.get(listSelectedRow.getPrimaryKeyValue()));
            }
        } else {
            for (DynamicObject item : qr.getCollection()) {
                Object clearVal = getClearValue(listField, item);
                clearVals.add(clearVal);
            }
        }

        return clearVals;
    }

    /**
     * Formats the raw value the way the list column does. The raw value is returned when there is
     * no provider or query builder, or when formatting throws.
     */
    private Object getClearValue(ListField listField, DynamicObject item) {
        Object value = listField.getFieldProp().getValueFast(item);
        String mainOrg = ((MainEntityType) getEntityType()).getMainOrg();
        try {
            if (getListModel().getProvider() == null || getListModel().getProvider().getQueryBuilder() == null) {
                logger.info("getClearValue format error, priovide ： " + getListModel().getProvider());
                return value;
            }

            AbstractColumnDesc desc = listField.getColumnDesc(getListModel().getProvider()
                    .getQueryBuilder().getReturnEntityType(), mainOrg, false);
            desc.setListUserOption(this.listUserOption);
            Map<String, Object> sysParams = new HashMap<>();
            sysParams.put("ismaterialprecisionenable", FmtInfoUtils.applyMaterialPrecision());
            FormatObject format = null;
            // The user format is applied only when the static method reference has been set.
            // Otherwise the format stays null.
            if (InteServiceHelper_getUserFormat != null) {
                format = (FormatObject) InteServiceHelper_getUserFormat.invoke(null, RequestContext.get().getCurrUserId());
            }
            desc.setUserFormat(format);
            desc.setFormatParams(sysParams);
            // Time columns are flagged as list columns unless the value is an array.
            if (desc instanceof TimeColumnDesc && !(value instanceof Object[])) {
                desc.getFormatParams().put("columntype", "listcolumn");
            }
            value = desc.getValue(item);
        } catch (Exception e) {
            logger.error("getUserFormat error", e);
        }
        return value;
    }

    /**
     * Each pk list is read by position: 0 is the header pk, 1 the entry pk, 2 the subentry pk. The
     * entry and subentry keys are taken from the parent entity of the matching pk field.
     */
    private ListSelectedRowCollection getListSelectedRows(List<List<Object>> pkss, List<ListField> pkFields) {
        ListSelectedRowCollection listRowColl = new ListSelectedRowCollection();
        for (List<Object> pks : pkss) {
            Object pkVal = billListSelection.convertPkValue(pkFields.get(0), pks.get(0));
            ListSelectedRow listRow = new ListSelectedRow(pkVal, pkFields.get(0).getSrcFieldProp() instanceof LongProp);
            if (pkFields.size() > 1) {
                ListField pkField = pkFields.get(1);
                Object newValue = billListSelection.convertPkValue(pkField, pks.get(1));
                listRow.setEntryPrimaryKeyValue(newValue);
                listRow.setEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
            }
            if (pkFields.size() > 2) {
                ListField pkField = pkFields.get(2);
                Object newValue = billListSelection.convertPkValue(pkField, pks.get(2));
                listRow.setSubEntryPrimaryKeyValue(newValue);
                listRow.setSubEntryEntityKey(pkField.getSrcFieldProp().getParent().getName());
            }
            listRowColl.add(listRow);
        }
        return listRowColl;
    }

    private List<ListField> getPkFields(List<ListField> listFields) {
        MainEntityType entityType = (MainEntityType) getEntityType();
        return EntityTypeUtil.getValidPkFields(entityType, listFields);
    }

    /**
     * 获取前端常用数据
     */
    @SdkInternal
    public void getFeqData(final List<List<?>> myFrequent) {
        // Only basedata lists have frequent data. An empty request sends nothing to the client.
        if (myFrequent.isEmpty() || !(this.getEntityType() instanceof BasedataEntityType)) {
            return;
        }
        List<Object> pkIds = new ArrayList<>();
        // 存放的是序号和pkId的关系
        Map<String, Integer> pkFeq = new HashMap<>();
        int i = 0;

        for (Object flist : myFrequent) {
            if (flist instanceof Map) {
                Map<?, ?> map = (Map<?, ?>) flist;
                Object pkId = map.get("id");
                pkIds.add(pkId);
                // Indexes count only Map entries, so a non-Map entry does not use up a position.
                // If the same id appears twice, the later index replaces the earlier one, and the
                // id is queried only once.
                pkFeq.put(pkId.toString(), i++);
            }
        }
        List<Object> realPkList = TypeChange.getRealPkList(this.getEntityType(), pkIds);
        BasedataEntityType basedataEntityType = (BasedataEntityType) this.getEntityType();
        List<QFilter> qFilters = new ArrayList<>();
        if (getView().getFormShowParameter() instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
            FilterParameter listFilterParameter2 = listShowParameter.getListFilterParameter();
            qFilters.addAll(listFilterParameter2.getQFilters());
        }
        // The list's own filters are added to the id filter, so frequent items the list would not
        // show are dropped. The result can therefore hold fewer rows than myFrequent.
        qFilters.add(new QFilter("id", "in", realPkList));
        List<BaseData> baseDatas = BaseDataQuery.queryBaseDataByFilter(basedataEntityType, qFilters.toArray(new QFilter[0]));
        // Restores the order the client sent, because the query returns rows in its own order.
        // Each returned id's string form must be a key in pkFeq, otherwise the lookup yields null
        // and unboxing fails.
        Collections.sort(baseDatas, (o1, o2) -> Integer.compare(pkFeq.get(o1.getId().toString()), pkFeq.get(o2.getId().toString())));
        List<Object> list = new ArrayList<>(baseDatas.size());
        for (BaseData baseData : baseDatas) {
            List<Object> vals = new ArrayList<>();
            vals.add(baseData.getId().toString());
            vals.add(baseData.getNumber());
            vals.add(baseData.getName());
            // The fourth value is the item's position in the original request, not its position in
            // the sorted result.
            vals.add(pkFeq.get(baseData.getId().toString()));
            list.add(vals);
        }
        clientViewProxy.invokeControlMethod(getKey(), "setFrequentData", new Object[]{list});
    }
}
