/*
 * Holds one signed-on user's enterprise session and caches what the portal pages ask of it:
 * application objects, admin display preferences, folder IDs, logon tokens and rights. The
 * constructor first reads the InfoView application object's preferences, which also fills the
 * shared application-object query result. It then builds the rights, which reuse that result for a
 * batch security fetch. Most other values are fetched on first use and kept in fields, where -1 or
 * null means not loaded yet. The static checkIdentity creates an instance from a logon token and
 * stores it in the HTTP session when none is there yet.
 */
package com.dranetor.ePortfolio.framework.common;

import com.torvevia.sdk.plugin.desktop.infoview.IInfoView;
import com.torvevia.sdk.plugin.desktop.infoview.IInfoViewBase;
import com.torvevia.tagcontrols.appbindings.IIdentityInfo;
import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.util.conversion.LocaleConversion;
import com.dranetor.client.logic.util.conversion.TimeZoneConversion;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.framework.ISessionMgr;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IBatchSecurityItems;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.infostore.ISecurityInfo;
import com.dranetor.sdk.occa.security.IUserInfo;
import com.dranetor.webapp.util.html.CookieHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Serializable so it can live in the HTTP session. The transient store and token fields come back
 * null after deserialization, and their getters rebuild them on the next call.
 */
public class CrystalIdentity implements IIdentityInfo, Serializable {

    /**
     * Kind string matched by getDeskiAppObj; it is also one of the kinds listed in the getAppObj
     * query, so a matching object can be found.
     */
    protected static final String CE_KIND_FULLCLIENT = "busobjReporter";

    /**
     * Storage for miscellaneous attributes. Map will be lazily initialized
     */
    private Map m_attributes = null;

    /** the number of minutes for validity of tokens. */
    private static final int TOKEN_VALID_MINUTES = 8 * 60;

    // --------------------------------
    // MEMBERS
    // --------------------------------
    protected IEnterpriseSession m_session = null;

    /**
     * Null again after deserialization; getInfoStore looks the service up anew whenever it finds
     * null here.
     */
    protected transient IInfoStore m_infostore = null;

    /**
     * Cached by the no-argument getLogonToken and overwritten by the version with arguments;
     * releaseLogonTokens releases it and sets it back to null.
     */
    protected transient String m_token = null;

    /**
     * Same life cycle as m_token, but for the WCA token.
     */
    protected transient String m_wcatoken = null;

    // user objects
    protected int m_favFolderId = -1;

    /**
     * Starts at 0 and, unlike the other folder IDs, is never loaded from the store in this class;
     * only setHomeFolderId changes it.
     */
    protected int m_homeFolderId = 0;

    /**
     * Like the favorites ID above, -1 means not loaded yet; the getter then calls
     * loadUserFolderIds, which leaves 0 when no inbox is found.
     */
    protected int m_inboxFolderId = -1;

    protected int m_personalCategoryId = -1;

    protected boolean m_displayCategories = false;

    protected boolean m_bSupportMyGroups = true;

    protected boolean m_bSupportLocReports = false;

    /**
     * Null means the question has not been asked yet; isExpressVersion fills it on the first call.
     * The two Boolean fields below follow the same rule.
     */
    protected Boolean m_isExpressVersion = null;
    
    protected Boolean m_bDashboardManagerEnabled = null;
    
    protected Boolean m_bPublisherEnabled = null;
    

    // infoview storage
    protected int m_logoMode = 1;

    protected String m_logoURL = null;

    protected boolean m_useHeaderColor = false;

    protected String m_topHeaderColor = null;

    protected String m_headerTextColor = null;

    protected String m_styleSheetFile = "default.css";

    protected boolean m_showPref = false;

    protected boolean m_showObjectTypeFilter = false;

    protected boolean m_showAdvDHTML = false;

    protected boolean m_showSchedFilters = false;

    protected int m_pagesPerIndex = 20;

    protected int m_defaultViewer = 1;

    protected int m_defaultAction = 1;

    protected int m_defaultNavigationView = 0;

    // rights
    protected RightsBean m_rights = null;

    // application objects
    protected IInfoObjects m_appObjs = null;

    // --------------------------------
    // INTERNAL methods
    // --------------------------------

