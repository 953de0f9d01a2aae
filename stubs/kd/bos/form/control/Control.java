// Stand-in for the host platform: base class of every page control, written from BillList's calls.
package kd.bos.form.control;

import java.util.HashMap;
import java.util.Map;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.BindingContext;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;

public class Control {
    protected IFormView view;
    protected String key;
    protected IClientViewProxy clientViewProxy;

    public Control() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
        this.clientViewProxy = view == null ? null : view.getService(IClientViewProxy.class);
    }

    protected IDataModel getModel() {
        return view.getModel();
    }

    public void bindData(BindingContext bctx) {
    }

    public void postBack(Object value) {
    }

    public Map<String, Object> createClientConfig() {
        Map<String, Object> config = new HashMap<>();
        config.put("id", key);
        return config;
    }
}
