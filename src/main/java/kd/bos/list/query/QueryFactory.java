package kd.bos.list.query;

/**
 * Global query settings of the list module.
 */
public final class QueryFactory {

	private QueryFactory() {
	}

	/** SQL-query mode for every list, switched on by the system property bos.list.sqlquery=true. */
	public static boolean isSqlQuery() {
		// Boolean.getBoolean reads the property on every call, and only "true" in any letter case
		// counts as true.
		return Boolean.getBoolean("bos.list.sqlquery");
	}
}