    protected IInfoObject getAppObj(String szKind) throws SDKException {

        // The query runs once per instance, and its result backs every getAppObj lookup as well as
        // the batch security items in getRights. Besides the application objects, the OR clause
        // also returns the object whose ID is the current user's ID.
        if (m_appObjs == null) {
            m_appObjs = getInfoStore().query(
                "SELECT STATIC FROM CI_APPOBJECTS, CI_SYSTEMOBJECTS " +
                    "WHERE (SI_PARENTID = 99 AND SI_KIND in ('InfoView', 'WebIntelligence', 'busobjReporter', 'SearchApp')) OR (SI_ID='" +
                    m_session.getUserInfo().getUserID() + "')");
        }

        // Linear scan that returns the first object of the requested kind, or null when the stored
        // query result holds no object of that kind.
        for (int i = 0; i < m_appObjs.size(); i++) {
            IInfoObject currObj = (IInfoObject) m_appObjs.get(i);
            if (currObj.getKind().equals(szKind))
                return currObj;
        }

        return null;
    }

    // --------------------------------
    // returns the infoview application object
    // --------------------------------
    protected IInfoObject getInfoViewAppObj() throws SDKException {
        return getAppObj("InfoView");
    }

    // --------------------------------
    // returns the WEBI application object
    // --------------------------------
    public IInfoObject getWebiAppObj() throws SDKException {
        return getAppObj("WebIntelligence");
    }
    
    /**
     * returns the logged on user object
     * @return user object
     * @throws SDKException
     */
    public IInfoObject getUserObj() throws SDKException {

    	// Works only because the getAppObj query also selects the user's own object by SI_ID; that
    	// object is found here by its kind, User.
    	return getAppObj("User");
    }

    // --------------------------------
    // returns the Deski application object
    // --------------------------------
    public IInfoObject getDeskiAppObj() throws SDKException {
        return getAppObj(CE_KIND_FULLCLIENT);
    }

    // --------------------------------
    // returns the Search application object
    // --------------------------------
    public IInfoObject getSearchAppObj() throws SDKException {
        return getAppObj("SearchApp");
    }

    // --------------------------------
    // CONSTRUCTOR
    // --------------------------------
    public CrystalIdentity(IEnterpriseSession enterpriseSession, ServletContext context)
            throws SDKException {
        // The session must be set first, since populateCachedAdminPrefs queries through it. That
        // call also fills m_appObjs, which getRights reads directly, so the two calls must stay in
        // this order. If the query returns no InfoView object, the constructor throws.
        m_session = enterpriseSession;
        populateCachedAdminPrefs();
        // init the rights
        getRights();
        // Both flags come out true unless the init parameter equals false, ignoring case; see
        // getAppConfigBooleanParam.
        m_bSupportMyGroups = getAppConfigBooleanParam(context, "app.supportmygroups");
        m_bSupportLocReports = getAppConfigBooleanParam(context, "app.supportlocreports");
    }

    // --------------------------------
    // Session Manager
    // --------------------------------
    public IEnterpriseSession getSession() {
        return m_session;
    }

    // --------------------------------
    // InfoStore
    // --------------------------------
    public IInfoStore getInfoStore() throws SDKException {

        if (m_infostore == null) {
            // Looked up once per instance, or once more after deserialization, and then reused by
            // every query in this class.
            m_infostore = (IInfoStore) m_session.getService("InfoStore");
        }

        return m_infostore;
    }

    // --------------------------------
    // HOME folder id
    // --------------------------------
    public void setHomeFolderId(int iId) {
        m_homeFolderId = iId;
    }

    public int getHomeFolderId() {
        return m_homeFolderId;
    }

    // --------------------------------
    // CATEGORIES on?
    // --------------------------------
    public boolean isCategoriesOn() {
        return m_displayCategories;
    }

    /**
     * returns whether the application supports the MyGroups tab
     */
    public boolean isMyGroupsSupported() {
        return m_bSupportMyGroups;
    }

    /**
     * returns whether the application supports localized reports
     */
    public boolean isLocReportsSupported() {
        return m_bSupportLocReports;
    }

    public void setCategoriesOn(boolean szDisplayCategories) {
        m_displayCategories = szDisplayCategories;
    }

