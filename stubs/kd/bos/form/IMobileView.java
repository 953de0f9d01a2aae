// Stand-in for the host platform: marker for a mobile page view, written from BillList's calls.
package kd.bos.form;

public interface IMobileView extends IFormView {
}
