// Stand-in for the host platform: form show types, written from BillList's calls.
package kd.bos.form;

public enum ShowType {
    Modal
}