    // --------------------------------
    // loads user folder ids
    // --------------------------------
    protected void loadUserFolderIds() throws SDKException {

        // Asks the session's user info for each personal object ID first. If any of the three
        // calls throws, the store query below looks up all three by kind, owner and parent folder
        // instead.
        IUserInfo userInfo = m_session.getUserInfo();

        try {
            m_favFolderId = userInfo.getPersonalObjectID("FavoritesFolder");
            m_inboxFolderId = userInfo.getPersonalObjectID("Inbox");
            m_personalCategoryId = userInfo.getPersonalObjectID("PersonalCategory");
        } catch (SDKException e) {
            // QUERY the store for all 3 ids
            int id = m_session.getUserInfo().getUserID();

            StringBuffer query = new StringBuffer();
            query.append("SELECT SI_ID, SI_KIND ");
            query.append(" FROM CI_INFOOBJECTS ");
            query.append(" WHERE SI_KIND in ('FavoritesFolder','Inbox','PersonalCategory') ");
            query.append(" AND SI_OWNERID=");
            query.append(id);
            query.append(" AND SI_PARENTID in (");
            query.append(String.valueOf(18)); // favorite folders
            query.append(",");
            query.append(String.valueOf(48)); // inbox folders
            query.append(",");
            query.append(String.valueOf(47)); // categories of user
            query.append(")");

            // Each returned object sets the field for its kind. A kind with no returned row keeps
            // whatever value it held before, possibly one read before the exception.
            IInfoObjects objects = getInfoStore().query(query.toString());

            for (int i = 0; i < objects.size(); i++) {
                IInfoObject currObj = (IInfoObject) objects.get(i);
                if (currObj.getKind().equals("FavoritesFolder"))
                    m_favFolderId = currObj.getID();

                if (currObj.getKind().equals("Inbox"))
                    m_inboxFolderId = currObj.getID();

                if (currObj.getKind().equals("PersonalCategory"))
                    m_personalCategoryId = currObj.getID();
            }
        }

        // ids still at -1 are initialized to "zero"
        if (m_favFolderId == -1)
            m_favFolderId = 0;

        // Mapping -1 to 0 also stops the getters from loading again. For example, if only an Inbox
        // row comes back, the favorites and category IDs become 0 and later calls return 0 without
        // a new query.
        if (m_inboxFolderId == -1)
            m_inboxFolderId = 0;

        if (m_personalCategoryId == -1)
            m_personalCategoryId = 0;
    }

    // --------------------------------
    // FAVORITES folder id
    // --------------------------------
    public void setFavFolderId(int favFolderId) {
        m_favFolderId = favFolderId;
    }

    public int getFavFolderId() throws SDKException {

        // Loads all three folder IDs on the first call. After a load none of them is -1, so it
        // happens once unless a setter puts -1 back.
        if (m_favFolderId == -1) {
            loadUserFolderIds();
        }

        return m_favFolderId;
    }

    // --------------------------------
    // INBOX folder id
    // --------------------------------
    public void setInboxFolderId(int inboxFolderId) {
        m_inboxFolderId = inboxFolderId;
    }

    public int getInboxFolderId() throws SDKException {

        if (m_inboxFolderId == -1) {
            loadUserFolderIds();
        }

        return m_inboxFolderId;
    }

    // --------------------------------
    // PERSONAL CATEGORY id
    // --------------------------------
    public void setPersonalCategoryId(int personalCategoryId) {
        m_personalCategoryId = personalCategoryId;
    }

    public int getPersonalCategoryId() throws SDKException {

        if (m_personalCategoryId == -1) {
            loadUserFolderIds();
        }

        return m_personalCategoryId;
    }

    // --------------------------------
    // GET LOGON TOKEN
    // --------------------------------
    public String getLogonToken() throws SDKException {

        if (m_token == null) {
            // Created with an empty host name, a validity of TOKEN_VALID_MINUTES (8 * 60 = 480
            // minutes) and -1 as the valid-logon argument, then cached for later calls.
            m_token = m_session.getLogonTokenMgr().createLogonToken("", TOKEN_VALID_MINUTES, -1);
        }

        return m_token;
    }

    // --------------------------------
    // GET LOGON TOKEN (with args)
    // --------------------------------
    public String getLogonToken(java.lang.String hostName, int validMinutes, int validLogon)
            throws SDKException {

        // Always asks for a new token and stores it as the cached one, so later no-argument calls
        // and releaseLogonTokens work with this token.
        m_token = m_session.getLogonTokenMgr().createLogonToken(hostName, validMinutes, validLogon);

        return m_token;
    }

