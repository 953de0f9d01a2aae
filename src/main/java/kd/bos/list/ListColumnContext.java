package kd.bos.list;

import java.util.List;

/**
 * Runtime context handed to each column: fields the user may not see, and single-org mode.
 */
public class ListColumnContext {

	private final List<String> blackFields;
	private final boolean singleOrgMode;

	public ListColumnContext(List<String> blackFields, boolean isSingleOrgMode) {
		// The list is kept as passed, not copied, so later changes by the caller show through
		// getBlackFields.
		this.blackFields = blackFields;
		this.singleOrgMode = isSingleOrgMode;
	}

	public List<String> getBlackFields() {
		return blackFields;
	}

	public boolean isSingleOrgMode() {
		return singleOrgMode;
	}
}
