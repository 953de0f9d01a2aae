package kd.bos.list;

/**
 * Parameters for opening a mobile list form.
 */
public class MobileListShowParameter extends ListShowParameter {
}