    // --------------------------------
    // GET WCA LOGON TOKEN
    // --------------------------------
    public String getWCALogonToken() throws SDKException {

        if (m_wcatoken == null) {
            // Same caching as getLogonToken, with the same host, minutes and logon arguments, but
            // for a WCA token.
            m_wcatoken = m_session.getLogonTokenMgr().createWCAToken("", TOKEN_VALID_MINUTES, -1);
        }

        return m_wcatoken;
    }

    // --------------------------------
    // GET WCA LOGON TOKEN (with args)
    // --------------------------------
    public String getWCALogonToken(java.lang.String hostName, int validMinutes, int validLogon)
            throws SDKException {

        m_wcatoken = m_session.getLogonTokenMgr().createWCAToken(hostName, validMinutes,
            validLogon);

        return m_wcatoken;
    }

    // --------------------------------
    // Release logon tokens
    // --------------------------------
    public void releaseLogonTokens() throws SDKException {
        // Each token is released only if one is cached. Both fields are then cleared, so the next
        // getter call creates fresh tokens.
        if (m_token != null)
            m_session.getLogonTokenMgr().releaseToken(m_token);
        if (m_wcatoken != null)
            m_session.getLogonTokenMgr().releaseToken(m_wcatoken);
        m_token = null;
        m_wcatoken = null;
    }

