// Stand-in (stubs/) for the web framework's encoders for URLs, HTML, script strings and cookies.
package com.dranetor.webapp.util.html;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class Encoder {

    public static String encodeURL(String text) {
        if (text == null)
            return "";
        try {
            return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encodeHTML(String text) {
        if (text == null)
            return "";
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '<': out.append("&lt;"); break;
            case '>': out.append("&gt;"); break;
            case '&': out.append("&amp;"); break;
            case '"': out.append("&quot;"); break;
            case '\'': out.append("&#39;"); break;
            default: out.append(c);
            }
        }
        return out.toString();
    }

    /** Escapes text for a quoted string in client script. */
    public static String encodeJS(String text) {
        if (text == null)
            return "";
        StringBuffer out = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '\'' || c == '"')
                out.append('\\').append(c);
            else if (c == '\n')
                out.append("\\n");
            else if (c == '\r')
                out.append("\\r");
            else if (c == '<' || c == '>')
                out.append("\\x").append(Integer.toHexString(c));
            else
                out.append(c);
        }
        return out.toString();
    }

    /** Makes any text a valid cookie value (URL encoding). */
    public static String encodeCookie(String text) {
        return encodeURL(text);
    }

    public static String decodeCookie(String text) {
        if (text == null)
            return "";
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IllegalArgumentException e) {
            return text;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
