// Stand-in for the host platform: event collecting basedata core-control filters, written from BillList's calls.
package kd.bos.form.field.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

public class BaseDataCustomControllerEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private final FormShowParameter showParameter;
    private final BasedataControllerSourceEnum sourceEnum;
    private final List<QFilter> qfilters = new ArrayList<>();

    public BaseDataCustomControllerEvent(Object source, FormShowParameter showParameter,
            BasedataControllerSourceEnum sourceEnum) {
        super(source);
        this.showParameter = showParameter;
        this.sourceEnum = sourceEnum;
    }

    public FormShowParameter getShowParameter() {
        return showParameter;
    }

    public BasedataControllerSourceEnum getSourceEnum() {
        return sourceEnum;
    }

    public List<QFilter> getQfilters() {
        return qfilters;
    }
}
