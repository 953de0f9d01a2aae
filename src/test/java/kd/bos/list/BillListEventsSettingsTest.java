/*
 * Each test opens the example order list on page 1 with a fresh view and clears the recorded
 * client calls, so the asserts see only what the test itself triggers. The `call` and `arg`
 * helpers read the last recorded call by its name. A later request is built as a new view over the
 * same page cache with a reopened control, so anything that must survive between requests has to
 * live in that cache or in stored user settings. Teardown undoes the client flag, privacy grants,
 * user 1's saved settings and the user id that tests change.
 */
package kd.bos.list;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import example.ListPageExample;
import kd.bos.context.RequestContext;
import kd.bos.data.ParameterHelper;
import kd.bos.dataentity.privacy.PrivacyCenterUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.container.Container;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.events.ChatEvent;
import kd.bos.list.events.ListHyperLinkClickEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.list.events.SetCellFieldValueEvent;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;

/** Row events, chat, per-user column settings, plain text, detail grid, views, mobile, frequent and analysis data. */
class BillListEventsSettingsTest {
    /**
     * User settings service; tearDown clears user 1's entry for the bill so column widths saved in
     * one test do not show up in another.
     */
    private static final IUserService SETTINGS = ServiceFactory.getService(IUserService.class);
    /**
     * Replaced by later(), so call() and arg() always read the calls of the most recent request's
     * view.
     */
    private FormView view;
    private BillList list;

    @BeforeEach
    void setUp() {
        ListPageExample.registerOrders();
        view = ListPageExample.newView(null);
        // Rows are newest first, so a bill added with a higher id lands on row 0.
        list = ListPageExample.openList(view); // page 1 shows bills 5, 4, 3 (rows 0..2)
        // Opening the list records binding calls; clearing them lets tests assert emptiness or
        // "last call" without noise.
        view.getCalls().clear();
    }

    @AfterEach
    void tearDown() {
        ParameterHelper.setNeedOpenYzjClient(false);
        PrivacyCenterUtils.clear();
        SETTINGS.setSetting(1L, ListPageExample.BILL, null);
        // Tests switch the user to check that settings are kept per user; later tests expect user
        // 1 again.
        RequestContext.get().setUserId("1");
    }

    /** The last client call named {@code name} (a proxy call or an invokeControlMethod method). */
    private Object[] call(String name) {
        // The whole list is scanned and each match overwrites the last, so the latest call wins;
        // null is returned when nothing matched, which asserts rely on.
        Object[] found = null;
        for (Object[] c : view.getCalls()) {
            // Index 0 holds a proxy call name and index 2 the method name of an
            // invokeControlMethod call; the length check keeps short records from throwing.
            if (name.equals(c[0]) || c.length > 2 && name.equals(c[2])) {
                found = c;
            }
        }
        return found;
    }

    private Object arg(String method) {
        // Takes the first argument from the argument array at index 3; throws NullPointerException
        // if no call of that name was recorded.
        return ((Object[]) call(method)[3])[0];
    }

    private void select(Object... rowKeys) {
        Map<String, Object> state = new HashMap<>();
        state.put("selRows", List.of(rowKeys));
        // Mirrors the client state: select(0, 2) posts selRows [0, 2] with focusRow 0, and an
        // empty selection posts focusRow -1.
        state.put("focusRow", rowKeys.length == 0 ? -1 : rowKeys[0]);
        list.postBack(state);
    }

