// Stand-in (stubs/) for the document viewer's session helper: the viewers of a session are numbered, and
// CDZ.TokenSessionStore ties each viewer id to the session attribute that holds its storage token.
package com.torvevia.ivcdzview;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpSession;

public class Utils {

    /** The viewer id tied to that token attribute in this session, or null. */
    public String getOldViewerID(String tokenAttribute, HttpSession session) {
        Properties viewers = (Properties) session.getAttribute("CDZ.TokenSessionStore");
        for (Iterator it = viewers == null ? null : viewers.entrySet().iterator(); it != null && it.hasNext();) {
            Map.Entry viewer = (Map.Entry) it.next();
            if (tokenAttribute.equals(viewer.getValue()))
                return (String) viewer.getKey();
        }
        return null;
    }
}
