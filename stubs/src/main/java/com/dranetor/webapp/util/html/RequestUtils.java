// Stand-in (stubs/) for the web framework's page helpers.
package com.dranetor.webapp.util.html;

import javax.servlet.jsp.PageContext;

public class RequestUtils {

    /** Stores the value under the name in the scope ("page", "request", "session", "application"; page when null). */
    public static void setAttribute(PageContext pageContext, String name, Object value, String scope) {
        int s = PageContext.PAGE_SCOPE;
        if ("request".equalsIgnoreCase(scope))
            s = PageContext.REQUEST_SCOPE;
        else if ("session".equalsIgnoreCase(scope))
            s = PageContext.SESSION_SCOPE;
        else if ("application".equalsIgnoreCase(scope))
            s = PageContext.APPLICATION_SCOPE;
        pageContext.setAttribute(name, value, s);
    }
}
