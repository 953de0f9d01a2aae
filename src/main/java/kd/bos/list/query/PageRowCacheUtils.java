package kd.bos.list.query;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Packaged page rows cached per page and control. The current page and control are kept per
 * thread: a list sets them before it queries, and the data provider reads and fills the cache
 * through {@link #getPageRowCache()}.
 */
public final class PageRowCacheUtils {

	/**
	 * Entries stay until clearPageRowcache removes them; nothing in this class evicts them.
	 */
	private static final Map<String, Map<Object, Object>> CACHE = new ConcurrentHashMap<>();
	/**
	 * Slot 0 holds the page id and slot 1 the control key.
	 */
	private static final ThreadLocal<String[]> CONTEXT = ThreadLocal.withInitial(() -> new String[2]);

	private PageRowCacheUtils() {
	}

	/** Starts a fresh context for the current thread. */
	public static void initTouch() {
		// Replaces the array instead of clearing it, so a reused thread drops the previous page
		// and control.
		CONTEXT.set(new String[2]);
	}

	public static void setPageId(String pageId) {
		CONTEXT.get()[0] = pageId;
	}

	public static void setControlKey(String controlKey) {
		CONTEXT.get()[1] = controlKey;
	}

	public static String getPageId() {
		return CONTEXT.get()[0];
	}

	public static String getControlKey() {
		return CONTEXT.get()[1];
	}

	/** The row cache of the current page and control. */
	public static Map<Object, Object> getPageRowCache() {
		// With neither part set, the key is "null|null", which every such caller shares.
		return CACHE.computeIfAbsent(cacheKey(getPageId(), getControlKey()), k -> new ConcurrentHashMap<>());
	}

	public static void clearPageRowcache(String pageId, String controlKey) {
		CACHE.remove(cacheKey(pageId, controlKey));
	}

	private static String cacheKey(String pageId, String controlKey) {
		return pageId + "|" + controlKey;
	}
}
