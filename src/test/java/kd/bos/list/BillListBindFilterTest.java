/*
 * Drives a BillList control over six sample order rows (five bills, SO-002 having two entry lines)
 * and checks what it sends to the client, which the FormView records as call arrays. Helpers pick
 * the latest data, format or metadata call from that record and read columns through the dataIndex
 * map. Several tests build a second view over the first one's page cache to show that settings
 * survive into a later request. setUp registers the rows afresh, and tearDown clears the metadata
 * cache and the user's column setting so one test cannot change the next.
 */
package kd.bos.list;

import static example.ListPageExample.BILL;
import static example.ListPageExample.newView;
import static example.ListPageExample.openList;
import static example.ListPageExample.reopen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.ListPageExample;
import kd.bos.entity.EntryEntityDto;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.service.UserService;

/** Attaching, entity/model, bill form switch, config, columns, bind, filter, permission, column filter, sort, paging. */
class BillListBindFilterTest {
    /**
     * Form id used only by the bill-form switch test; registerOtherListMeta gives it list metadata
     * with 4 rows a page.
     */
    private static final String OTHER = "demo_order_x";
    private FormView view;

    @BeforeEach
    void setUp() {
        ListPageExample.registerOrders();
        // A null page cache gives a fresh page; tests that need a later request pass
        // view.getPageCache() instead.
        view = newView(null);
    }

