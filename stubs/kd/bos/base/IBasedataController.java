// Stand-in for the host platform: a basedata controller plug-in that adds core filters, written from BillList's calls.
package kd.bos.base;

import kd.bos.form.field.events.BaseDataCustomControllerEvent;

public interface IBasedataController {
    void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event);
}
