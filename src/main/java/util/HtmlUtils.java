package util;

/**
 * String helpers of AppDatabase: build SQL text and quote values.
 */
public final class HtmlUtils {
    public static StringBuilder builderOf(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static String appendToString(StringBuilder sb, String s, String suffix) {
        return sb.append(s).append(suffix).toString();
    }
}
