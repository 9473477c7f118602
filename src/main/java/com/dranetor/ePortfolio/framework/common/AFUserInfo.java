/*
 * Checks a user's custom rights on the one AppFoundation application object in the InfoStore, and
 * turns them into a start-page link and an options-access flag. The static helpers find that
 * object's security info and check one right or an array of rights against it. The instance keeps
 * the results for the six SEC_IDS in AFRights. initialize must run before getLink and
 * isAllowedAccessPreference return derived values, and hasEPMRight calls it when needed. The
 * static block fills ID_LINK_MAP with pages for four of the ids.
 */
package com.dranetor.ePortfolio.framework.common;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.infostore.ISecurityInfo;
import com.dranetor.webapp.util.html.Encoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AFUserInfo define some constants and provide facilities that is required by
 * both ePortfolio and InfoView
 */

public class AFUserInfo
{
    // If this User info hold the user rights for the appfoundation
    // project
    private ArrayList AFRights = null;

    /**
     * Start page set by the constructor, setLink or initialize; initialize sets it to null when
     * none of the first four rights is granted.
     */
    private String link;
    private boolean allowedAccessPreference;

    // Security IDs required by appfoundation under EPM
    private static final int[] SEC_IDS = {
            11,
            44,
            52,
            42,
            67,
            55 };

    // Platform name of the appfoundation
    private static final String AF_NAME = "AppFoundation";

    /**
     * Position 3 of SEC_IDS holds 42, the id mapped to the options page, so the same right both
     * can pick that page and sets allowedAccessPreference.
     */
    private final static int RIGHT_OPTIONS_INDEX = 3;

    /**
     * Only the first four SEC_IDS (11, 44, 52, 42) are tried, in that order, when choosing a page,
     * and these are the four keys put into ID_LINK_MAP.
     */
    private final static int GETPAGE_SEC_ID_LENGTH = 4;

    //dashboard locations, also acts as the index based on the order in SEC_IDS
    private static final Map ID_LINK_MAP = new HashMap(GETPAGE_SEC_ID_LENGTH,1);

    /**
     * No arg constructor
     */
    public AFUserInfo() {}

    /**
     * This constructor can be used
     * when this object should be
     * stored into the session
     * object      */
    public AFUserInfo(String link)
    {
        // the initial page
        this.link = link;
    }


    /**
     * Fills AFRights once it is read without error, with one Boolean per SEC_IDS entry in the same order, then derives
     * link and the options flag. Without security info every right counts as false.
     */
    public void initialize(IEnterpriseSession session)
    {
        // Rights are fetched once per instance; later calls only recompute link and
        // allowedAccessPreference from the cached list.
        if (AFRights == null) {
            ISecurityInfo sinfo = getAFSecurityInfo(session);
            try {
                AFRights = new ArrayList(SEC_IDS.length);
                // checkCustomRights takes a name array parallel to the id array, so every id is
                // checked against the AppFoundation object.
                String[] strs = new String[SEC_IDS.length];
                for (int i = 0; i < strs.length ; i++) {
                    strs[i] = AF_NAME;
                }
                boolean[] rights = null;
                // Result index i matches SEC_IDS[i], which keeps AFRights in SEC_IDS order.
                if (sinfo != null) rights = sinfo.checkCustomRights(SEC_IDS, strs, false);
                for (int i = 0 ; i < SEC_IDS.length ; i ++) {
                    Boolean b = Boolean.FALSE;
                    if (rights != null) b = new Boolean(rights[i]);
                    AFRights.add(b);
                }
            }
            catch (SDKException e)
            {
                // Returns before link and allowedAccessPreference are set. AFRights is reset to
                // null, so later calls query again.
                AFRights = null;
                return;
            }
        }
        // Example: if rights are false, true, true, ..., index 0 fails and index 1 (id 44) returns
        // the my-analytics page; the first granted id wins, even though 52 is also granted.
        link = getAFPage(AFRights);
        allowedAccessPreference =
            ((Boolean) AFRights.get(RIGHT_OPTIONS_INDEX)).booleanValue();
    }

    public void initialize(CrystalIdentity identity)
    {
        initialize(identity.getSession());
    }
    /**
     * @return link for the corporate page
     */
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public boolean isAllowedAccessPreference() {
        return allowedAccessPreference;
    }

    public void setAllowedAccessPreference(boolean allowedAccessPreference) {
        this.allowedAccessPreference = allowedAccessPreference;
    }

    public static ISecurityInfo getAFSecurityInfo(CrystalIdentity identity) {
        return getAFSecurityInfo(identity.getSession());
    }