    @Test
    void rowClickAndDoubleClickPassTheClickedSelectedRow() {
        List<ListRowClickEvent> clicks = new ArrayList<>();
        List<ListRowClickEvent> doubles = new ArrayList<>();
        ListRowClickListener listener = new ListRowClickListener() {
            public void listRowClick(ListRowClickEvent e) { clicks.add(e); }
            public void listRowDoubleClick(ListRowClickEvent e) { doubles.add(e); }
        };
        list.addListRowClickListener(listener);
        list.addListRowDoubleClickListener(listener);
        // Rows 0 and 2 hold bills 5 and 3, so the click on row 2 makes bill 3 current inside a
        // selection of [5, 3].
        select(0, 2);
        list.entryRowClick(2);
        assertEquals(2, clicks.get(0).getRow());
        assertEquals(3L, clicks.get(0).getCurrentListSelectedRow().getPrimaryKeyValue());
        assertArrayEquals(new Object[] { 5L, 3L }, clicks.get(0).getListSelectedRowCollection().getPrimaryKeyValues());
        Map<?, ?> info = (Map<?, ?>) arg("setSelectedDataInfo");
        assertEquals(2, info.get("billdatacount"));
        // The selected sum covers only the two selected bills, and the count shows 2.
        assertEquals("801.00", ((Map<?, ?>) ((List<?>) info.get("selectedSumData")).get(0)).get("value"));

        list.entryRowDoubleClick(0);
        assertEquals(5L, doubles.get(0).getCurrentListSelectedRow().getPrimaryKeyValue());
        BillList next = later(); // the double click on a scrolled row arrives in a later request
        next.addListRowDoubleClickListener(listener);
        // The later control has no rows loaded, so the client sends the row index and that row's
        // values: bill 4, entry 41, number, amount, creator and quantity.
        next.doubleClickRow(List.of(1), List.of(List.of("4", "41", "SO-004", "400.50", "Bob", "1.000")));
        assertEquals(1, doubles.get(1).getRow());
        assertEquals(4L, doubles.get(1).getCurrentListSelectedRow().getPrimaryKeyValue());
        // Read in yet another request, the selection still lists 5, 3 and then 4, so the
        // double-clicked row was appended to the kept selection.
        assertArrayEquals(new Object[] { 5L, 3L, 4L }, later().getSelectedRows().getPrimaryKeyValues());
    }

    @Test
    void hyperlinkClickReachesListenersAndCarriesTheRow() {
        List<ListHyperLinkClickEvent> got = new ArrayList<>();
        list.addListHyperLinkClickListener(got::add);
        list.mulHyperLinkClick("billno", 1, "billno");
        assertEquals(List.of("billno", 1), List.of(got.get(0).getColId(), got.get(0).getIndex()));
        ListSelectedRow row = ((BillListHyperLinkClickEvent) list.createHyperLinkClickEvent("billno", 1)).getCurrentRow();
        assertEquals(4L, row.getPrimaryKeyValue());
        // Index 9 lies past the three rows of the page, so no current row is found and null comes
        // back.
        assertNull(((BillListHyperLinkClickEvent) list.createHyperLinkClickEvent("billno", 9)).getCurrentRow());
    }

    private void clickUser(BillList target, int row) {
        Map<String, Object> state = new HashMap<>();
        state.put("selRows", List.of(row));
        state.put("focusRow", row);
        // Focusing the creator_name cell is what makes the click count as a click on a user field.
        state.put("focusField", "creator_name");
        target.postBack(state);
        target.entryRowClick(row);
    }

    @Test
    void clickOnTheCreatorStartsAChatWithItsOpenId() {
        // With the flag off no chat starts at all, as the next test's first click shows.
        ParameterHelper.setNeedOpenYzjClient(true);
        List<ChatEvent> chats = new ArrayList<>();
        BillList next = later(); // the click comes in a later request
        next.addChatListener(chats::add);
        clickUser(next, 0); // bill 5, created by Ann
        // The event carries the list field key with a dot, while the client cell key uses an
        // underscore.
        assertEquals("creator.name", chats.get(0).getFieldKey());
        assertEquals("chatToYZJ_PC", call("addAction")[1]);
        assertEquals(Map.of("oid", "open-ann"), call("addAction")[2]);
    }

