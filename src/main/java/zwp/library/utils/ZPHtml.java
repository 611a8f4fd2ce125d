package zwp.library.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Html工具
 */
public class ZPHtml {

	private static final Pattern NUMERIC_ENTITY = Pattern.compile("&#(\\d+);");

	/**
	 * Turns the numeric entities that Html.toHtml writes for non-ASCII text (e.g. "&#20013;" for
	 * "中") back into characters. &lt;, &gt; and &amp; stay escaped, so the result still parses
	 * as the same HTML.
	 */
	public static String unescapeHtml(String html) {
		Matcher matcher = NUMERIC_ENTITY.matcher(html);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			String ch = new String(Character.toChars(Integer.parseInt(matcher.group(1))));
			matcher.appendReplacement(sb, Matcher.quoteReplacement(ch));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}
}
