// Stand-in (stubs/) for the client logic's helpers that put user text into query strings.
package com.dranetor.client.logic.util.conversion;

public class LogicUtils {

    /** Doubles single quotes, for a value inside '...'. */
    public static String QuoteObjectProp(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    /** Makes the LIKE wildcards % and _ (and the escape [) match themselves: [%], [_], [[]. */
    public static String WrapWildCardCharsFromString(String value) {
        if (value == null)
            return "";
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '%' || c == '_' || c == '[')
                out.append('[').append(c).append(']');
            else
                out.append(c);
        }
        return out.toString();
    }
}