    @Test
    void chatRulesFlagFieldCancelBlankOpenIdAndMissingUser() {
        // Four clicks follow that must each stay silent: flag off, a non-user field, a listener
        // cancel, and a user with no open id.
        clickUser(list, 0); // flag off
        ParameterHelper.setNeedOpenYzjClient(true);
        list.postBack(new HashMap<>(Map.of("focusField", "billno")));
        list.entryRowClick(0); // not a user field
        // Cancels only for bill 3, which is on row 2.
        list.addChatListener(e -> e.setCancel(e.getListSelectedRow().getPrimaryKeyValue().equals(3L)));
        clickUser(list, 2); // cancelled by the listener
        clickUser(list, 1); // Bob has no open id: silent
        assertNull(call("addAction"));
        assertNull(call("showTipNotification"));

        // Bill 6 is created by user 99, who has no user record, and reopening puts it on row 0.
        ORM.putRows(ListPageExample.BILL, List.of(Map.of("id", 6L, "billno", "SO-006", "amount", BigDecimal.ONE,
                "creator", 99L, "entryentity.id", 61L, "entryentity.qty", BigDecimal.ONE)));
        BillList reloaded = ListPageExample.openList(view);
        view.getCalls().clear();
        clickUser(reloaded, 0); // bill 6, user 99 does not exist
        // A missing user shows a tip, unlike a blank open id, which stays silent.
        assertEquals("用户数据不存在。", call("showTipNotification")[1]);
        assertNull(call("addAction"));
    }

    private static List<Map<String, Object>> clientCols(String... keyWidths) {
        List<Map<String, Object>> cols = new ArrayList<>();
        // Reads the arguments as key, width pairs, so clientCols("billno", "120") gives one
        // column; an odd count throws IndexOutOfBoundsException.
        for (int i = 0; i < keyWidths.length; i += 2) {
            cols.add(Map.of("k", keyWidths[i], "w", keyWidths[i + 1]));
        }
        return cols;
    }

    private static Map<String, Object> byKey(List<Map<String, Object>> cols, String listFieldKey) {
        // Matches on listFieldKey, the dotted form such as creator.name, not on the client's
        // column key; gives null when absent.
        return cols.stream().filter(c -> listFieldKey.equals(c.get("listFieldKey"))).findFirst().orElse(null);
    }

    /** The same page in a later request (a new control over the kept page cache); its calls are read next. */
    private BillList later() {
        // Only the page cache is carried over; the new view starts with no recorded calls.
        view = ListPageExample.newView(view.getPageCache());
        return ListPageExample.reopen(view);
    }

    /** A list built from other design metadata, in a later request on this page. */
    private BillList later(String meta) {
        BillList other = (BillList) ControlTypes.fromJsonString(meta);
        // The view field is left unchanged, so call() does not see the calls made by this control.
        other.setView(ListPageExample.newView(view.getPageCache()));
        return other;
    }

