package zwp.library.utils;

/**
 * 字符串工具
 */
public class ZPUtil {

	/**
	 * True for a non-empty string of digits only, e.g. a resource id written as text.
	 */
	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * Number of non-overlapping occurrences of sub in text.
	 */
	public static int countStr(String text, String sub) {
		int count = 0;
		int index = text.indexOf(sub);
		while (index != -1) {
			count++;
			index = text.indexOf(sub, index + sub.length());
		}
		return count;
	}

	/**
	 * Replaces only the last occurrence of target; text without target comes back unchanged.
	 */
	public static String replaceLast(String text, String target, String replacement) {
		int index = text.lastIndexOf(target);
		if (index == -1) {
			return text;
		}
		return text.substring(0, index) + replacement + text.substring(index + target.length());
	}
}
