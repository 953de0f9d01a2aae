/*
 * Drives one bill list end to end without a client. registerOrders puts a user type, an order type
 * and flat order rows into the metadata cache and ORM. openList builds the list from LIST_META,
 * gives it the view and a per-page context, and binds it. main then calls the list's client-facing
 * methods one at a time. After each call, print dumps the calls the view recorded and clears them,
 * so each block of output belongs to that step alone.
 */
package example;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UserProp;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormView;
import kd.bos.form.IPageCache;
import kd.bos.list.BillList;
import kd.bos.list.ControlContext;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.ORM;

/**
 * The host's part for one list page: it registers a document type with its rows, builds the page view
 * and the list control from design metadata as the form runtime does, then calls the control by name as
 * the client does and prints what the control sent back.
 */
public class ListPageExample {
    public static final String BILL = "demo_order";
    public static final String LIST_KEY = "billlistap";

    /** The list's design metadata, as the form designer stores it. */
    public static final String LIST_META = "{\"Type\":\"BillList\",\"Key\":\"" + LIST_KEY + "\",\"BillFormId\":\"" + BILL + "\",\"EntityId\":\""
            + BILL + "\",\"PageRow\":3,\"SummaryFieldId\":\"amount\",\"Items\":[{\"Type\":\"ListGridView\","
            + "\"Key\":\"gridview\",\"Items\":["
            + "{\"Type\":\"TemplateTextListColumn\",\"Key\":\"billno\",\"ListFieldKey\":\"billno\",\"Caption\":\"No.\"},"
            + "{\"Type\":\"DecimalListColumn\",\"Key\":\"amount\",\"ListFieldKey\":\"amount\",\"Caption\":\"Amount\",\"Summary\":1},"
            + "{\"Type\":\"TemplateTextListColumn\",\"Key\":\"creator_name\",\"ListFieldKey\":\"creator.name\",\"Caption\":\"Creator\"},"
            + "{\"Type\":\"DecimalListColumn\",\"Key\":\"entryentity_qty\",\"ListFieldKey\":\"entryentity.qty\",\"Caption\":\"Qty\"}]}]}";

    /** Registers the order type (text, decimal, user field and an entry with a quantity) and saves its rows. */
    public static void registerOrders() {
        ORM.clear();
        // The user type is built first because the order's creator property is constructed with
        // it; the creator values 11 and 12 below match these user ids.
        MainEntityType user = new MainEntityType("bos_user");
        user.setPrimaryKey(add(user, new LongProp("id"), "Id"));
        add(user, new TextProp("name"), "Name");
        add(user, new TextProp("useropenid"), "Open id");
        EntityMetadataCache.putDataEntityType(user);

        MainEntityType order = new MainEntityType(BILL);
        order.setDisplayName(new LocaleString("Order"));
        order.setPrimaryKey(add(order, new LongProp("id"), "Id"));
        add(order, new TextProp("billno"), "No.");
        add(order, new DecimalProp("amount", 2), "Amount");
        add(order, new UserProp("creator", user), "Creator");
        // The entry has its own primary key, so each flat row below carries both the order id and
        // an entryentity.id.
        EntryType entry = new EntryType("entryentity");
        entry.setDisplayName(new LocaleString("Lines"));
        entry.setPrimaryKey(add(entry, new LongProp("id"), "Line id"));
        add(entry, new QtyProp("qty", 3, null), "Qty");
        add(order, new EntryProp("entryentity", entry), "Lines");
        EntityMetadataCache.putDataEntityType(order);

        ORM.putRows("bos_user", Arrays.asList(
                row("id", 11L, "name", "Ann", "useropenid", "open-ann"),
                row("id", 12L, "name", "Bob", "useropenid", "")));
        List<Map<String, Object>> rows = new ArrayList<>();
        // Order 2 gets two lines and every other order gets one, so five orders give six maps with
        // entry ids i*10+line (11, 21, 22, 31, 41, 51). For i=3 the amount is 300.50. Even orders
        // get creator 12 and odd orders get 11.
        for (int i = 1; i <= 5; i++) {
            for (int line = 1; line <= (i == 2 ? 2 : 1); line++) {
                rows.add(row("id", (long) i, "billno", "SO-00" + i, "amount", new BigDecimal(i * 100 + ".50"),
                        "creator", 11L + (i % 2 == 0 ? 1 : 0), "entryentity.id", i * 10L + line,
                        "entryentity.qty", new BigDecimal(line + ".000")));
            }
        }
        ORM.putRows(BILL, rows);
    }

