// Stand-in for the host platform: where a basedata controller is invoked from, written from BillList's calls.
package kd.bos.form.field.events;

public enum BasedataControllerSourceEnum {
    LIST, F7
}
