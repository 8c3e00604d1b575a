package callbacks

/**
 * Answer of an HTTP request: body, error, and whether the body came from the cache.
 * An interface (not a typealias) so that Java classes can implement it.
 */
interface ResponseCallback : (String?, Exception?, Boolean) -> Unit