    // --------------------------------
    // Get Rights on application objects
    // --------------------------------
    public RightsBean getRights() throws SDKException {

        // Built once per instance. The constructor calls this method, so the bean is filled before
        // any page asks for it.
        if (m_rights == null) {
            m_rights = new RightsBean();

            // Custom right IDs checked on the InfoView object. An ID's position here is the index
            // read from bRights below, so bRights[0] feeds setPrefsAllowed and bRights[11] feeds
            // setCreateFoldersAllowed; reordering the array changes which setter each right
            // reaches.
            int[] infoViewRights = {
                1,
                2,
                3,
                4,
                5,
                6,
                9,
                10,
                11,
                17,
                19,
                20
                               };


            // Same position rule for the Webi setters: 9 at index 0 feeds
            // setWebiInteractiveViewingAllowed, and 10 at index 5 feeds
            // setWebiQueryHTMLPanelAllowed.
            int[] webiRights = {
                9,
                32,
                11,
                13,
                14,
                10,
                };

            // Index 0 feeds setDeskiCreateDocumentAllowed and index 1 feeds
            // setDeskiReportInteractionAllowed.
            int[] deskiRights = {
            		// only 2 rights needed
                1,
                9
                };

            // Relies on m_appObjs having been filled by an earlier getAppObj call, which the
            // constructor ensures through populateCachedAdminPrefs.
            IBatchSecurityItems batchSecItems = m_appObjs.getBatchSecurityItems();

            IInfoObject appObj = getInfoViewAppObj();

            if (appObj != null) {

                int id = appObj.getID();

                for (int i = 0; i < infoViewRights.length; i++) {
                    // Queues each right for this object, so the single fetch below loads all
                    // queued rights for the three objects together.
                    batchSecItems.add(id, infoViewRights[i], appObj.getKind());
                }
            }

            appObj = getWebiAppObj();

            if (appObj != null) {

                int id = appObj.getID();

                for (int i = 0; i < webiRights.length; i++) {
                    batchSecItems.add(id, webiRights[i], appObj.getKind());
                }
            }

            appObj = getDeskiAppObj();

            if (appObj != null) {

                int id = appObj.getID();

                for (int i = 0; i < deskiRights.length; i++) {
                    batchSecItems.add(id, deskiRights[i], appObj.getKind());
                }
            }

            // Skipped when none of the three application objects was found, since then nothing was
            // queued.
            if (batchSecItems.size() > 0) {
                batchSecItems.fetch();
            }

            appObj = getInfoViewAppObj();
            if (appObj != null) {
                IInfoObject currObj = appObj;
                String szKind = currObj.getKind();

                String[] kindArray = new String[infoViewRights.length];

                for (int i = 0; i < kindArray.length; i++)
                    kindArray[i] = szKind;

                ISecurityInfo securityInfo = currObj.getSecurityInfo();

                // The returned array matches infoViewRights by position, with one kind string per
                // right.
                boolean[] bRights = securityInfo.checkCustomRights(infoViewRights, kindArray, true);

                // The favorites and inbox rights are kept only if their folder IDs still match
                // objects in the store. Reading the IDs here may trigger loadUserFolderIds while
                // the constructor is still running.
                if (bRights[5] || bRights[6]) {
                    boolean favFolderValid = false;
                    boolean inboxFolderValid = false;

                    int favFolderId = getFavFolderId();
                    int inboxFolderId = getInboxFolderId();

                    StringBuffer query = new StringBuffer();
                    query.append("SELECT SI_ID FROM CI_INFOOBJECTS ");
                    query.append("WHERE SI_ID IN(");
                    query.append(favFolderId);
                    query.append(",");
                    query.append(inboxFolderId);
                    query.append(")");

                    // For example, with favFolderId 0 and inboxFolderId 1234, if only the object
                    // with ID 1234 comes back, the favorites right is cleared and the inbox right
                    // stays.
                    IInfoObjects objects = getInfoStore().query(query.toString());

                    for (int i = 0; i < objects.size(); i++) {
                        IInfoObject folder = (IInfoObject) objects.get(i);

                        if (folder.getID() == favFolderId)
                            favFolderValid = true;
                        else if (folder.getID() == inboxFolderId)
                            inboxFolderValid = true;
                    }

                    if (bRights[5] && !favFolderValid) {
                        bRights[5] = false;
                    }

                    if (bRights[6] && !inboxFolderValid) {
                        bRights[6] = false;
                    }
                }

                m_rights.setPrefsAllowed(bRights[0]);
                m_rights.setOrganizeAllowed(bRights[1]);
                m_rights.setSimpleSearchAllowed(bRights[2]);
                m_rights.setAdvancedSearchAllowed(bRights[3]);
                m_rights.setObjectTypeFilterAllowed(bRights[4]);
                m_rights.setFavoritesAllowed(bRights[5]);
                m_rights.setViewInboxAllowed(bRights[6]);
                m_rights.setCreateCategoriesAllowed(bRights[7]);
                m_rights.setAssignCategoriesAllowed(bRights[8]);
                m_rights.setSendDocsAllowed(bRights[9]);
                m_rights.setCreateDashboardsAllowed(bRights[10]);
                m_rights.setCreateFoldersAllowed(bRights[11]);
            }
            
            // now get the changePassword user right
            IInfoObject initialUserObj = getUserObj();
            if (initialUserObj != null) {
            	// The cast expects the SI_CHANGEPASSWORD property of the user object to hold a
            	// Boolean.
            	m_rights.setUserMayChangePassword(((Boolean)initialUserObj.properties().getProperty(
	            		CePropertyID.SI_CHANGEPASSWORD).getValue()).booleanValue());
            }
            // webi app object may not be available
            appObj = getWebiAppObj();
            // When no Webi object exists, none of the Webi setters is called.
            if (appObj != null) {
                IInfoObject currObj = appObj;
                String szKind = currObj.getKind();

                String[] kindArray = new String[webiRights.length];

                for (int i = 0; i < kindArray.length; i++)
                    kindArray[i] = szKind;

                ISecurityInfo securityInfo = currObj.getSecurityInfo();

                boolean[] bRights = securityInfo.checkCustomRights(webiRights, kindArray, true);

                m_rights.setWebiInteractiveViewingAllowed(bRights[0]);
                m_rights.setWebiHtmlReportPanelAllowed(bRights[1]);
                m_rights.setWebiJavaReportPanelAllowed(bRights[2]);
                m_rights.setWebiDrillModeAllowed(bRights[3]);
                m_rights.setWebiCreateDocsAllowed(bRights[4]);
                m_rights.setWebiQueryHTMLPanelAllowed(bRights[5]);
            }

            // deski app object may not be available
            appObj = getDeskiAppObj();
            // Likewise, the Deski setters are called only when a Deski object exists.
            if (appObj != null) {
                IInfoObject currObj = appObj;
                String szKind = currObj.getKind();

                String[] kindArray = new String[deskiRights.length];

                for (int i = 0; i < kindArray.length; i++)
                    kindArray[i] = szKind;

                ISecurityInfo securityInfo = currObj.getSecurityInfo();

                boolean[] bRights = securityInfo.checkCustomRights(deskiRights, kindArray, true);

                m_rights.setDeskiCreateDocumentAllowed(bRights[0]);
                m_rights.setDeskiReportInteractionAllowed(bRights[1]);
                
            }
        }

        return m_rights;
    }

