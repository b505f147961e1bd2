/*
 * Holds one static, mutable command string shared process-wide; AdminHandler sets it.
 */
package cache.mb.thrack.org;

public class AdminCmdMap {

	public static String cmd = null;
}