    @Test
    @SuppressWarnings("unchecked")
    void columnSettingsAreSavedPerUserAndReadBackLater() {
        // Columns come from the client with underscore keys, and the settings form receives them
        // with their widths.
        list.listFieldsControl(clientCols("billno", "120", "amount", "90", "creator_name", "80", "entryentity_qty", "70"));
        FormShowParameter form = (FormShowParameter) call("showForm")[1];
        assertEquals("ide_listfieldscontrol", form.getFormId());
        assertEquals("listFieldsControl", form.getCloseCallBack().getActionId());
        List<Map<String, Object>> shown = (List<Map<String, Object>>) form.getCustomParam("listColumns");
        assertEquals("120", byKey(shown, "billno").get("width"));
        // The summary field passed to the form is amount.
        assertEquals("amount", form.getCustomParam("SummaryFieldId"));

        BillList plugin = later(); // a plug-in's own column, put in the grid view with no parent view key
        plugin.addCreateListColumnsListener(e -> {
            TemplateTextListColumn openId = new TemplateTextListColumn();
            // The plug-in column is parented to the grid container and has no parent view key, yet
            // its width is still picked up below under its list field key.
            openId.setParent((Container) plugin.getItems().get(0));
            openId.setKey("creator_useropenid");
            openId.setListFieldKey("creator.useropenid");
            e.getListColumns().add(openId);
        });
        plugin.listFieldsControl(clientCols("billno", "120", "creator_useropenid", "50"));
        shown = (List<Map<String, Object>>) ((FormShowParameter) call("showForm")[1]).getCustomParam("listColumns");
        assertEquals("50", byKey(shown, "creator.useropenid").get("width"));

        // each later request is a new control over the same page, as the host does it
        later().postColsInfo(clientCols("billno", "120", "amount", "90", "creator_name", "80", "entryentity_qty", "70"));
        // After the widths are posted in one request, this request changes amount from 90 to 150,
        // and a third reads 150 back with the rest unchanged.
        later().postColWidth("amount", "150");
        List<Map<String, Object>> saved = later().getListFieldsControlColumns();
        assertEquals(List.of("120", "150", "80", "70"), Arrays.asList(byKey(saved, "billno").get("width"),
                byKey(saved, "amount").get("width"), byKey(saved, "creator.name").get("width"),
                byKey(saved, "entryentity.qty").get("width")));
        RequestContext.get().setUserId("2");
        // User 2 has saved nothing, so settings are keyed by user.
        assertTrue(later().getListFieldsControlColumns().isEmpty());
        RequestContext.get().setUserId("1");

        // a list with no bill form keeps its settings under its own columns key
        String meta = ListPageExample.LIST_META.replace("\"BillFormId\":\"" + ListPageExample.BILL + "\",", "");
        // Without a BillFormId the widths are kept under the list's own columns key, and still
        // read back as 60 and then the changed 40.
        later(meta).postColsInfo(clientCols("billno", "60", "amount", "90"));
        later(meta).postColWidth("amount", "40");
        saved = later(meta).getListFieldsControlColumns();
        assertEquals(List.of("60", "40"), Arrays.asList(byKey(saved, "billno").get("width"), byKey(saved, "amount").get("width")));
    }

    @Test
    void closedCallBackAppliesTheReturnedOptionAndRebinds() {
        Map<String, Object> back = new HashMap<>();
        back.put("listFieldControl", new ArrayList<>());
        back.put("userSummaryFields", List.of("amount"));
        // Only mergerow is set in the returned option; the asserts check that it reaches the
        // cached show parameter.
        back.put("listOption", Map.of("mergerow", true));
        select(0);
        // Moving to page 2 with a selection lets the assert prove the rebind goes back to page 1
        // and clears the selection.
        list.next();
        list.closedCallBack(new ClosedCallBackEvent(list, "listFieldsControl", back));
        ListShowParameter parameter = (ListShowParameter) call("cacheFormShowParameter")[1];
        assertTrue(parameter.getListUserOption().isMergeRow(null));
        assertEquals(1, ((Map<?, ?>) call("data")[3]).get("pageindex")); // rebound from page 1, selection cleared
        assertTrue(list.getSelectedRows().isEmpty());
        view.getCalls().clear();
        // An unknown action id leads to no client calls at all.
        list.closedCallBack(new ClosedCallBackEvent(list, "other", null));
        assertTrue(view.getCalls().isEmpty());
        // The stoprefreshlist action id still rebinds and sends data.
        list.closedCallBack(new ClosedCallBackEvent(list, "stoprefreshlist", null));
        assertNotNull(call("data"));
    }

