// Stand-in for the host platform: in-memory page view that records every client call, written from BillList's calls.
package kd.bos.form;

import java.util.List;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.service.IUserService;
import kd.bos.service.ServiceFactory;

public class FormView implements IFormView {
    private final FormShowParameter formShowParameter;
    private final IPageCache pageCache;
    private final ClientViewProxy clientViewProxy = new ClientViewProxy();
    private final IUserService userService = ServiceFactory.getService(IUserService.class);
    private final IDataModel model;

    public FormView(FormShowParameter formShowParameter) {
        this(formShowParameter, new PageCache());
    }

    /** A later request on the same page: pass the same show parameter and page cache. */
    public FormView(FormShowParameter formShowParameter, IPageCache pageCache) {
        this.formShowParameter = formShowParameter;
        this.pageCache = pageCache;
        this.model = new FormDataModel(userService);
    }

    /** Every client call and notification, {name, args...}, in order. */
    public List<Object[]> getCalls() {
        return clientViewProxy.getCalls();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getService(Class<T> type) {
        if (type == IPageCache.class) {
            return (T) pageCache;
        }
        if (type == IClientViewProxy.class) {
            return (T) clientViewProxy;
        }
        if (type == IUserService.class) {
            return (T) userService;
        }
        return null;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public void cacheFormShowParameter() {
        clientViewProxy.record("cacheFormShowParameter", formShowParameter);
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public void invokeOperation(String operationKey) {
        clientViewProxy.record("invokeOperation", operationKey);
    }

    @Override
    public void showTipNotification(String msg) {
        clientViewProxy.record("showTipNotification", msg);
    }

    @Override
    public void showErrorNotification(String msg) {
        clientViewProxy.record("showErrorNotification", msg);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        clientViewProxy.record("showForm", parameter);
    }
}
