/*
 * Checks counting, totals and selection in BillList over the same six sample rows, with page 1
 * being 5_51, 4_41 and 3_31 at three rows a page. Each test opens the list with its calls cleared,
 * then often posts a client grid state and moves to a later request through later(). later()
 * replaces the view field, so args(), data() and map() read the new request's calls, while saved()
 * peeks at what the page cache holds for the next request without touching that field. reset()
 * undoes the system property, permission rules and bill parameter a test may change.
 */
package kd.bos.list;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.ListPageExample;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.param.BillParam;
import kd.bos.entity.param.OverallParam;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormView;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.orm.ORM;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionServiceImpl;

/** Counts, totals and the selection through BillList as ListPageExample joins it. */
class BillListCountSelectionTest {
    /** Row 2_21 (row key 3, on page 2) as the client sends it. */
    private static final List<Object> ROW3 = List.of("2", "21", "SO-002", "200.50", "Bob", "1.000");
    /**
     * Replaced by later(); the helpers read the calls of whichever view is current.
     */
    private FormView view;
    private BillList list;

    @BeforeEach
    void open() {
        ListPageExample.registerOrders();
        view = ListPageExample.newView(null);
        list = ListPageExample.openList(view); // page 1 (id desc): 5_51, 4_41, 3_31
        // Cleared so each test sees only the calls its own steps make.
        view.getCalls().clear();
    }

    @AfterEach
    void reset() {
        // hideCount, field rules and the max-return parameter are each set by single tests and
        // must not reach the others.
        System.clearProperty("billList.hideCount");
        PermissionServiceImpl.clear();
        // Puts back a BillParam with a null overall parameter, undoing the cap of 3 that the
        // max-return test sets.
        ParameterHelper.putBillParam(ListPageExample.BILL, new BillParam(null));
    }

    /** The same page in a later request (a new control over the kept page cache). */
    private BillList later() {
        // Reassigns view, so later assertions look at this request's calls and not at the first
        // one's.
        view = ListPageExample.newView(view.getPageCache());
        return ListPageExample.reopen(view);
    }

    /** The selection as the next request on this page reads it. */
    private List<String> saved() {
        // Uses a throwaway view so the view field and its calls stay as they are.
        return keys(ListPageExample.reopen(ListPageExample.newView(view.getPageCache())).getSelectedRows());
    }

    /** The client posts back its grid state: the selected row keys (and more key/value pairs). */
    private static Map<String, Object> state(List<Integer> selRows, Object... more) {
        Map<String, Object> s = new HashMap<>();
        s.put("selRows", selRows);
        // more is read in key, value pairs, e.g. ("focusRow", 1); an odd count throws on more[i +
        // 1].
        for (int i = 0; i < more.length; i += 2) {
            s.put((String) more[i], more[i + 1]);
        }
        return s;
    }

    /** The args of the last client call to method, or null when there is none. */
    private Object[] args(String method) {
        Object[] found = null;
        for (Object[] c : view.getCalls()) {
            // Matches only calls whose third element names the method and whose fourth is an
            // argument array; the last match wins.
            if (c.length > 3 && method.equals(c[2]) && c[3] instanceof Object[]) {
                found = (Object[]) c[3];
            }
        }
        return found;
    }

