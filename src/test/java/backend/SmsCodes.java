/*
 * Looks up the code stored under "kind:mobile" and returns its first element, or null when none
 * was made.
 */
package backend;

/** The SMS code the backend replacement last made for a phone ("reg" or "pwd"), as the phone would receive it. */
public final class SmsCodes {
	public static String of(String kind, String mobile) {
		synchronized (Backend.LOCK) {
			Object[] c = Backend.sms.get(kind + ":" + mobile);
			return c == null ? null : (String) c[0];
		}
	}
}
