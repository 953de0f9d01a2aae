// Stand-in for the host platform: data-binding context, written from BillList's calls.
package kd.bos.form;

public class BindingContext {
}
