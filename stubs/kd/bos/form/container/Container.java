// Stand-in for the host platform: a control holding child controls, written from BillList's calls.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import kd.bos.form.BindingContext;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class Container extends Control {
    private final List<Control> items = new ArrayList<>();

    public List<Control> getItems() {
        return items;
    }

    public void addItem(Control item) {
        items.add(item);
    }

    @Override
    public void setView(IFormView view) {
        super.setView(view);
        for (Control item : items) {
            item.setView(view);
        }
    }

    @Override
    public void bindData(BindingContext bctx) {
        for (Control item : items) {
            item.bindData(bctx);
        }
    }
}
