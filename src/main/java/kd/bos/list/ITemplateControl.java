package kd.bos.list;

/**
 * Marks a control whose content is laid out by a template of child controls (grid views and
 * columns).
 */
public interface ITemplateControl {
}