    @Test
    void plainTextOfAMaskedFieldForOneRowAndForThePage() {
        PrivacyCenterUtils.addDesensitizeField(ListPageExample.BILL, "billno");
        // Masking billno needs a decrypt grant for user 1, or an error is shown, as the next test
        // checks.
        PrivacyCenterUtils.grantDecryptPermission(1L, ListPageExample.BILL, "billno");
        // One row is named by its index and its keys, bill id then entry id ("4", "41").
        list.getPlainText(1, "billno", List.of("4", "41"));
        assertEquals(List.of(Map.of("v", "SO-004", "r", 1, "k", "billno")), ((Map<?, ?>) arg("setPlainText")).get("fieldstates"));
        view.getCalls().clear();
        // Index -1 asks for the whole page; one setPlainText call is sent per row, and the last
        // one is row 2.
        list.getPlainText(-1, "billno", null);
        assertEquals(List.of("SO-005", "SO-004", "SO-003"), plainTexts());
        assertEquals(List.of(Map.of("v", "SO-003", "r", 2, "k", "billno")), ((Map<?, ?>) arg("setPlainText")).get("fieldstates"));

        // Bill 2 has two entry rows, so the page has one row per entry and SO-002 comes back
        // twice.
        list.next(); // page 2 holds 2_21, 2_22, 1_11
        later().getPlainText(-1, "billno", null);
        assertEquals(List.of("SO-002", "SO-002", "SO-001"), plainTexts());
    }

    /** The value of each setPlainText call sent, in order. */
    private List<Object> plainTexts() {
        List<Object> values = new ArrayList<>();
        for (Object[] c : view.getCalls()) {
            // Assumes every recorded call is a setPlainText with fieldstates; any other call would
            // fail the casts.
            Map<?, ?> data = (Map<?, ?>) ((Object[]) c[3])[0];
            values.add(((Map<?, ?>) ((List<?>) data.get("fieldstates")).get(0)).get("v"));
        }
        return values;
    }

    @Test
    void plainTextRulesPermissionBlankUnknownAndShortKeys() {
        PrivacyCenterUtils.addDesensitizeField(ListPageExample.BILL, "billno");
        list.getPlainText(1, "billno", List.of("4", "41"));
        // Without the grant an error is shown and no value is sent.
        assertNotNull(call("showErrorNotification"));
        assertNull(call("setPlainText"));
        view.getCalls().clear();
        PrivacyCenterUtils.grantDecryptPermission(1L, ListPageExample.BILL, "billno");
        list.getPlainText(1, "", List.of("4", "41"));
        list.getPlainText(1, "nosuch", List.of("4", "41"));
        // Each of the three calls below is dropped without any client call: blank field, unknown
        // field, or too few keys.
        list.getPlainText(1, "billno", List.of("4")); // fewer keys than the header + entry pk fields
        assertTrue(view.getCalls().isEmpty());
    }

    @Test
    void detailGridShowsTheEntryRowsOfOneBill() {
        // Bill 2 has two entry rows, and the second row's text shows quantity 2.000.
        list.getDetailGridData(2L);
        Map<?, ?> data = (Map<?, ?>) arg("setDetailGridData");
        assertEquals(2L, data.get("pkId"));
        List<?> rows = (List<?>) data.get("rows");
        assertEquals(2, rows.size());
        assertTrue(rows.get(1).toString().contains("2.000"), rows.toString());
    }

    @Test
    void detailGridOfAListWithoutEntryColumnsThrowsBillList3() {
        // Removes the innermost JSON object that has the entryentity_qty column, leaving header
        // columns only.
        String meta = ListPageExample.LIST_META.replaceAll(",\\{[^{}]*entryentity_qty[^{}]*\\}", "");
        BillList headerOnly = (BillList) ControlTypes.fromJsonString(meta);
        headerOnly.setView(ListPageExample.newView(null));
        // With no entry columns the detail grid throws a business exception rather than sending
        // rows.
        KDBizException e = assertThrows(KDBizException.class, () -> headerOnly.getDetailGridData(2L));
        assertTrue(e.getMessage().contains("没有配置单据体字段"), e.getMessage());
    }