    @AfterEach
    void tearDown() {
        // Metadata a test registers, such as a list form config or the other form's list meta,
        // would otherwise change the next test's columns and options.
        FormMetadataCache.clear();
        // Clearing user 1's saved column layout for BILL undoes
        // columnsFollowPluginAndUserSettings.
        new UserService().setSetting(1L, BILL, null);
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** The last client call {name, key, sub, ...} whose name and second argument match. */
    private static Object[] last(FormView v, String name, String sub) {
        // Scans to the end so the latest matching call wins; null when nothing matches, in which
        // case data() throws.
        Object[] found = null;
        for (Object[] c : v.getCalls()) {
            // The length check keeps c[2] from being read on calls too short to hold a sub-key.
            if (c[0].equals(name) && c.length > 2 && sub.equals(c[2])) {
                found = c;
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> data(FormView v) {
        // Element 3 of a setEntryProperty call is the value sent, here the page map with rows,
        // dataIndex and counts.
        return (Map<String, Object>) last(v, "setEntryProperty", "data")[3];
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> config(FormView v) {
        Object[] call = null;
        for (Object[] c : v.getCalls()) {
            // Only addAction calls named updateControlMetadata count, and the last one wins as in
            // last().
            if (c[0].equals("addAction") && "updateControlMetadata".equals(c[1])) {
                call = c;
            }
        }
        // The action's argument is a list whose second element is the control's config map; with
        // no such call this throws.
        return (Map<String, Object>) ((List<Object>) call[2]).get(1);
    }

    /** The named column of the rows shown by the last data call. */
    @SuppressWarnings("unchecked")
    private static List<Object> column(FormView v, String key) {
        Map<String, Object> data = data(v);
        // dataIndex maps each column key to its position in a row, e.g. billno to 2 when id and
        // entryentity_id come first.
        int index = ((Map<String, Integer>) data.get("dataIndex")).get(key);
        List<Object> values = new ArrayList<>();
        for (Object row : (List<Object>) data.get("rows")) {
            values.add(((List<Object>) row).get(index));
        }
        return values;
    }

    private static List<Object> billnos(FormView v) {
        return column(v, "billno");
    }

    /**
     * Builds one column-header filter as the client posts it: parallel FieldName, Compare and
     * Value lists with the equal compare. Passing no values clears that field's filter, as
     * columnFilterAccumulatesPerFieldAndEmptyValueResetsIt shows.
     */
    private static Map<String, List<Object>> cond(String field, Object... values) {
        Map<String, List<Object>> c = new HashMap<>();
        c.put("FieldName", List.of(field));
        c.put("Compare", List.of("equal"));
        c.put("Value", List.of(values));
        return c;
    }

    /**
     * Rules listing fields the user may not read; an entry field is named by its own key, e.g. qty
     * rather than entryentity.qty.
     */
    private static FieldControlRules cannotRead(String... fields) {
        FieldControlRule rule = new FieldControlRule();
        rule.getCanNotReadFields().addAll(List.of(fields));
        FieldControlRules rules = new FieldControlRules();
        rules.getFieldControlRuleDtos().add(new FieldControlRuleDto(rule));
        return rules;
    }

    private static void registerOtherListMeta() {
        FormMetadataCache.putFormConfig(OTHER, new FormConfig(BILL));
        FormConfig cfg = new FormConfig();
        // mergerow is what the switch test expects to find in the client config after the switch.
        cfg.setListUserOption(Map.of("mergerow", true));
        FormMetadataCache.putListFormConfig(OTHER, cfg);
        // The other list binds BILL's entity with 4 rows a page, the entry quantity as summary
        // field, and only two columns: billno and the entry quantity.
        FormMetadataCache.putListMeta(OTHER, Map.of("BillList", "{\"Type\":\"BillList\",\"Key\":\"billlistap\","
                + "\"EntityId\":\"" + BILL + "\",\"PageRow\":4,\"SummaryFieldId\":\"entryentity.qty\",\"Items\":[{\"Type\":"
                + "\"ListGridView\",\"Key\":\"gridview\",\"Items\":[{\"Type\":\"TemplateTextListColumn\",\"Key\":\"billno\","
                + "\"ListFieldKey\":\"billno\"},{\"Type\":\"DecimalListColumn\",\"Key\":\"entryentity_qty\","
                + "\"ListFieldKey\":\"entryentity.qty\"}]}]}"));
    }

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    void laterRequestOnSamePageUsesCachedFilterParameter() {
        BillList list = openList(view);
        // Creator 12 keeps bills SO-004 and SO-002, three rows in all.
        list.setFilterParameter(new FilterParameter(new ArrayList<>(List.of(new QFilter("creator", "=", 12L))), null));

        // A new view over the same page cache stands for the next request, so the filter can only
        // come from the cache.
        FormView later = newView(view.getPageCache());
        reopen(later).bindData(null);

        // SO-002 shows twice because each entry line is a row: datacount counts rows (3) and
        // billdatacount counts bills (2).
        assertEquals(List.of("SO-004", "SO-002", "SO-002"), billnos(later));
        assertEquals(3, data(later).get("datacount"));
        assertEquals(2, data(later).get("billdatacount"));
    }

    @Test
    void userOptionFromListFormConfigReachesClient() {
        FormConfig cfg = new FormConfig();
        cfg.setListUserOption(Map.of("mergerow", true));
        // Registered before openList so the first bind already reads it.
        FormMetadataCache.putListFormConfig(BILL, cfg);

        openList(view);

        assertEquals(true, config(view).get("mergerow"));
        assertEquals(true, config(view).get("isIncludeEntry"));
    }

    @Test
    void changeBillFormIdRebindsWithOtherListMetadata() {
        BillList list = openList(view);
        registerOtherListMeta();
        // Cleared so data() and config() can only find calls made by the switch.
        view.getCalls().clear();

        list.changeBillFormId(OTHER);

        Map<String, Object> data = data(view);
        // The other metadata's two columns, plus the id and entryentity_id keys that come with the
        // entry column.
        assertEquals(List.of("id", "entryentity_id", "billno", "entryentity_qty"), new ArrayList<>(((Map<?, ?>) data.get("dataIndex")).keySet()));
        assertEquals(6, data.get("datacount"));
        // Six rows at 4 a page give ceil(6 / 4) = 2 pages.
        assertEquals(2, data.get("pagecount"));
        assertEquals(List.of("SO-005", "SO-004", "SO-003", "SO-002"), billnos(view), "the other form's page size");
        assertEquals(true, config(view).get("hsf"), "the other form's summary field");
        assertEquals(true, config(view).get("mergerow"), "the other form's list options");

        // a later request on the page keeps the other form
        FormView later = newView(view.getPageCache());
        reopen(later).next();
        assertEquals(List.of("SO-002", "SO-001"), billnos(later));
    }

    @Test
    @SuppressWarnings("unchecked")
    void designerPropertiesAndFlagsReachClientConfig() {
        // reopen is used rather than openList so the settings below are in place before the only
        // bind.
        BillList list = reopen(view);
        list.setHasFilter(true);
        // Turning select-all off reaches the client as suppressSelectAllRows true.
        list.setSelectedAll(false);
        list.setMulti(false);
        list.setIndexMode(true);
        list.setMaxPageSize(50);
        // Query type code 1 reaches the client as SqlQuery.
        list.setQueryType("1");
        // Sent as the string true, but asserted below as boolean true.
        view.getFormShowParameter().setCustomParam("enabledChangePage", "true");

        list.bindData(null);

        Map<String, Object> cfg = config(view);
        assertEquals(true, cfg.get("hasFilter"));
        assertEquals(true, cfg.get("suppressSelectAllRows"));
        assertEquals(false, cfg.get("ismul"));
        assertEquals(true, cfg.get("isindexmode"));
        assertEquals(50, cfg.get("maxPageSize"));
        assertEquals("SqlQuery", cfg.get("queryType"));
        assertEquals(true, cfg.get("enabledChangePage"));
        assertEquals(true, cfg.get("hsf"));
        List<EntryEntityDto> entries = (List<EntryEntityDto>) cfg.get("entryentities");
        assertEquals("entryentity_id", entries.get(1).getPkFieldName());
    }

    @Test
    void columnsFollowPluginAndUserSettings() {
        // User 1's saved layout puts amount first, then billno, and hides the entry quantity with
        // visible 0.
        new UserService().setSetting(1L, BILL, "[{\"listFieldKey\":\"amount\",\"visible\":1},"
                + "{\"listFieldKey\":\"billno\",\"visible\":1},{\"listFieldKey\":\"entryentity.qty\",\"visible\":0}]");
        BillList list = reopen(view);
        // The plug-in listener removes creator_name from the created columns.
        list.addCreateListColumnsListener(e -> e.getListColumns().removeIf(c -> "creator_name".equals(((Control) c).getKey())));

        list.bindData(null);

        // plug-in dropped the creator, the user put amount first and hid the entry quantity
        assertEquals(List.of("id", "amount", "billno"), new ArrayList<>(((Map<?, ?>) data(view).get("dataIndex")).keySet()));
        assertEquals(List.of("500.50", "400.50", "300.50"), column(view, "amount"));
        // With the entry column gone, the list counts one row per bill: 5, not the 6 rows seen
        // with entries.
        assertEquals(5, data(view).get("datacount"));
    }

    @Test
    void entryColumnInAHeaderGroupKeepsItsDesignPlace() {
        // Amount and the entry quantity sit inside header group grp, after billno.
        String grouped = "{\"Type\":\"BillList\",\"Key\":\"billlistap\",\"BillFormId\":\"" + BILL + "\",\"EntityId\":\""
                + BILL + "\",\"Items\":[{\"Type\":\"ListGridView\",\"Key\":\"gridview\",\"Items\":["
                + "{\"Type\":\"TemplateTextListColumn\",\"Key\":\"billno\",\"ListFieldKey\":\"billno\"},"
                + "{\"Type\":\"ListColumnGroup\",\"Key\":\"grp\",\"Items\":["
                + "{\"Type\":\"DecimalListColumn\",\"Key\":\"amount\",\"ListFieldKey\":\"amount\"},"
                + "{\"Type\":\"DecimalListColumn\",\"Key\":\"entryentity_qty\",\"ListFieldKey\":\"entryentity.qty\"}]}]}]}";
        // Built straight from JSON and given the view, so no list form config is registered for
        // it.
        BillList list = (BillList) ControlTypes.fromJsonString(grouped);
        list.setView(view);

        list.bindData(null);

        // The grouped columns keep their design order, and entryentity_id still follows id
        // although the entry column sits inside the group.
        assertEquals(List.of("id", "entryentity_id", "billno", "amount", "entryentity_qty"),
                new ArrayList<>(((Map<?, ?>) data(view).get("dataIndex")).keySet()));
    }

    @Test
    @SuppressWarnings("unchecked")
    void bindShowsFirstPageWithCountsAndClientCalls() {
        openList(view);

        Map<String, Object> data = data(view);
        // Page 1 shows 3 rows in id-descending order; six rows make ceil(6 / 3) = 2 pages.
        assertEquals(List.of("SO-005", "SO-004", "SO-003"), billnos(view));
        assertEquals(6, data.get("datacount"));
        assertEquals(5, data.get("billdatacount"));
        assertEquals(2, data.get("pagecount"));
        assertEquals(1, data.get("pageindex"));
        assertEquals(true, data.get("isgetsumdata"));
        Map<String, Object> fmt = (Map<String, Object>) last(view, "setEntryProperty", "fmtinfo")[3];
        // The format info sent after the data gives amount the value 2 in colfmt.
        assertEquals(2, ((Map<String, Object>) fmt.get("colfmt")).get("amount"));
        List<Object> order = new ArrayList<>();
        // Records each call as name:key, or addAction:action, to check the order: data, format
        // info, selection info, then metadata.
        view.getCalls().forEach(c -> order.add(c[0] + (c[0].equals("addAction") ? ":" + c[1] : ":" + c[2])));
        assertEquals(List.of("setEntryProperty:data", "setEntryProperty:fmtinfo",
                "invokeControlMethod:setSelectedDataInfo", "addAction:updateControlMetadata"), order);

        // the show parameter says not to load data: the columns come, no rows
        FormView empty = newView(null);
        ((ListShowParameter) empty.getFormShowParameter()).setLoadData(false);
        // With loadData false the grid still gets a data call, but with no rows, a count of 0 and
        // an empty format map.
        openList(empty);
        assertEquals(List.of(), data(empty).get("rows"));
        assertEquals(0, data(empty).get("datacount"));
        assertEquals(Map.of(), last(empty, "setEntryProperty", "fmtinfo")[3]);
    }

    @Test
    void codeDesignerAndListenerFiltersMerge() {
        BillList list = reopen(view);
        list.setFilter(new QFilter("amount", ">", 150));
        FieldSort byAmount = new FieldSort();
        byAmount.setFieldName("amount");
        list.setSortSetting(List.of(byAmount));
        // The code filter (amount > 150), the amount sort and the listener filter (billno !=
        // SO-003) all apply together.
        list.addSetFilterListener(e -> e.getQFilters().add(new QFilter("billno", "!=", "SO-003")));

        list.bindData(null);

        // Amount > 150 drops SO-001 (100.50) and the listener drops SO-003, leaving SO-005, SO-004
        // and SO-002's two lines. Ascending amount puts SO-002 (200.50) first and pushes SO-005 to
        // page 2.
        assertEquals(List.of("SO-002", "SO-002", "SO-004"), billnos(view));
        // 4 rows over 3 bills.
        assertEquals(4, data(view).get("datacount"));
        assertEquals(3, data(view).get("billdatacount"));
    }

    @Test
    void cachedFieldControlRulesMaskCellsInLaterRequest() {
        // Set on the first control; the later control gets the rules from the page cache.
        openList(view).setFieldControlRules(cannotRead("amount"));

        FormView later = newView(view.getPageCache());
        reopen(later).bindData(null);

        // Cells of the unreadable column are masked with asterisks, while rows and order stay as
        // on page 1.
        assertEquals(List.of("******", "******", "******"), column(later, "amount"));
        assertEquals(List.of("SO-005", "SO-004", "SO-003"), billnos(later));
    }

    @Test
    void columnHeaderFilterShowsMatchingRows() {
        BillList list = openList(view);

        // A header filter of creator_name equal to Bob matches bills SO-004 and SO-002, three
        // rows.
        list.getGridDataByFilter(List.of(cond("creator_name", "Bob")));

        assertEquals(List.of("SO-004", "SO-002", "SO-002"), billnos(view));
        assertEquals(3, data(view).get("datacount"));
    }

    @Test
    void sortByEntryColumnDescending() {
        BillList list = openList(view);

        // Style 2 sorts descending: SO-002's second line has quantity 2 and comes first, and the
        // ties at 1.000 keep the default id-descending order.
        list.setRowSort("entryentity_qty", 2);

        assertEquals(List.of("2.000", "1.000", "1.000"), column(view, "entryentity_qty"));
        assertEquals(List.of("SO-002", "SO-005", "SO-004"), billnos(view));
    }

    @Test
    void pageSizeNextAndPrevious() {
        BillList list = openList(view);

        // Changing the page size rebinds page 1 at once with 4 rows.
        list.setPageRows(4);
        assertEquals(List.of("SO-005", "SO-004", "SO-003", "SO-002"), billnos(view));
        list.next();
        // Page 2 holds the remaining two of the six rows.
        assertEquals(List.of("SO-002", "SO-001"), billnos(view));
        assertEquals(2, data(view).get("pageindex"));
        assertEquals(false, data(view).get("isgetrealcount"));
        assertEquals(6, data(view).get("datacount"));
        list.previous();
        assertEquals(1, data(view).get("pageindex"));
        assertEquals(4, billnos(view).size());
    }

    // ---- rules and error paths -----------------------------------------------------------------

    @Test
    void entityIdBlankOrUnknownAndBlankSwitchThrow() {
        // BILL's form config is replaced by an empty one before the control's entity id is
        // cleared.
        FormMetadataCache.putFormConfig(BILL, new FormConfig());
        BillList blank = reopen(view);
        blank.setEntityId(null);
        // Each message starts with the control key or the entity id it names, and a blank entity
        // id raises the metaNotFound code.
        KDException e = assertThrows(KDException.class, () -> blank.bindData(null));
        assertEquals(BosErrorCode.metaNotFound, e.getErrorCode());
        assertEquals("billlistap实体标识不能为空。", e.getMessage());

        BillList unknown = reopen(newView(null));
        unknown.setEntityId("demo_none");
        e = assertThrows(KDException.class, () -> unknown.bindData(null));
        assertEquals("demo_none实体元数据不存在。", e.getMessage());

        // A switch to a blank form id, even a single space, throws.
        e = assertThrows(KDException.class, () -> openList(newView(null)).changeBillFormId(" "));
        assertEquals("billlistap切换表单实体标识不能为空。", e.getMessage());
    }

    @Test
    void filterOnUnreadableFieldThrowsWithDisplayPath() {
        BillList list = reopen(view);
        // The user may not read amount or the entry's qty.
        list.setFieldControlRules(cannotRead("amount", "qty"));

        // A filter on an unreadable field stops the bind, and the message names the field by its
        // display name in brackets.
        list.setFilter(new QFilter("amount", ">", 150));
        KDBizException e = assertThrows(KDBizException.class, () -> list.bindData(null));
        assertEquals("无【Amount】字段的查看权限，请更换查询条件进行过滤。", e.getMessage());

        list.setFilter(new QFilter("entryentity.qty", ">", 1));
        e = assertThrows(KDBizException.class, () -> list.bindData(null));
        // For an entry field, the display path joins the entry and field names: Lines.Qty.
        assertTrue(e.getMessage().contains("【Lines.Qty】"), e.getMessage());

        // A blank field name returns without throwing.
        list.checkFilterPermission(" "); // blank field: nothing to check
    }

    @Test
    void columnFilterAccumulatesPerFieldAndEmptyValueResetsIt() {
        BillList list = openList(view);
        list.getGridDataByFilter(List.of(cond("creator_name", "Bob")));
        list.getGridDataByFilter(List.of(cond("billno", "SO-003")));
        // Header filters add up per field: creator Bob and billno SO-003 together match nothing.
        assertEquals(0, data(view).get("datacount"));

        // Passing no values clears only the creator filter, so billno SO-003 alone remains.
        list.getGridDataByFilter(List.of(cond("creator_name")));
        assertEquals(List.of("SO-003"), billnos(view));

        list.getGridDataByFilter(List.of(cond("billno")));
        // Clearing billno too restores all six rows.
        assertEquals(6, data(view).get("datacount"));

        view.getCalls().clear();
        list.getGridDataByFilter(null);
        list.getGridDataByFilter(List.of());
        // Null and empty filter lists send nothing to the client.
        assertEquals(0, view.getCalls().size());
        // An unknown field throws with the fieldNotExist code.
        KDBizException e = assertThrows(KDBizException.class, () -> list.getGridDataByFilter(List.of(cond("nosuch", "x"))));
        assertEquals(BosErrorCode.fieldNotExist, e.getErrorCode());
    }

    @Test
    void sortOtherStyleClearsUnknownFieldThrowsEmptyColumnIgnored() {
        BillList list = openList(view);
        list.setRowSort("amount", 1);
        // Style 0 clears the amount sort, so the default id-descending order returns.
        list.setRowSort("amount", 0);
        assertEquals(List.of("SO-005", "SO-004", "SO-003"), billnos(view));

        KDBizException e = assertThrows(KDBizException.class, () -> list.setRowSort("nosuch", 1));
        // An unknown column key throws; the message carries the code text FIELDNOTEXISTS000016.
        assertTrue(e.getMessage().contains("FIELDNOTEXISTS000016"), e.getMessage());

        view.getCalls().clear();
        // An empty column key is ignored with no client call.
        list.setRowSort("", 1);
        assertEquals(0, view.getCalls().size());
    }

    @Test
    void pagePastEndIsRequeriedOnLastPage() {
        BillList list = openList(view);

        // Page 5 of a 2-page list is clamped to the last page, 2.
        list.setPageIndex(5);

        assertEquals(2, data(view).get("pageindex"));
        assertEquals(List.of("SO-002", "SO-002", "SO-001"), billnos(view));

        // With all rows gone the list has one empty page, so asking for page 2 returns page 1.
        ORM.clear(); // every row deleted: page 2 comes back as page 1
        reopen(view).setPageIndex(2);
        assertEquals(1, data(view).get("pageindex"));
        assertEquals(List.of(), billnos(view));
    }

    @Test
    void pageRowsAbove10000AreRefused() {
        BillList list = openList(view);
        view.getCalls().clear();

        // 10001 is over the limit of 10000: one error notification is sent, with no rebind.
        list.setPageRows(10001);

        assertEquals(1, view.getCalls().size());
        assertEquals("showErrorNotification", view.getCalls().get(0)[0]);
        list.next();
        // The next page still uses the old size of 3.
        assertEquals(3, data(view).get("pagerows"));
    }
}