    /** The data of the last page sent. */
    private Map<?, ?> data() {
        Map<?, ?> found = null;
        for (Object[] c : view.getCalls()) {
            // The last setEntryProperty call of page data; null if no page was sent.
            if ("setEntryProperty".equals(c[0]) && "data".equals(c[2])) {
                found = (Map<?, ?>) c[3];
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> map(String method) {
        // Takes the first argument as a map; throws if the method was never called.
        return (Map<String, Object>) args(method)[0];
    }

    private static List<String> keys(List<ListSelectedRow> rows) {
        // Relies on each selected row printing as id_entryId, e.g. 5_51.
        return rows.stream().map(Object::toString).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private static List<Object> billNos(Object rows) {
        // Index 2 of each sent row is the bill number, as in ROW3.
        return ((List<List<Object>>) rows).stream().map(r -> r.get(2)).collect(Collectors.toList());
    }

    private static List<String> rowKeys(QueryResult result) {
        List<String> out = new ArrayList<>();
        for (DynamicObject row : result.getCollection()) {
            // Builds the same id_entryId form as keys() from the queried row's id and
            // entryentity.id.
            out.add(row.get("id") + "_" + row.get("entryentity.id"));
        }
        return out;
    }

    private static ListSelectedRowCollection pks(Object... pks) {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            // Rows keyed by bill pk only, with no entry id.
            rows.add(new ListSelectedRow(pk));
        }
        return rows;
    }

    private static FieldControlRules cannotRead(String... fields) {
        FieldControlRule rule = new FieldControlRule();
        rule.getCanNotReadFields().addAll(List.of(fields));
        FieldControlRules rules = new FieldControlRules();
        rules.getFieldControlRuleDtos().add(new FieldControlRuleDto(rule));
        return rules;
    }

    @Test
    void scrollLoadSendsTheRowWindowAndKeepsTheSelection() {
        // Rows 0 and 1 are selected before the scroll starts.
        list.postBack(state(List.of(0, 1)));
        list.setScrollLoad(true);
        // Scroll loading runs here over a 10000-row page.
        list.getEntryState().setPageRows(10000);
        List<Integer> scrolled = new ArrayList<>();
        list.addScrollListListener(e -> scrolled.add(e.getStart()));
        view.getCalls().clear();

        list.getRowData(3, 3);

        assertEquals(List.of(3), scrolled);
        // The row window goes out as the last call, a preInvokeControlMethod whose argument array
        // holds the data map.
        Object[] rowData = view.getCalls().get(view.getCalls().size() - 1);
        assertEquals("preInvokeControlMethod", rowData[0]);
        @SuppressWarnings("unchecked")
        Map<String, Object> data = (Map<String, Object>) ((Object[]) rowData[3])[0];
        assertEquals(3, data.get("startIndex"));
        assertEquals(List.of("SO-002", "SO-002", "SO-001"), billNos(data.get("rows")));
        // the rows selected before the scroll stay selected; after a scroll the focus is -1
        assertArrayEquals(new int[] {0, 1}, (int[]) args("selectRows")[0]);
        assertEquals(-1, args("selectRows")[1]);

        view.getCalls().clear();
        list.getRowData(10000, 3);
        assertTrue(view.getCalls().isEmpty(), "a start of 10000 or more is dropped");
        // The listener list still holds only the first start, 3.
        assertEquals(List.of(3), scrolled);
    }

    @Test
    void realCountExceedCheckAndCountTips() {
        // A real count of 6 at 3 rows a page gives pagecount 2.
        list.getRealCount();
        assertEquals(Map.of("pagecount", 2, "datacount", 6), map("setListRealPageCount"));

        view.getCalls().clear();
        // The exceed check resends the real count and reports false, since 6 is within the limit.
        list.queryExceedMaxCount();
        assertEquals(Map.of("pagecount", 2, "datacount", 6), map("setListRealPageCount"));
        assertEquals(Map.of("isExceedMaxCount", false), map("setExceedMaxCount"));

        // With 3 shown against 6 real rows, the tip is shown with the real count.
        list.getRowCountOutRangeInfo(3);
        assertEquals(true, map("showRealCountTips").get("isShow"));
        assertEquals("符合条件的数据共计6条。", map("showRealCountTips").get("tips").toString());
        // When the shown count equals the real count, the tip is hidden.
        list.getRowCountOutRangeInfo(6);
        assertEquals(Map.of("isShow", false), map("showRealCountTips"));
    }

    @Test
    void overTheMaxReturnDataThePageCountIsCappedAndTheCheckReportsExceeded() {
        // Caps the data the bill may return at 3 rows; later() rebuilds the control so it reads
        // the new parameter.
        ParameterHelper.putBillParam(ListPageExample.BILL, new BillParam(new OverallParam(3)));
        list = later();

        list.getRealCount();
        // datacount stays 6, but pages are counted from the cap: 3 / 3 = 1.
        assertEquals(Map.of("pagecount", 1, "datacount", 6), map("setListRealPageCount"));

        view.getCalls().clear();
        list.queryExceedMaxCount();
        // Once the cap is exceeded, only the exceed flag is sent.
        assertNull(args("setListRealPageCount"));
        assertEquals(Map.of("isExceedMaxCount", true), map("setExceedMaxCount"));
    }

    @Test
    void hideCountPropertySkipsTheQueryAndReportsTheMaxAsNotExceeded() {
        System.setProperty("billList.hideCount", "true");
        // With counting hidden no count query runs; 100000 rows at 3 a page gives ceil(100000 / 3)
        // = 33334 pages.
        list.queryExceedMaxCount();
        assertEquals(Map.of("pagecount", 33334, "datacount", 100000), map("setListRealPageCount"));
        assertEquals(Map.of("isExceedMaxCount", false), map("setExceedMaxCount"));
    }

    @Test
    void cancellingListenersSupplyTheCountsAndTheNextPageShowsThem() {
        // Each listener cancels the model's own query and supplies its own value.
        list.addQueryRealCountListener(e -> {
            e.setCancel(true);
            e.setRealcount(42);
        });
        list.addQueryBillDataCountListener(e -> {
            e.setCancel(true);
            e.setBillDataCount(9);
        });
        list.addQueryExceedMaxCountListener(e -> {
            e.setCancel(true);
            e.setExceedMaxCount(true);
        });

        list.queryExceedMaxCount();
        // The cancelled exceed check sends only the listener's flag, with no real page count.
        assertEquals(1, view.getCalls().size());
        assertEquals(Map.of("isExceedMaxCount", true), map("setExceedMaxCount"));
        list.getRealCount();
        // 42 rows at 3 a page make 14 pages.
        assertEquals(Map.of("pagecount", 14, "datacount", 42), map("setListRealPageCount"));
        list.getBillDataCount();
        assertEquals(9, args("setBillDataCount")[0]);
        assertEquals(9, list.queryBillDataCount());

        // The next page's data reuses the listener counts 42 and 9 instead of the model's 6 and 5.
        list.next();
        assertEquals(42, data().get("datacount"));
        assertEquals(9, data().get("billdatacount"));
    }

    @Test
    void billCountCountsDistinctBillsNotRows() {
        // Five distinct bills, although bill 2's two lines make six rows.
        list.getBillDataCount();
        assertEquals(5, args("setBillDataCount")[0]);
        assertEquals(5, list.queryBillDataCount());
    }

    @Test
    void grandTotalsAreComputedOnceAndSelectedRowTotalsFollowTheSelection() {
        list.getSumData();
        // 1502.50 is the five bill amounts, 500.50 + 400.50 + 300.50 + 200.50 + 100.50; bill 2
        // counts once though it has two rows.
        assertEquals(Map.of("amount", "1502.50"), map("setFloatButtomData"));
        addBill();
        // A requery would have read 1503.50 with the added bill.
        list.getSumData();
        assertEquals(Map.of("amount", "1502.50"), map("setFloatButtomData"), "cached until the next full bind");

        list.postBack(state(List.of(0, 1)));
        list = later();
        // Clicking row 0 in the later request sends the sum over the posted selection: 500.50 +
        // 400.50 = 901.00.
        list.entryRowClick(0);
        assertEquals(List.of(Map.of("key", "amount", "value", "901.00", "name", "Amount", "seq", 1)),
                map("setSelectedDataInfo").get("selectedSumData"));
    }

    private static void addBill() {
        // Bill 6 gets only header fields and no entry line.
        Map<String, Object> row = new HashMap<>();
        row.put("id", 6L);
        row.put("billno", "SO-006");
        row.put("amount", new BigDecimal("1.00"));
        ORM.putRows(ListPageExample.BILL, List.of(row));
    }

    @Test
    void quantityGrandTotalDropsTrailingZeros() {
        // Element 1 of the results is the quantity total, 7.000 over the six lines; once
        // requested, it also joins the floating totals.
        assertEquals("7.000", list.querySummaryResults("entryentity.qty").get(1).toString());
        list.getSumData();
        // The same 7.000 is sent as 7, with the trailing zeros dropped.
        assertEquals(Map.of("amount", "1502.50", "entryentity.qty", "7"), map("setFloatButtomData"));
    }

    @Test
    void aRequestedFieldWithoutAColumnIsSummedToo() {
        BillList noAmount = (BillList) ControlTypes.fromJsonString(
                ListPageExample.LIST_META.replaceAll(",\\{[^{}]*\"Key\":\"amount\"[^{}]*\\}", ""));
        // Shares the page cache of the open list.
        noAmount.setView(ListPageExample.newView(view.getPageCache()));
        assertEquals(List.of("amount=1502.50"), noAmount.querySummaryResults("amount").stream()
                .map(r -> r.getFieldName() + "=" + r).collect(Collectors.toList()));
    }

    @Test
    void entryQuantityAsUserSummaryFieldIsSummedForTheSelectedRows() {
        list.postBack(state(List.of(0, 1)));
        list = later();
        // User summary fields choose which totals the selected rows get, numbered by seq in list
        // order.
        list.setUserSummaryFields(List.of("amount", "entryentity.qty"));
        list.entryRowClick(0);
        // Rows 5_51 and 4_41 give amount 901.00 and quantity 1 + 1 = 2.
        assertEquals(List.of(Map.of("key", "amount", "value", "901.00", "name", "Amount", "seq", 1),
                Map.of("key", "entryentity.qty", "value", "2", "name", "Qty", "seq", 2)),
                map("setSelectedDataInfo").get("selectedSumData"));
    }

    @Test
    void fieldsTheUserMayNotReadShowStarsInTotals() {
        // an entry field is named by its own key in the rules, as the column filters check it
        PermissionServiceImpl.putFieldControlRules(1L, ListPageExample.BILL, cannotRead("amount", "qty"));
        // Requests the quantity total so it appears beside amount below.
        list.querySummaryResults("entryentity.qty");
        list.getSumData();
        // Both totals are masked because the user may not read amount or qty.
        assertEquals(Map.of("amount", "******", "entryentity.qty", "******"), map("setFloatButtomData"));

        list.postBack(state(List.of(0)));
        list = later();
        list.setUserSummaryFields(List.of("amount", "entryentity.qty"));
        list.entryRowClick(0);
        // The selected-row totals are masked the same way.
        assertEquals(List.of(Map.of("key", "amount", "value", "******", "name", "Amount", "seq", 1),
                Map.of("key", "entryentity.qty", "value", "******", "name", "Qty", "seq", 2)),
                map("setSelectedDataInfo").get("selectedSumData"));
    }

    @Test
    void postBackSelectionIsReadAndRestoredInALaterRequest() {
        // Selects rows 0 and 1 and focuses row 1.
        list.postBack(state(List.of(0, 1), "focusRow", 1));

        list = later();
        assertEquals(List.of("5_51", "4_41"), keys(list.getSelectedRows()));
        assertEquals("4_41", list.getCurrentSelectedRowInfo().toString());
        // The focused row's bill pk, 4, is also read back.
        assertEquals(4L, list.getFocusRowPkId());

        // Restoring over the current page reselects indices 0 and 1 only.
        list.restoreSelection(list.getCurrentListAllRowCollection());
        assertArrayEquals(new int[] {0, 1}, (int[]) args("selectRows")[0]);
        assertEquals(List.of("5_51", "4_41"), keys(list.getSelectedRows()), "3_31 was not selected");
    }

    @Test
    void otherPagesRowsAreKeptOnlyInKeepPageDataModeAndFocusFallsBackToTheFocusedRow() {
        // Row 0 is selected while row 2 is focused.
        list.postBack(state(List.of(0), "focusRow", 2));
        assertEquals(3L, list.getFocusRowPkId(), "the focused row need not be selected");

        list = later();
        list.next();
        // Without keepPageData, moving to page 2 drops page 1's selection.
        assertEquals(List.of(), keys(list.getSelectedRows()));

        list.previous();
        // Back on page 1, row 0 is posted again with keepPageData on.
        list.postBack(state(List.of(0), "keepPageData", true));
        list = later();
        list.next();
        list.postBack(state(List.of(3), "keepPageData", true));
        // Page 1's 5_51 is kept, and row key 3 on page 2 adds 2_21.
        assertEquals(List.of("5_51", "2_21"), keys(list.getSelectedRows()));
    }

    @Test
    void clearSelectionEmptiesTheSelectionForThisAndTheNextRequest() {
        // Select-all and two posted rows are both in place before the clear.
        list.selectAllRows();
        list.postBack(state(List.of(0, 1)));
        List<Object> cleared = new ArrayList<>();
        list.addClearSelectionListener(cleared::add);

        list.clearSelection();
        assertNotNull(args("clearEntryState"), "select-all is turned off on the client");
        assertEquals(List.of(), keys(list.getSelectedRows()));
        // The clear-selection listener fires once.
        assertEquals(1, cleared.size());
        assertEquals(List.of(), saved());
    }

    @Test
    void setClearSelectionMakesTheNextFullBindGoToPage1AndClear() {
        list.next();
        // Row key 3, which is 2_21, is selected on page 2.
        list.postBack(state(List.of(3)));
        list.setClearSelection(true);
        view.getCalls().clear();
        list.bindData(null);
        // The full bind returns to page 1 and leaves nothing selected.
        assertEquals(1, data().get("pageindex"));
        assertEquals(List.of(), keys(list.getSelectedRows()));
    }

    @Test
    void selectAllSelectsEveryRowAndReportsCountsWithoutSums() {
        // Lookup mode, in which select-all also raises a row click.
        list.getContext().setLookup(true);
        List<Object> events = new ArrayList<>();
        List<Integer> clicks = new ArrayList<>();
        list.addListRowSelectAllListeners(events::add);
        list.addListRowClickListener(new ListRowClickListener() {
            @Override
            public void listRowClick(ListRowClickEvent evt) {
                clicks.add(evt.getRow());
            }
        });

        list.selectAllRows();
        assertEquals(1, events.size());
        assertEquals(List.of(-1), clicks, "lookup fires a row click for row -1");
        // The info holds just the bill count 5 and the row count 6, with no summed values.
        assertEquals(Map.of("billdatacount", 5, "selectedRowsCount", 6), map("setSelectedDataInfo"));
        // Every row is kept for the next request, in list order.
        assertEquals(List.of("5_51", "4_41", "3_31", "2_21", "2_22", "1_11"), saved());

        list.restoreSelection(list.getCurrentListAllRowCollection());
        assertNotNull(args("clearEntryState"), "restoring outside keep-page-data drops select-all");
    }

    @Test
    void selectAllOnALaterPageKeysRowsByLineAndClicksTheFocusedRow() {
        list.setPageRows(4);
        list.next(); // page 2: 2_22 (line 4), 1_11 (line 5)
        list = later();
        list.getContext().setLookup(true);
        List<ListRowClickEvent> clicks = new ArrayList<>();
        list.addListRowClickListener(new ListRowClickListener() {
            @Override
            public void listRowClick(ListRowClickEvent evt) {
                clicks.add(evt);
            }
        });
        // No rows are selected, and the focused line is 5, the last row.
        list.postBack(state(List.of(), "focusRow", 5));

        list.selectAllRows();
        // The click event carries the focused row.
        assertEquals("1_11", clicks.get(0).getCurrentListSelectedRow().toString());
        list = later();
        list.removeSelectRow("2_22");
        assertArrayEquals(new int[] {4}, (int[]) args("deselectRows")[0]);
    }

    @Test
    void selectOrClearAWholePageOnlyWith10000RowPages() {
        // With 3-row pages, both calls do nothing.
        list.selectPageAllRows();
        list.clearPageSelection();
        assertTrue(view.getCalls().isEmpty());

        list.getEntryState().setPageRows(10000);
        list.selectPageAllRows();
        // At 10000 rows a page the whole list is one page, so all six rows are selected.
        assertEquals(6, map("setSelectedDataInfo").get("selectedRowsCount"));
        assertEquals(6, saved().size());

        // An empty selection is posted before the page is cleared.
        list.postBack(state(List.of()));
        list.clearPageSelection();
        assertEquals(0, map("setSelectedDataInfo").get("selectedRowsCount"));
        assertEquals(List.of(), saved());
    }

    @Test
    void addAndRemoveSingleRowsInALaterRequest() {
        list.next(); // page 2: 2_21 (key 3), 2_22, 1_11
        list = later();
        List<ListRowClickEvent> clicks = new ArrayList<>();
        list.addListRowClickListener(new ListRowClickListener() {
            @Override
            public void listRowClick(ListRowClickEvent evt) {
                clicks.add(evt);
            }
        });

        // The selection info then counts one row and sums its amount, 200.50, and a row click
        // fires for row 3.
        list.addRowSelection(List.of(3), List.of(ROW3));
        assertEquals(List.of("2_21"), saved());
        assertEquals(1, map("setSelectedDataInfo").get("selectedRowsCount"));
        assertEquals(List.of(Map.of("key", "amount", "value", "200.50", "name", "Amount", "seq", 1)),
                map("setSelectedDataInfo").get("selectedSumData"));
        assertEquals(3, clicks.get(0).getRow());
        assertEquals("2_21", clicks.get(0).getCurrentListSelectedRow().toString());

        // Clearing the same row empties the kept selection.
        list.clearRowSelection(List.of(3), List.of(ROW3));
        assertEquals(List.of(), saved());
        assertEquals(0, map("setSelectedDataInfo").get("selectedRowsCount"));
    }

    @Test
    void addRowSelectionNeedsRowKeys() {
        list = later();
        // Empty key and row lists throw, and nothing is selected afterwards.
        assertThrows(IndexOutOfBoundsException.class, () -> list.addRowSelection(List.of(), List.of()));
        assertEquals(List.of(), keys(list.getSelectedRows()));
    }

    @Test
    void selectedRowsListRemovesSortsAndRestores() {
        // Rows 0 to 2, all of page 1, are posted as selected.
        list.postBack(state(List.of(0, 1, 2)));
        list = later();

        // Removing 4_41 deselects its line, 1.
        list.removeSelectRow("4_41");
        assertArrayEquals(new int[] {1}, (int[]) args("deselectRows")[0]);
        assertEquals(List.of("5_51", "3_31"), saved());

        // The sort follows the given key order and is saved.
        assertEquals(List.of("3_31", "5_51"), keys(list.sortListSelectedRowsByKeys(List.of("3_31", "5_51"))));
        List<String> afterSort = saved();
        // After restoring 3_31, the client gets index 0 selected and the selection holds only
        // 5_51.
        list.restoreSelection("3_31");
        assertArrayEquals(new int[] {0}, (int[]) args("selectRows")[0]);
        assertEquals(List.of("5_51"), keys(list.getSelectedRows()));
        List<String> afterRestore = saved();

        view.getCalls().clear();
        list.removeSelectRow(" ");
        assertTrue(view.getCalls().isEmpty(), "a blank row id does nothing");
        assertAll("kept for the next request",
                () -> assertEquals(List.of("3_31", "5_51"), afterSort),
                () -> assertEquals(List.of("5_51"), afterRestore));
    }

    @Test
    void rowsPreselectedByTheCallerAreSelectedOnBind() {
        list = later();
        list.getContext().setLookup(true);
        // Bill pk 3 and the condition billno SO-002 preselect rows before the bind.
        list.putSelectedRows(pks(3L));
        list.setSelectedRowCondition(new SelectedRowCondition("billno", List.of("SO-002")));
        view.getCalls().clear();
        list.bindData(null);

        // Of the preselected rows only 3_31 is on page 1, at index 2.
        assertArrayEquals(new int[] {2}, (int[]) args("selectRows")[0], "3_31 is on the page");
        // Two bills and three rows: 3_31 plus SO-002's two lines.
        assertEquals(2, map("setSelectedDataInfo").get("billdatacount"));
        assertEquals(3, map("setSelectedDataInfo").get("selectedRowsCount"));
        assertEquals(List.of("3_31", "2_21", "2_22"), keys(list.getSelectedRows()), "bill 2 is queried");
    }

    @Test
    @SuppressWarnings("deprecation")
    void queriesTheSelectedRowsAndBatches() {
        Map<String, List<Object>> filter = new HashMap<>();
        filter.put("FieldName", List.of("billno"));
        filter.put("Compare", List.of("equal"));
        filter.put("Value", List.of("SO-002"));
        // The column filter billno SO-002 limits the grid to bill 2's two lines.
        list.getGridDataByFilter(List.of(filter));
        // Bill 5 comes back even though its billno is SO-005.
        assertEquals(List.of("5_51", "2_21", "2_22"), rowKeys(list.queryDataBySelectedRows(pks(5L, 2L))),
                "only the order of the list filter applies");
        // queryBatchData(0, 5) stays within the filter and returns just bill 2's lines.
        assertEquals(List.of("2_21", "2_22"), rowKeys(list.queryBatchData(0, 5)));

        // An empty value list clears the billno filter.
        filter.put("Value", List.of());
        list.getGridDataByFilter(List.of(filter));
        // Start 1 and two rows of the full list give 4_41 and 3_31.
        assertEquals(List.of("4_41", "3_31"), rowKeys(list.queryBatchData(false, 1, 2)));
        // All six rows.
        assertEquals(6, list.queryAllData().getCollection().size());

        list.postBack(state(List.of(1)));
        // Posted row 1 is 4_41.
        assertEquals(List.of("4_41"), rowKeys(list.getSelectedGridDatas(new ArrayList<>())));
    }
}
