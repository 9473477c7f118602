// Stand-in (stubs/) for the document viewer's session helpers: each viewer of a session has an id,
// and the session's CDZ.TokenSessionStore maps that id to the name its storage token is kept under.
package com.torvevia.ivcdzview;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpSession;

public class Utils {

    /** The id of the viewer whose token is kept under that name, or null when there is none. */
    public String getOldViewerID(String tokenName, HttpSession session) {
        Properties viewers = (Properties) session.getAttribute("CDZ.TokenSessionStore");
        if (viewers != null)
            for (Iterator it = viewers.entrySet().iterator(); it.hasNext();) {
                Map.Entry viewer = (Map.Entry) it.next();
                if (tokenName.equals(viewer.getValue()))
                    return (String) viewer.getKey();
            }
        return null;
    }
}
