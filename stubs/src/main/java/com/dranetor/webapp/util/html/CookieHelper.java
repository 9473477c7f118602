// Stand-in (stubs/) for the web framework's cookie helper: it writes any value the code hands it
// (URL-encoded, as a cookie value may not hold every character) and gives it back as it was.
package com.dranetor.webapp.util.html;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class CookieHelper {

    /**
     * Adds an HttpOnly cookie. A maxAge of 0 or less makes a session cookie (it is not a deletion:
     * a cookie is emptied by writing ""). A null path leaves the path to the browser.
     */
    public static void addHttpOnlyCookie(HttpServletResponse response, String name, String value, String path, int maxAge) {
        Cookie cookie = new Cookie(name, Encoder.encodeCookie(value));
        if (path != null)
            cookie.setPath(path);
        if (maxAge > 0)
            cookie.setMaxAge(maxAge);
        cookie.setHttpOnly(true);
        response.addCookie(cookie);
    }

    /** The value of the named cookie, or "" when there is none. */
    public static String getCookieValue(Cookie[] cookies, String name) {
        if (cookies != null)
            for (int i = 0; i < cookies.length; i++)
                if (cookies[i].getName().equals(name))
                    return Encoder.decodeCookie(cookies[i].getValue());
        return "";
    }
}
