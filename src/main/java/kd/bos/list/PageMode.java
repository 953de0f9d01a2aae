package kd.bos.list;

/**
 * Paging mode of a list. Default pages normally and lets the client fetch the real count;
 * Simplest shows no total and flags the last page instead.
 */
public enum PageMode {
	/**
	 * ListShowParameter stores these as name(), so renaming a constant changes that string.
	 */
	Default, Simplest
}
