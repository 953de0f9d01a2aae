// Stand-in for the host platform: the page's server-side view, written from BillList's calls.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    <T> T getService(Class<T> type);

    FormShowParameter getFormShowParameter();

    void cacheFormShowParameter();

    String getPageId();

    IDataModel getModel();

    IPageCache getPageCache();

    void invokeOperation(String operationKey);

    void showTipNotification(String msg);

    void showErrorNotification(String msg);

    void showForm(FormShowParameter parameter);
}