    // --------------------------------
    // GET AdminPrefs fields (cached)
    // --------------------------------
    public int getLogoMode() {
        return m_logoMode;
    }

    public String getLogoURL() {
        return m_logoURL;
    }

    public boolean isHeaderColorUsed() {
        return m_useHeaderColor;
    }

    public String getTopHeaderColor() {
        return m_topHeaderColor;
    }

    public String getHeaderTextColor() {
        return m_headerTextColor;
    }

    public String getStyleSheetFile() {
        return m_styleSheetFile;
    }

    public boolean isPreferencesShown() {
        return m_showPref;
    }

    public boolean isObjectTypeFilterShown() {
        return m_showObjectTypeFilter;
    }

    public boolean isAdvancedDHTMLShown() {
        return m_showAdvDHTML;
    }

    public boolean isScheduleFiltersShown() {
        return m_showSchedFilters;
    }

    public int getPagesPerIndex() {
        return m_pagesPerIndex;
    }

    public int getDefaultViewer() {
        return m_defaultViewer;
    }

    public int getDefaultAction() {
        return m_defaultAction;
    }

    public int getDefaultNavigationView() {
        return m_defaultNavigationView;
    }

    /**
     * Checks the servlet context init parameters to see if this value exists and return a
     * boolean value appropriately.
     * @param paramName - the name of the parameter to check
     * @return boolean value of the parameter
     */
    private boolean getAppConfigBooleanParam(ServletContext context, String paramName) {
        // Only a value equal to false, ignoring case, gives false. For example, FALSE gives false,
        // while yes, 0, an empty value or a missing parameter all give true.
        boolean retVal = false;

        // get the parameter
        String myParam = context.getInitParameter(paramName);

        // assume true unless the value is explicitly set to false
        if ((null == myParam) || (myParam.length() == 0) || !"false".equals(myParam.toLowerCase())) {
            retVal = true;
        } else { // here, myParam is explicitly set to false
            retVal = false;
        }

        return retVal;
    }

    // --------------------------------
    // POPULATE FIELDS
    // --------------------------------
    private void populateCachedAdminPrefs() throws SDKException {
        // The kind lookup result is cast to IInfoView. If it is null, the NoRight exception below
        // is thrown, which makes the constructor fail.
        IInfoView infoViewObj = (IInfoView) getInfoViewAppObj();
        if (infoViewObj != null) {
            try {
                // Fields are assigned in this order, so on a NullPointerException the ones
                // assigned before the failing call keep their loaded values.
                m_logoMode = ((IInfoViewBase) infoViewObj).getLogoMode();
                m_logoURL = ((IInfoViewBase) infoViewObj).getLogoURL();
                m_useHeaderColor = ((IInfoViewBase) infoViewObj).isHeaderColorUsed();
                m_topHeaderColor = ((IInfoViewBase) infoViewObj).getTopHeaderColor();
                m_headerTextColor = ((IInfoViewBase) infoViewObj).getHeaderTextColor();
                m_styleSheetFile = ((IInfoViewBase) infoViewObj).getStyleSheetFile();
                m_showPref = ((IInfoViewBase) infoViewObj).isPreferencesShown();
                m_showObjectTypeFilter = ((IInfoViewBase) infoViewObj).isTypeListShown();
                m_showAdvDHTML = ((IInfoViewBase) infoViewObj).isAdvancedDHTMLShown();
                m_showSchedFilters = ((IInfoViewBase) infoViewObj).isScheduleFiltersShown();
                m_pagesPerIndex = ((IInfoViewBase) infoViewObj).getPagesPerIndex();
                m_defaultViewer = ((IInfoViewBase) infoViewObj).getDefaultViewer();
                m_defaultAction = ((IInfoViewBase) infoViewObj).getDefaultAction();
                m_defaultNavigationView = ((IInfoViewBase) infoViewObj).getDefaultNavigationView();
            } catch (java.lang.NullPointerException ne) {
                // remaining preferences keep their defaults
            }
        } else {
            // no infoview obj is a fatal error
            throw new SDKException.NoRight(3);
        }
    }

