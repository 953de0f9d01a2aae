// Stand-in for the host platform: called with the page rows before they are packaged (it may edit them), written from BillList's calls.
package kd.bos.entity.list.events;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface BeforePackageDataListener {
    void beforePackageData(DynamicObjectCollection pageData);
}