    @Test
    void expandFiresListenersAndPushesCellValues() {
        List<Object> expanded = new ArrayList<>();
        list.addListExpandListener(e -> expanded.add(List.of(e.getPkId(), e.getRowIndex())));
        list.addSetCellFieldValueListener(a -> {
            a.getSetCellFieldValueEvents().add(new SetCellFieldValueEvent(list, "billno", a.getRowIndex(), "X"));
            // The blank field key " " is dropped, so only the billno value reaches the client.
            a.getSetCellFieldValueEvents().add(new SetCellFieldValueEvent(list, " ", a.getRowIndex(), "Y"));
        });
        list.expandClick(4L, 1);
        assertEquals(List.of(List.of(4L, 1)), expanded);
        // Exactly one call: the expand listener sends nothing, and the one cell event becomes one
        // setEntryFieldValue call.
        assertEquals(1, view.getCalls().size());
        assertArrayEquals(new Object[] { "setEntryFieldValue", "billlistap", "billno", 1, "X" }, call("setEntryFieldValue"));
    }

    @Test
    void activeViewRestoresTheSelectionAndDefaultViewIsSent() {
        List<String> views = new ArrayList<>();
        list.addActiveViewListener(e -> views.add(e.getViewKey()));
        select(1);
        // Switching views stores the key in the page cache under selectview and sends the kept
        // selection back to the client.
        list.activeView("card");
        assertEquals(List.of("card"), views);
        assertEquals("card", view.getPageCache().get("selectview"));
        assertArrayEquals(new int[] { 1 }, (int[]) arg("selectRows"));
        assertEquals(1, ((Map<?, ?>) arg("setSelectedDataInfo")).get("billdatacount"));

        // The default view is sent only when setListViewDefaultView is called.
        list.setDefaultView("card");
        list.setListViewDefaultView();
        assertEquals("card", arg("setListView"));
    }

    @Test
    void activeViewWithNothingSelectedClearsTheGridStateAndBlankDefaultViewIsSilent() {
        // An empty selection posts focusRow -1, and switching views then clears selRows from the
        // entry state.
        select();
        list.activeView("list");
        assertEquals(0, ((Map<?, ?>) arg("setSelectedDataInfo")).get("selectedRowsCount"));
        assertNull(list.getEntryState().get("selRows"));
        view.getCalls().clear();
        // A null view key and a blank default view both send nothing.
        list.activeView(null);
        list.setListViewDefaultView();
        assertTrue(view.getCalls().isEmpty());
    }

    @Test
    void mobilePullRefreshLongPressCardsAndRefreshes() {
        List<Object> refreshed = new ArrayList<>();
        // Starting on page 2 shows that a pull refresh rebinds from page 1.
        list.next();
        list.addMobileListPushDownRefreshistener(e -> refreshed.add(e.getSource()));
        view.getCalls().clear();
        list.refreshData();
        assertEquals(1, ((Map<?, ?>) call("data")[3]).get("pageindex"));
        assertEquals(List.of(list), refreshed);

        // The arguments are the row, the item key, visible and lock; the row goes first in the
        // call and the item map second.
        list.setLongPressItemProp(2, "delete", false, true);
        Object[] args = (Object[]) call("setCustomProperties")[3];
        assertEquals(2, args[0]);
        assertEquals(Map.of("longPressInvokeAction", List.of(Map.of("key", "delete", "visible", false, "lock", true))), args[1]);
        // The visible-only and lock-only setters put only their own flag in the item map.
        list.setLongPressItemVisible(0, "audit", true);
        assertEquals(Map.of("longPressInvokeAction", List.of(Map.of("key", "audit", "visible", true))), ((Object[]) call("setCustomProperties")[3])[1]);
        list.setLongPressItemLock(0, "submit", false);
        assertEquals(Map.of("longPressInvokeAction", List.of(Map.of("key", "submit", "lock", false))), ((Object[]) call("setCustomProperties")[3])[1]);
        list.cardOperations("5", "audit");
        list.itemClick("more", "submit");
        // The card operation's call comes just before the item click's invokeOperation call.
        assertEquals("audit", view.getCalls().get(view.getCalls().size() - 2)[1]);
        assertEquals("submit", call("invokeOperation")[1]);
        list.setCardScrollBarToTop();
        assertEquals(true, arg("setCardScrollBarToTop"));
        List<Map<String, Object>> rows = List.of(Map.of("id", 5));
        list.rowsRefresh(rows);
        assertEquals(rows, arg("cardRowsRefresh"));
    }