    /**
     * This method returns whether this session is an express version of enterpriseSession
     * 
     * @return true if this session is an express version of enterpriseSession, false otherwise
     */
    public boolean isExpressVersion() {
        // Asked once per instance; the cached Boolean is unboxed on return.
        if (null == m_isExpressVersion) {
            m_isExpressVersion = new Boolean(AdministrationLogic.getInstance().isExpressVersion(
                m_session));
        }
        return m_isExpressVersion;
    }
    
    /**
     * This method returns whether Dashboard Manager page on CMC is enabled.
     *
     * @return true if DashboardManager is enabled
     */
    public boolean isDashboardManagerEnabled() {
    	
    	if (null == m_bDashboardManagerEnabled) {
    		// Same one-time caching for the system setting identified by
    		// SI_ENABLE_DASHBOARD_MANAGER.
    		m_bDashboardManagerEnabled = new Boolean(AdministrationLogic.getInstance().IsAllowedBySystem(m_session, CePropertyID.SI_ENABLE_DASHBOARD_MANAGER));
    	}
    	
    	return m_bDashboardManagerEnabled;
    }
    
    /**
     * This method returns whether BusinessObjects Publisher page on CMC is enabled.
     *
     * @return true if Publication is enabled
     */
    public boolean isPublicationEnabled() {
    	
    	if (null == m_bPublisherEnabled) {
    		// Same one-time caching for the system setting identified by SI_ENABLE_BCAP.
    		m_bPublisherEnabled = new Boolean(AdministrationLogic.getInstance().IsAllowedBySystem(m_session, CePropertyID.SI_ENABLE_BCAP));
    	}
    	
    	return m_bPublisherEnabled;
    }

    /**
     * Routine to deal with timezone preference that may have been set in an earlier version of
     * IV, before the introduction of the new SDK preference mechanism. The method is passed the
     * preferences bean and checks to see if the zone preference has been set in the past, and if
     * so sets this in the preference mechanism in the SDK Everything will work fine if this method
     * is never called, and the zone preference simple won't be present
     */
    public void importLegacyPreferences(SchemaBean schema) throws SDKException {
        // The legacy zone is an integer string, and Integer.parseInt throws NumberFormatException
        // for anything else. It is converted and written to the user's SDK time zone, then removed
        // from the schema so later calls do nothing.
        String zone = schema.getPref("zone");
        if (null != zone) {
            TimeZone tz = TimeZoneConversion.convertToTimeZone(Integer.parseInt(zone));
            getSession().getUserInfo().setTimeZone(tz);

            schema.removePref("zone");
        }
    }

    /**
     * Gets the user's ePortfolio-supported locale as a string
     * 
     * @return the ePortfolio-supported string representation of the locale
     * @throws SDKException
     */
    public String getUserLocaleId() throws SDKException {
        IUserInfo userInfo = getSession().getUserInfo();
        try {
            // Returns the same marker string when the user uses the default locale and when the
            // locale property is missing, so callers cannot tell these two cases apart.
            if (!userInfo.isUserDefaultLocale()) {
                return LocaleConversion.convertToID(userInfo.getLocale());
            } else {
                return "userDefaultLocale";
            }
        } catch (SDKException.PropertyNotFound pnfe) {
            return "userDefaultLocale";
        }
    }

    /**
     * Gets the user's timezone
     * 
     * @return a TimeZone
     * @throws SDKException
     */
    public TimeZone getUserTimeZone() throws SDKException {
        IUserInfo userInfo = getSession().getUserInfo();
        try {
            // A missing time zone property falls back to the JVM's default zone.
            return userInfo.getTimeZone();

        } catch (SDKException.PropertyNotFound pnfe) {
            return TimeZone.getDefault();
        }
    }

    /**
     * Returns a saved attribute, or null if it is not set
     * 
     * @see com.torvevia.tagcontrols.appbindings.IIdentityInfo#getAttribute(java.lang.String)
     */
    public Object getAttribute(String attrName) {
        // Returns null both for a name that was never set and before any attribute was stored,
        // since the map exists only after the first setAttribute.
        if (null == m_attributes) {
            return null;
        } else {
            return m_attributes.get(attrName);
        }
    }

