/*
 * Shared limits: the auth key length in bytes and two timeouts in milliseconds.
 */
package common.mb.thrack.org;

public class Constants {
	public static final int LOGIN_KEY_LENGTH = 16;
	public static final long CLIENT_TIMEOUT = 2 * 60 * 1000L;
	public static final long CLIENT_CACHE_TIMEOUT = 1 * 60 * 60 * 1000L;
}