    public static ISecurityInfo getAFSecurityInfo(IEnterpriseSession session) {
        try {
            return getAFSecurityInfo((IInfoStore) session.getService("InfoStore"));
        }
        catch (SDKException e) {
        }
        return null;
    }

    public static ISecurityInfo getAFSecurityInfo(IInfoStore infostore) {
        try {
            final String query = "select SI_ID from ci_appobjects where si_kind='" + AF_NAME + "'";
            IInfoObjects os = (IInfoObjects) infostore.query(query);
            // Zero or several matching objects give null, which callers treat as having no rights.
            if (os.size() != 1) {
                return null;
            }
            IInfoObject obj = (IInfoObject) os.get(0);
            return (obj.getSecurityInfo());
        }
        catch (SDKException ex) {
        }
        return null;
    }

    public static boolean hasAFRight(IEnterpriseSession session, int rightID) {
        try {
            ISecurityInfo sinfo = getAFSecurityInfo((IInfoStore) session.getService("InfoStore"));
            if (sinfo == null) return false;
            return hasAFRight(sinfo, rightID);
        }
        catch (SDKException e) {
        }
        return false;
    }

    private static boolean hasAFRight(ISecurityInfo sinfo, int rightID) {
        try {
            return sinfo.checkCustomRight(rightID, AF_NAME);
        }
        catch (SDKException e) {
            return false;
        }
    }

    public static boolean[] hasAFRights(CrystalIdentity identity, int[] rightIDs) {
        ISecurityInfo sinfo = getAFSecurityInfo(identity);
        // Returns null rather than an all-false array when security info is missing or the check
        // throws, so callers must test for null before indexing.
        if (sinfo == null) return null;

        try {
            String[] strs = new String[rightIDs.length];
            for (int i = 0; i < strs.length ; i++) {
                strs[i] = AF_NAME;
            }
            return sinfo.checkCustomRights(rightIDs, strs, false);
        }
        catch (SDKException e) {
            return null;
        }
    }

    public static boolean hasAFRight(CrystalIdentity identity, int rightID) {
        ISecurityInfo sinfo = getAFSecurityInfo(identity);
        if (sinfo == null) return false;

        return hasAFRight(sinfo, rightID);
    }

    public boolean hasEPMRight(CrystalIdentity identity, int rightID)
    {
        return hasEPMRight(identity.getSession(), rightID);
    }

    public boolean hasEPMRight(IEnterpriseSession session, int rightID)
    {
        // AFRights can still be null afterwards, because initialize resets it on SDKException,
        // hence the second check.
        if (AFRights == null) initialize(session);

        if (AFRights == null) return false;
        // Only ids listed in SEC_IDS are answered from the cache; any other id, such as 99,
        // returns false without asking the server.
        for (int i = 0; i < SEC_IDS.length; i++)
        {
            if (SEC_IDS[i] == rightID)
            {
                Object o = AFRights.get(i);
                if(o != null && o instanceof Boolean)
                    return ((Boolean) (AFRights.get(i))).booleanValue();
                else
                    return false;
            }
        }
        return false;
    }

    private String getAFPage(ArrayList rightIDs) {
        // Needs at least four entries in the list; initialize always supplies six.
        for (int i = 0 ; i < GETPAGE_SEC_ID_LENGTH ; i ++) {
            if (((Boolean) rightIDs.get(i)).booleanValue()) {
                return ((String)ID_LINK_MAP.get(new Integer(SEC_IDS[i])));
            }
        }
        return null;
    }

    static{
        // Keys are boxed Integers, and getAFPage boxes SEC_IDS[i] the same way, so lookups match
        // by value.
        ID_LINK_MAP.put(new Integer(11), "/jsp/performanceManagementHome.jsp?iSubMenus=0&ctxt=" + Encoder.encodeURL("aa-appdesigner") + "&menu=" + Encoder.encodeURL("/conf-syst/menu-appdesigner"));
        ID_LINK_MAP.put(new Integer(52), "/jsp/performanceManagementHome.jsp?iSubMenus=0&ctxt=aa-setup&menu=" + Encoder.encodeURL("/conf-syst/menu-setup"));
        ID_LINK_MAP.put(new Integer(44), "/jsp/performanceManagementHome.jsp?iSubMenus=0&ctxt=aa-myanalytics&menu=mymenu");

        // options page
        ID_LINK_MAP.put(new Integer(42), "/InfoView/main/main.do?af=options");
    }
}