    /**
     * Maintains a list of attributes
     * 
     * @see com.torvevia.tagcontrols.appbindings.IIdentityInfo#setAttribute(java.lang.String,
     *      java.lang.Object)
     */
    public void setAttribute(String attrName, Object attrValue) {
        if (null == m_attributes) {
            // Created on the first write. A later put with the same name replaces the earlier
            // value.
            m_attributes = new HashMap();
        }
        m_attributes.put(attrName, attrValue);
    }

    /** a check based on context to see if the third toolbar is available 
     * @param context servlet context
     * @return true if third toolbar not empty
     */
    public boolean getAllowThirdToolbar(ServletContext context) {
        // check the right toolbar
        String rightURL = context.getInitParameter("path.rightFrame");
        // Any non-empty value of path.rightFrame counts as a third toolbar, whatever the URL is.
        if (null != rightURL && !rightURL.equals("")) {
            return true;
        }
        return false;
    }

    /**
     * checkIdentity method will check whether singleorsso session available or not and if not available will create one
     * 
     * @param request the HTTP request
     * @return true if an identity is available
     */  
     public static boolean checkIdentity(HttpServletRequest request) {
         
    	 // Returns true at once when the HTTP session already holds an identity under CE_Session;
    	 // otherwise it tries to log on with a token and store a new identity.
    	 CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
         if (ident == null) {
             IEnterpriseSession session = null;
             try {
                 // The cookie takes precedence over the logonToken request parameter; with neither
                 // present, no logon is tried and the result is false.
                 String token = CookieHelper.getCookieValue(request.getCookies(), "CE_LogonToken");
                 if (token == null || token.length() <= 0) {
                     token = request.getParameter("logonToken");
                 }
                 if (token == null || token.length() <= 0) {
                     return false;
                 }

                 boolean useLogonToken = true;
                 try {
                     // new Boolean(s1) is true only for true in any case, so a value such as yes
                     // turns token logon off. An absent or empty parameter, or an exception while
                     // reading it, leaves token logon on.
                     String s1 = request.getSession().getServletContext().getInitParameter("logontoken.enabled");
                     if (s1 != null && s1.length() > 0) {
                         Boolean be = new Boolean(s1);
                         useLogonToken = be.booleanValue();
                     }
                 } catch (Exception e) {
                     //defaulting to true
                 }

                 if (useLogonToken) {
                     ISessionMgr sessionMgr = CrystalEnterprise.getSessionMgr();
                     // If the logon or the constructor throws SDKException, the catch below logs
                     // off any session already created and returns false. The session attributes
                     // are set only after the constructor succeeds.
                     session = sessionMgr.logonWithToken(token);
                     ident = new CrystalIdentity(session, request.getSession().getServletContext());
                     // Stores both the identity and the raw enterprise session, so other code can
                     // reach either one under its own key.
                     request.getSession().setAttribute("CE_Session", ident);
                     request.getSession().setAttribute("CE_ENTERPRISESESSION", session);
                     // the preferences of this browser, for the actions that read them from the session
                     SchemaBean.getCurrent(request);

                     //read the parameter name from cookies
                     
                     String ivsEntSessionVar=CookieHelper.getCookieValue(request.getCookies(),"ivsEntSessionVar");
                     
                     // A cookie names an extra session attribute to also hold the session. It is
                     // set only when that attribute is empty or already holds an
                     // IEnterpriseSession, so an attribute of any other type is never replaced.
                     if(null != ivsEntSessionVar){
                    	 if(ivsEntSessionVar.length() != 0){
                    		Object existing = request.getSession().getAttribute(ivsEntSessionVar);
                    		if (existing == null || existing instanceof IEnterpriseSession) {
                    			request.getSession().setAttribute(ivsEntSessionVar, session);
                    		}
                    	 }
                     }
                     
                     return true;
                 } else {
                     // Token logon is turned off by configuration, so no identity is created and
                     // false is reported.
                     return false;
                 }

             } catch (SDKException se) {
                 if (null != session) {
                     session.logoff();
                 }
                 return false;
             }

         }
         return true;
     }
}