    /** The list's control context of each page, kept for the page as the runtime keeps it. */
    private static final Map<IPageCache, ControlContext> CONTEXTS = new WeakHashMap<>();

    /** Opens the list as the page does: the view, the control from its metadata, setView, bindData. */
    public static BillList openList(FormView view) {
        BillList list = reopen(view);
        list.bindData(null);
        return list;
    }

    /**
     * The same list in a later request on the same page: a new control over the kept page cache,
     * handed the page's control context as the runtime does.
     */
    public static BillList reopen(FormView view) {
        // Each call parses a new control from LIST_META. State from earlier requests reaches it
        // through the view's page cache and the context kept in CONTEXTS.
        BillList list = (BillList) ControlTypes.fromJsonString(LIST_META);
        list.setView(view);
        // The first control seen for a page cache stores its own context, and later controls on
        // that cache get the same object. In a WeakHashMap an entry lasts only while its page
        // cache is strongly reachable elsewhere.
        list.setContext(CONTEXTS.computeIfAbsent(view.getPageCache(), page -> list.getContext()));
        return list;
    }

    /**
     * A null cache uses the FormView constructor without one. Passing an existing cache, as main
     * does, lets a new view see what earlier steps left there.
     */
    public static FormView newView(IPageCache pageCache) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bos_list");
        parameter.setPageId("page-1");
        parameter.setMultiSelect(true);
        return pageCache == null ? new FormView(parameter) : new FormView(parameter, pageCache);
    }

    public static void main(String[] args) {
        registerOrders();
        FormView view = newView(null);
        BillList list = openList(view);
        print("open the list", view);

        list.next();
        print("next page", view);

        list.setRowSort("amount", 1);
        print("sort by amount, ascending", view);

        Map<String, List<Object>> condition = new HashMap<>();
        condition.put("FieldName", List.of("billno"));
        condition.put("Compare", List.of("equal"));
        condition.put("Value", List.of("SO-002"));
        list.getGridDataByFilter(List.of(condition));
        print("column filter billno = SO-002", view);

        // The same condition map is reused with an empty Value list; the step label calls this
        // resetting the filter.
        condition.put("Value", List.of());
        list.getGridDataByFilter(List.of(condition));
        print("reset the column filter", view);

        Map<String, Object> state = new HashMap<>();
        state.put("selRows", List.of(0, 1));
        state.put("focusRow", 0);
        list.postBack(state);
        // A second view and control built over the same page cache read the selection as a later
        // request would, so what they print came through the cache or the shared context.
        System.out.println("selected rows: " + reopen(newView(view.getPageCache())).getSelectedRows());

        list.entryRowClick(0);
        print("row click", view);

        list.removeSelectRow("2_21");
        print("remove 2_21 from the selected rows", view);

        list.selectAllRows();
        print("select all", view);

        list.clearSelection();
        print("clear the selection", view);

        list.getSumData();
        print("totals", view);

        list.getRealCount();
        print("real count", view);
    }

    private static void print(String step, FormView view) {
        System.out.println("== " + step);
        // Each recorded call is an Object array printed as one JSON line. Clearing the list
        // afterwards keeps the next step's output to its own calls.
        for (Object[] call : view.getCalls()) {
            System.out.println("  " + SerializationUtils.toJsonString(call));
        }
        view.getCalls().clear();
    }

    /**
     * Returning P rather than DynamicProperty lets callers pass the result straight to
     * setPrimaryKey.
     */
    private static <P extends DynamicProperty> P add(kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType type,
            P prop, String caption) {
        prop.setDisplayName(new LocaleString(caption));
        type.addProperty(prop);
        return prop;
    }

    /**
     * Arguments alternate key and value, and a repeated key keeps its last value. A non-String key
     * throws ClassCastException, and an odd count throws ArrayIndexOutOfBoundsException. For
     * example, row("id", 11L, "name", "Ann") gives {id=11, name=Ann}.
     */
    private static Map<String, Object> row(Object... keyValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        return row;
    }
}