    @Test
    void blankKeysDoNothingForLongPressItemsAndCardOperations() {
        // Blank or null item keys send nothing for any of the long press setters or card
        // operations.
        list.setLongPressItemProp(0, " ", true, true);
        list.setLongPressItemVisible(0, "", true);
        list.setLongPressItemLock(0, null, true);
        list.cardOperations("5", " ");
        assertTrue(view.getCalls().isEmpty());
    }

    private BillList basedataList() {
        // Builds a basedata type bd_unit with id as primary key plus number and name, and
        // registers three rows for it.
        BasedataEntityType unit = new BasedataEntityType("bd_unit");
        LongProp id = new LongProp("id");
        unit.addProperty(id);
        unit.setPrimaryKey(id);
        unit.addProperty(new TextProp("number"));
        unit.addProperty(new TextProp("name"));
        EntityMetadataCache.putDataEntityType(unit);
        ORM.putRows("bd_unit", List.of(Map.of("id", 1L, "number", "PCS", "name", "Piece"),
                Map.of("id", 2L, "number", "KG", "name", "Kilogram"), Map.of("id", 3L, "number", "BOX", "name", "Box")));
        // Reopened over the current view, so its calls are read by call(); only the entity and
        // form ids are switched to bd_unit.
        BillList units = ListPageExample.reopen(view);
        units.setEntityId("bd_unit");
        units.setBillFormId("bd_unit");
        return units;
    }

    /** The client sends maps {id}; the declared element type is List, so they arrive unchecked. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static List<List<?>> asRequest(Map<?, ?>... items) {
        return (List) List.of(items);
    }

    @Test
    void frequentDataKeepsTheRequestOrderAndTheListFilters() {
        BillList units = basedataList();
        ((ListShowParameter) view.getFormShowParameter()).getListFilterParameter().getQFilters()
                .add(new QFilter("number", "!=", "KG"));
        // Ids are requested in the order 3, 2, 1, and the list filter number != KG is added just
        // before.
        units.getFeqData(asRequest(Map.of("id", "3"), Map.of("id", "2"), Map.of("id", "1")));
        // KG, id 2, is filtered out; the others keep the request order, and the last value is the
        // position in the request: 0 for id 3 and 2 for id 1.
        assertEquals(List.of(List.of("3", "BOX", "Box", 0), List.of("1", "PCS", "Piece", 2)), arg("setFrequentData"));
    }

    @Test
    void frequentDataIgnoresEmptyRequestsAndNonBasedataLists() {
        // An order list is not basedata, so nothing is sent; an empty request on a basedata list
        // sends nothing either.
        list.getFeqData(asRequest(Map.of("id", "1")));
        basedataList().getFeqData(List.of());
        assertTrue(view.getCalls().isEmpty());
    }

    @Test
    void qingDataPagesRowsAndCountsOnlyFromRowOne() {
        // Filters to creator 12; the assert message calls these Bob's rows.
        list.setFilterParameter(new FilterParameter(new ArrayList<>(List.of(new QFilter("creator", "=", 12L))), null));
        // Asks from row 1 with page size 2, which gives two rows starting at SO-004, plus a total
        // count of 3.
        Map<String, Object> first = later().getQingData(1, 2); // the analysis view asks in later requests
        assertEquals(2, ((List<?>) first.get("rows")).size());
        assertEquals(3, first.get("dataCount"), "Bob's 3 rows");
        assertTrue(((List<?>) first.get("rows")).get(0).toString().contains("SO-004"), first.toString());
        // Starting at row 3 gives SO-002 first, and the count is left out because it is only added
        // when the start row is 1.
        Map<String, Object> next = later().getQingData(3, 2);
        assertTrue(((List<?>) next.get("rows")).get(0).toString().contains("SO-002"), next.toString());
        assertFalse(next.containsKey("dataCount"));
    }
}
