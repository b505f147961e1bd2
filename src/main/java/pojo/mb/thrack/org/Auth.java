/*
 * Carries one key string, set in the constructor and only read afterwards.
 */
package pojo.mb.thrack.org;

/** 设备登录数据包 */
public class Auth {

	private String key;

	public Auth(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
