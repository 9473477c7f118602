package com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview;

import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.ActionBean;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginConfig;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient.FullClientUtility;
import com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportUtility;
import com.dranetor.ePortfolio.plugin.crystalenterprise.webi.WebiUtility;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.webapp.exception.WebException;
import com.dranetor.webapp.framework.AppMgrFactory;
import com.dranetor.webapp.framework.IApplication;
import com.dranetor.webapp.util.html.Encoder;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

public class MyInfoViewUtility {
    public static final String RESOURCE_BUNDLE = "com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview.MyInfoViewResources";

    /**
     * This and the following SESS_SUBID_* values are appended to getSessionKey to name
     * per-dashboard session attributes.
     */
    public static final String SESS_SUBID_VIEW_ONLY = "ViewOnly";

    public static final String SESS_SUBID_CAN_SAVE = "CanSave";

    public static final String SESS_SUBID_CAN_SAVE_AS = "CanSaveAs";

    public static final String SESS_SUBID_MAXIMIZED_WEB_PART = "MaximizedWebPart";

    public static final String SESS_SUBID_MODIFIED = "Modified";

    public static final String SESS_SUBID_NAME = "Name";

    public static final String SESS_SUBID_XML = "XML";

    public static final int DIRTY_SAVED = 0;

    public static final int DIRTY_UNCHANGED = 1;

    public static final int DIRTY_MODIFIED = 2;

    // Allowable sources pages of MyinfoView wizard pages
    public static final String PAGE_MAIN = "main";

    public static final String PAGE_PROPERTIES = "properties";

    protected static final int ID_INVALID_OBJ = -1;

    public static final String SHOW_LISTING_ACTION = "showlisting";

    protected static final String FOLDER_ACTION_URL = "../../InfoView/listing/reportList.do?objId={0}&checkboxesShown=false&navBarShown=true&showDefaultActionOnly=true";
    // Class members
    private static DocumentBuilder m_docBuilder = null;

    private static DocumentBuilder m_docBuilderNS = null;

    private static IApplication s_app = null;

    /**
     * Returns a document builder, which can then be used to construct (new) XML
     * documents.
     * 
     * This does not use namespaces.
     */
    public static DocumentBuilder getDocumentBuilder() throws MyInfoViewException

    {
        return getDocumentBuilder(false);
    }

    /**
     * Returns a document builder, which can then be used to construct (new) XML
     * documents.
     * 
     * @param bUseNamespace if true, then the document builder will be namespace
     *        aware
     */
    public static DocumentBuilder getDocumentBuilder(boolean bUseNamespace) throws MyInfoViewException {
        // Create the DocumentBuilder if we haven't already
        DocumentBuilder docBuilder = null;
        // One builder is cached per namespace setting. Each is built on first use and then reused
        // for all later calls. A ParserConfigurationException is rethrown as MyInfoViewException
        // without its cause.
        if (bUseNamespace) {
            if (null == m_docBuilderNS) {
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                docBuilderFactory.setNamespaceAware(true);
                try {
                    // Do not resolve external entities
                    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    m_docBuilderNS = docBuilderFactory.newDocumentBuilder();
                } catch (ParserConfigurationException e) {
                    throw new MyInfoViewException();
                }
            }
            docBuilder = m_docBuilderNS;
        } else {
            if (null == m_docBuilder) {
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                try {
                    // Do not resolve external entities
                    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    m_docBuilder = docBuilderFactory.newDocumentBuilder();
                } catch (ParserConfigurationException e) {
                    throw new MyInfoViewException();
                }

            }
            docBuilder = m_docBuilder;
        }
        return docBuilder;
    }

    /**
     * Creates and returns a new document. The document is not shared.
     * 
     */
    public static Document createDocument() throws MyInfoViewException {
        DocumentBuilder docBuilder = getDocumentBuilder(false);
        // The builder is shared by every caller, so creating documents on it is serialized.
        synchronized (docBuilder) {
            return docBuilder.newDocument();

        }
    }

    /**
     * Determines if a dashboard is from the infostore from an ID.
     * 
     * @param projectId
     * @return boolean indicating if the dashboard is from the infostore.
     */
    public static boolean isFromInfoStore(int projectId) {
        // Only positive IDs count. 0 and every negative value, including the MyDashboard ID, do
        // not.
        return (projectId > 0);
    }

    /**
     * Gets the id representing the current user's MyDashboard.
     * 
     * @return the id representing "My Dashboard"
     */
    public static int getMyDashboardId() {
        // Integer.MIN_VALUE marks the user's own dashboard. It can never collide with an info
        // store ID, since those are positive.
        return Integer.MIN_VALUE;
    }

    /**
     * Determines if the expansion modules for a given page is for the current
     * user's MyDashboard.
     * 
     * @param projectId
     * @return boolean indicating if the expansion modules are for the MyDashboard.
     */
    public static boolean isMyDashboard(int projectId) {
        return Integer.MIN_VALUE == projectId;
    }

    /*
     * Session storage functions for expansion data
     */
    /**
     * gets the session key for a dashboard.
     * 
     * @param projectId
     * @return String the session id for the specified page.
     */
    public static String getSessionKey(int projectId) {
        // For example, ID 42 gives "CDDashboard42" and the MyDashboard ID gives
        // "CDDashboard-2147483648". The SESS_SUBID_* suffixes are appended to this key.
        return new StringBuffer().append("CDDashboard").append(projectId).toString();

    }

    public static String getStoredXml(HttpSession session, int projectId) {
        return (String) session.getAttribute(new StringBuffer().append(getSessionKey(projectId)).append(
                MyInfoViewUtility.SESS_SUBID_XML).toString());
    }

    public static void setStoredXml(HttpSession session, int projectId, String xml) {

        session.setAttribute(new StringBuffer().append(getSessionKey(projectId)).append(MyInfoViewUtility.SESS_SUBID_XML)
                .toString(), xml);

    }

    public static boolean getStoredCanSave(int projectId, String sourcePage, HttpSession session)
            throws MyInfoViewException.SessionExpired {
        String sessionKey = getSessionKey(projectId);
        Boolean canSave = (Boolean) session.getAttribute(new StringBuffer().append(sessionKey).append(
                MyInfoViewUtility.SESS_SUBID_CAN_SAVE).toString());
        if (null == canSave) {
            // The session data got lost, tell the user (and induce reload).
            throw new MyInfoViewException.SessionExpired(projectId, sourcePage);

        }
        // ViewOnly is expected to be stored whenever CanSave is. Only a missing CanSave is
        // reported as an expired session.
        boolean bViewOnly = (Boolean) session.getAttribute(new StringBuffer().append(sessionKey).append(
                MyInfoViewUtility.SESS_SUBID_VIEW_ONLY).toString());
        return canSave && !bViewOnly;

    }

    public static boolean getStoredCanSaveAs(int projectId, String sourcePage, HttpSession session)
            throws MyInfoViewException.SessionExpired {
        String sessionKey = getSessionKey(projectId);
        Boolean canSaveAs = (Boolean) session.getAttribute(new StringBuffer().append(sessionKey).append(
                MyInfoViewUtility.SESS_SUBID_CAN_SAVE_AS).toString());
        if (null == canSaveAs) {
            // The session data got lost, tell the user (and induce reload).
            throw new MyInfoViewException.SessionExpired(projectId, sourcePage);

        }
        // Same rule as for CanSave: ViewOnly must be stored alongside CanSaveAs.
        boolean bViewOnly = (Boolean) session.getAttribute(new StringBuffer().append(sessionKey).append(
                MyInfoViewUtility.SESS_SUBID_VIEW_ONLY).toString());
        return canSaveAs && !bViewOnly;

    }

    /**
     * A missing value and a non-integer value, including one with surrounding spaces, both throw
     * IllegalArgumentException.
     */
    public static int retrieveIdFromProjectParam(HttpServletRequest request) {
        String projectStr = request.getParameter("project");
        if (null == projectStr) {
            throw new IllegalArgumentException();
        }
        try {
            return Integer.parseInt(projectStr);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException();
        }

    }

    /**
     * Only "main" or "properties" are returned; every other value, including null, gives null.
     */
    public static String retrieveSourcePageFromParam(HttpServletRequest request) {
        String result = request.getParameter("sourcePage");
        if (null == result) {
            return null;
        }
        if ((!MyInfoViewUtility.PAGE_MAIN.equals(result))
                && (!MyInfoViewUtility.PAGE_PROPERTIES.equals(result))) {
            return null;

        }
        return result;

    }

    public static void handleSessionExpiry(MyInfoViewException.SessionExpired e, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        // Figure out if we are redirecting back into the 'modify xml' action
        // for the 'my dashboard' type, or a crystal object...
        int projectId = e.getDashboardId();

        // Only infostore dashboards keep their ID; everything else falls back to 0.
        boolean bIsMyDashboard = MyInfoViewUtility.isMyDashboard(projectId);
        // For example, the MyDashboard ID redirects with "objId=0&myDashboard=true", -5 with
        // "objId=0", and 42 with "objId=42".
        if (bIsMyDashboard || !MyInfoViewUtility.isFromInfoStore(projectId)) {
            projectId = 0;

        }
        StringBuffer finalUrl = new StringBuffer(WebUtils.getContextPath(request));
        finalUrl.append("/InfoView/CrystalEnterprise_MyInfoView/modify.do?");
        finalUrl.append("objId");
        finalUrl.append("=");
        finalUrl.append(projectId);
        if (bIsMyDashboard) {
            // Also setup 'this is myDashboard'.
            finalUrl.append("&");
            finalUrl.append("myDashboard");
            finalUrl.append("=true");

        }
        // Set up the redirect at the MainPage level.
        String recoverUrl = finalUrl.toString();
        String sourcePage = e.getSourcePage();
        // Any source page other than "properties", including null, gets a plain redirect.
        if (MyInfoViewUtility.PAGE_PROPERTIES.equals(sourcePage)) {
            // In this case, the url above is not the top window, so we
            // can't redirect via url. So instead, use 'replace' on the main page,
            // through the 'opener' attribute, and then close ourselves.
            WebUtils.redirectToClientScript(new StringBuffer().append("window.opener.location.replace(\"").append(
                    Encoder.encodeJS(recoverUrl)).append("\"); ").append("window.close();").toString(), request, response);
        } else {
            // Otherwise a plain redirect is enough.
            response.sendRedirect(recoverUrl);

        }

    }

    /**
     * Returns the MyInfoView resource bundle for the user's locale.
     */
    public static ResourceBundle getResourceBundle(HttpServletRequest request, CrystalIdentity ident) {
        // The locale comes from the user's settings, not directly from the request.
        return ResourceBundle.getBundle(MyInfoViewUtility.RESOURCE_BUNDLE, UserSettings.getLocale(request, ident));
    }

    public static boolean isActionUri(String uri) {
        return ActionUri.IsActionUri(uri);

    }

    public static int getInfoObjectId(String uri) {
        // This throws IllegalArgumentException for non-action URIs, and an ID of 0 comes back as
        // 23.
        return (new ActionUri(uri)).m_id;
    }

    public static String correctUriIfInvalid(String url) {
        // getting invalid objid
        if (url == null) {
            return "";
        }
        url = url.trim();
        // nothing to do with special case of empty url & UNC path - \\server\path
        if (url.equals("") || url.startsWith("\\\\")) {
            // do nothing - assume all fine
        } else {
            try {
                URL testURL = new URL(url);
            } catch (MalformedURLException mue) {
                // malformed  - fix up by appending "http://"
                StringBuffer buff = new StringBuffer("http://");
                buff.append(url);
                url = buff.toString();
            }
        }
        // Return it
        return url;
    }

    public static String resolveActionUri(String url, HttpServletRequest request, String kind, Object options,
            String viewerId) throws MyInfoViewException

    {
        // With no request the url comes back untouched, even when it is an action URI.
        if (null == request) {
            return url;
        }
        ActionUri actionUri;
        try {
            // A null url makes the constructor throw as well, so it lands here.
            // correctUriIfInvalid then turns it into "".
            actionUri = new ActionUri(url);
        } catch (Exception e) {
            // In this case, this is a non-action Url. It might be
            // a web page or UNC path.  Check if it's valid url 
            // fix up if necessary and return it.
            return correctUriIfInvalid(url);

        }
        // Ok, the url is an action url.
        int objId = actionUri.m_id;
        String actionName = actionUri.m_action.toLowerCase();
        IInfoObject obj;
        try {
            // An ID of -1 skips the lookup. That case, an SDK failure and a missing object all end
            // in the same "noaccess" message.
            if (ID_INVALID_OBJ == objId) {
                obj = null;
            } else {
                // The property list is joined with ACTION_SEP into
                // "SI_PROGID,SI_HASSAVEDDATA,SI_LAST_SUCCESSFUL_INSTANCE_ID". The last property
                // must stay in the list because the "viewlastinstance" check below reads it from
                // this object.
                obj = TraversalLogic
                        .getInstance()
                        .getInfoObject(
                                getInfoStore(request),
                                objId,
                                "SI_PROGID" + ActionUri.ACTION_SEP + "SI_HASSAVEDDATA" + ActionUri.ACTION_SEP
                                        + "SI_LAST_SUCCESSFUL_INSTANCE_ID");
            }
        } catch (SDKException e1) {
            obj = null;

        }
        if (null == obj) {
            // A missing resource key would throw MissingResourceException here instead of the
            // intended message.
            throw new MyInfoViewException(MyInfoViewUtility.getResourceBundle(request, MyInfoViewUtility.getIdentity(request))
                    .getString("noaccess.message"));

        }
        String progId;
        try {
            progId = obj.getProgID();
        } catch (SDKException e2) {
            throw new MyInfoViewException(e2);

        }
        // special handle with ActionUri to URL for Folder & Inbox
        if (SHOW_LISTING_ACTION.equals(actionName)
                && ("CrystalEnterprise.Folder".equals(progId) || "CrystalEnterprise.Inbox".equals(progId)
                        || "CrystalEnterprise.FavoritesFolder".equals(progId)
                        || "CrystalEnterprise.Category".equals(progId) || "CrystalEnterprise.PersonalCategory"
                        .equals(progId))) {
            // The ID is passed as a String because MessageFormat would format an Integer with
            // locale grouping, turning 1234 into "1,234" in the URL. Folder 523 gives
            // "../../InfoView/listing/reportList.do?objId=523&checkboxesShown=false&navBarShown=true&showDefaultActionOnly=true".
            return MessageFormat.format(FOLDER_ACTION_URL, new String[] { String.valueOf(obj.getID()) });
        }
        // 'view last instance' needs a last successful instance
        if (kind.equals("CrystalReport") && actionName.equals("viewlastinstance")
                && obj.properties().getProperty("SI_LAST_SUCCESSFUL_INSTANCE_ID") == null) {
            throw new MyInfoViewException(MyInfoViewUtility.getResourceBundle(request, MyInfoViewUtility.getIdentity(request))
                    .getString("history.nohistory.completed"));
        }
        try {
            IApplication app = MyInfoViewUtility.getApp();
            IDesktopPluginConfig pluginConfig = (IDesktopPluginConfig) app.getPluginConfiguration(progId);

            IDesktopPluginHelper pluginHelper = pluginConfig.getPluginHelper();
            // A plugin without its own helper gets an empty AbstractPluginHelper. The action is
            // still checked through it.
            if (null == pluginHelper) {
                // Create a dummy helper, which will use the {path} properly.
                pluginHelper = new AbstractPluginHelper() {
                };

            }
            IAction[] myInfoViewActions = pluginConfig.getMyInfoViewActions();
            if (null != myInfoViewActions) {
                // returns the specific actionBean of performing action on the current object
                ActionBean[] actionBeans = pluginHelper.checkActions(myInfoViewActions,
                        MyInfoViewUtility.getEnterpriseSession(request), MyInfoViewUtility.getInfoStore(request), obj);

                // Scanning runs from the last bean to the first, so when several beans share a
                // name the last one wins. The match ignores case on both sides. checkActions must
                // return a non-null array whenever actions are configured.
                for (int i = actionBeans.length - 1; i >= 0; i--) {
                    ActionBean curAction = actionBeans[i];
                    if (actionName.equals(curAction.getName().toLowerCase())) {
                        // get module path
                        StringBuffer returnPath = new StringBuffer();

                        // construct full returnPath according to the requested kind
                        returnPath.append("../..");
                        returnPath.append(curAction.getPath());
                        if (kind.equals("ObjectPackage")) {
                            MyInfoViewUtility.getObjectPackageViewURL(obj.getID(), returnPath, viewerId);
                        } else if (kind.equals("CrystalReport")) {
                            // For CrystalReport, Webi and FullClient the helper clears the buffer,
                            // so the "../.." prefix and the action path are dropped. The context
                            // path is then put in front of the openDoc URL. ObjectPackage and
                            // plain actions keep the relative "../.." path.
                            MyInfoViewUtility.getCrystalReportViewURL(request, obj.getID(), viewerId, returnPath, options);
                            returnPath.insert(0, WebUtils.getContextPath(request));
                        } else if (kind.equals("Webi")) {
                            MyInfoViewUtility.getWebiViewURL(request, obj.getID(), viewerId, returnPath);
                            returnPath.insert(0, WebUtils.getContextPath(request));
                        } else if (kind.equals("FullClient")) {
                            MyInfoViewUtility.getFullClientViewURL(request, obj.getID(), viewerId, returnPath);
                            returnPath.insert(0, WebUtils.getContextPath(request));
                        } else {
                            if (isOpenDocDocument(curAction)) {
                                returnPath = MyInfoViewUtility.getOpenDocumentViewURL(String.valueOf(obj.getID()), kind,
                                        viewerId);
                                returnPath.insert(0, WebUtils.getContextPath(request));
                            } else {
                                // append the selected object as the query params;
                                returnPath.append(WebUtils.getQueryStrSep(returnPath.toString()));
                                returnPath.append("objId");
                                returnPath.append("=");
                                returnPath.append(obj.getID());
                            }
                        } // append the inDashboard param
                        returnPath.append(WebUtils.getQueryStrSep(returnPath.toString()));
                        returnPath.append("inDashboard=true");
                        // append useCache if we're not initializing the MyDashboard/this dashboard.
                        String initParam = request.getParameter("init");
                        // useCache=true is added unless init is "true" or equals this object's ID.
                        // With objId 42, init "42" or "true" leaves it out, while a missing init
                        // adds it. objId is the parsed value, so a URI with ID 0 is compared as
                        // 23.
                        if (!"true".equals(initParam)
                                && !(new StringBuffer().append("").append(objId).toString()).equals(initParam)) {
                            returnPath.append(WebUtils.getQueryStrSep(returnPath.toString()));
                            returnPath.append("useCache=true");

                        }
                        return returnPath.toString();
                    }
                }
            }
            // This is reached when the plugin defines no MyInfoView actions or none of them
            // matches the requested name.
            throw new MyInfoViewException(MyInfoViewUtility.getResourceBundle(request,
                    MyInfoViewUtility.getIdentity(request)).getString("noaccess.message"));
        } catch (SDKException e) {
            throw new MyInfoViewException(e);
        } catch (WebException we) {
            throw new MyInfoViewException(we);

        }
    }

    public static String createActionUri(String actionName, int objId, String kind) {
        return (new ActionUri(actionName, objId, kind)).toString();

    }

    /**
     * The application is looked up once and then kept in a static field for all later calls.
     */
    public static IApplication getApp() throws WebException {
        if (null == s_app) {
            // Lookup by application name
            s_app = AppMgrFactory.getApplicationMgr().getApplication("ePortfolio");

        }
        return s_app;
    }

    public static CrystalIdentity getIdentity(HttpServletRequest request) {
        // This is null when the session holds no "CE_Session" identity. getEnterpriseSession and
        // getInfoStore then fail, so callers need a logged-on session. request.getSession()
        // creates a session when none exists.
        return (CrystalIdentity) request.getSession().getAttribute("CE_Session");
    }

    public static IEnterpriseSession getEnterpriseSession(HttpServletRequest request) {
        return MyInfoViewUtility.getIdentity(request).getSession();

    }

    public static IInfoStore getInfoStore(HttpServletRequest request) throws MyInfoViewException {
        try {
            return MyInfoViewUtility.getIdentity(request).getInfoStore();
        } catch (SDKException e) {
            throw new MyInfoViewException(e);
        }
    }

    public static SchemaBean getSchema(HttpServletRequest request) {
        // The schema is built from cookie preferences once per session and reused afterwards.
        SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
        if (schema == null) {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
            request.getSession().setAttribute("schema", schema);
        }
        return schema;
    }

    public static boolean isOpenDocDocument(ActionBean action) {
        // The match is exact and case-sensitive.
        return "opendoc".equals(action.getPath());
    }

    /**
     * Appends "sKind=<kind>&iDocID=<objId>" after the separator from getQueryStrSep. For example,
     * kind "Webi" and ID 42 give "...&sKind=Webi&iDocID=42".
     */
    protected static void appendOpenDocumentViewParams(String objId, String kind, String viewerId, StringBuffer returnPath) {
        final String kindParam = "sKind";
        final String idParam = "iDocID";

        // append params for open doc view
        // append the selected object ogId into the property...
        returnPath.append(WebUtils.getQueryStrSep(returnPath.toString()));
        returnPath.append(kindParam);
        returnPath.append("=");
        returnPath.append(kind);
        returnPath.append("&");
        returnPath.append(idParam);
        returnPath.append("=");
        returnPath.append(objId);

    }

    /**
     * A new buffer is returned on every call because callers append to it.
     */
    protected static StringBuffer getOpenDocumentViewURL() {
        return new StringBuffer("/opendoc/openDocument.jsp?bOpendocCallback=false");

    }

    protected static StringBuffer getOpenDocumentViewURL(String objId, String kind, String viewerId) {
        StringBuffer result = getOpenDocumentViewURL();
        appendOpenDocumentViewParams(objId, kind, viewerId, result);
        return result;
    }

    /**
     * Ensures that the supplied return path has the correct URL parameters to use
     * canned openDoc URLs as the custom component param, using the 'existing'
     * values as representing the object itself. This is used only for object packages,
     * because we don't know what document is contained in the object package.
     */
    protected static void getObjectPackageViewURL(int objId, StringBuffer returnPath, String viewerId) {
        // append the selected object array as the query params;
        returnPath.append(WebUtils.getQueryStrSep(returnPath.toString()));
        returnPath.append("objId");
        returnPath.append("=");
        returnPath.append(objId);

        // openDoc URL template for the contained document
        StringBuffer openDocUrl = getOpenDocumentViewURL("%SI_ID%", "%SI_KIND%", viewerId);

        //append the encoded url for custom component usage
        returnPath.append("&customCompUrl=");
        returnPath.append(Encoder.encodeURL(openDocUrl.toString()));

    }

    protected static void getWebiViewURL(HttpServletRequest request, int objId, String viewerId, StringBuffer returnPath) {
        String viewMode;
        try {
            viewMode = WebiUtility.getWebiViewModeFromPref(MyInfoViewUtility.getIdentity(request), MyInfoViewUtility
                    .getSchema(request));
        } catch (SDKException e) {
            // something went wrong, go with the default
            viewMode = "H";

        }
        // Clobber the default crystal document view
        returnPath.delete(0, returnPath.length());
        returnPath.append(getOpenDocumentViewURL().toString());
        // append the selected object ogId into the property...
        returnPath.append(WebUtils.getQueryStrSep(returnPath.toString()));
        returnPath.append("ViewType=");
        returnPath.append(Encoder.encodeURL(viewMode));
        // The viewer name is added only when one is given, and it is URL-encoded.
        if (null != viewerId) {
            returnPath.append("&");
            returnPath.append("sViewerName=");
            returnPath.append(Encoder.encodeURL(viewerId));

        }
        appendOpenDocumentViewParams(String.valueOf(objId), "Webi", viewerId, returnPath);
    }

    protected static void getFullClientViewURL(HttpServletRequest request, int objId, String viewerId, StringBuffer returnPath) {
        String viewMode;
        try {
            viewMode = FullClientUtility.getFullClientViewModeFromPref(MyInfoViewUtility.getIdentity(request), MyInfoViewUtility
                    .getSchema(request));
        } catch (SDKException e) {
            // something went wrong, go with the default
            viewMode = "H";

        }
        // Clobber the default crystal document view
        returnPath.delete(0, returnPath.length());
        returnPath.append(getOpenDocumentViewURL().toString());
        // append the selected object ogId into the property...
        returnPath.append(WebUtils.getQueryStrSep(returnPath.toString()));
        returnPath.append("ViewType=");
        returnPath.append(Encoder.encodeURL(viewMode));
        if (null != viewerId) {
            returnPath.append("&");
            returnPath.append("sViewerName=");
            returnPath.append(Encoder.encodeURL(viewerId));

        }
        appendOpenDocumentViewParams(String.valueOf(objId), "FullClient", viewerId, returnPath);
    }

    protected static void getCrystalReportViewURL(HttpServletRequest request, int objId, String viewerId, StringBuffer returnPath,
            Object options) {
        // options must be an Object[]. An empty array keeps all defaults: mode "page", toolbar
        // shown and zoom 100. A non-empty array needs at least six entries, in order: String mode,
        // Boolean toolbar, non-null String zoom, String custom zoom (read only when zoom is
        // "Custom"), String content type and String owner name.
        Object[] CrystalReportOptions = (Object[]) options;
        String reportMode = null;
        boolean bShowToolbar = true;
        String zoom = null;
        String contentType = null;
        String instanceOwnersName = null;

        if (CrystalReportOptions.length > 0) {
            reportMode = (String) CrystalReportOptions[0];
            bShowToolbar = (Boolean) CrystalReportOptions[1];
            zoom = (String) CrystalReportOptions[2];
            // Map the predefined value to it's equivalent code representation if necessary
            if (zoom.equals("Custom")) {
                String customZoom = (String) CrystalReportOptions[3];
                // If the value can be parsed via parseInt then use the 
                // zoom as the customzoom
                try {
                    // Any integer text is kept as is, so "150" stays "150". Text that does not
                    // parse, such as "abc", becomes "100".
                    Integer.parseInt(customZoom);
                    zoom = customZoom;

                } catch (NumberFormatException nfe) {
                    // Otherwise default it to 100;
                    zoom = "100";

                }
            }
            contentType = (String) CrystalReportOptions[4];
            instanceOwnersName = (String) CrystalReportOptions[5];
        }
        getOpenDocumentCrystalReportURL(request, returnPath, String.valueOf(objId), viewerId, reportMode, bShowToolbar, zoom,
                contentType, instanceOwnersName);
    }

    /*
     * This method creates a URL appropriate for either a report or a report instance
     * as opposed to creating a URL muli-purpose URL for a CrystalReport objects 
     * and CrystalReportInstance objects.
     */
    public static void getOpenDocumentCrystalReportURL(HttpServletRequest request, StringBuffer sForwardURL, String strId,
            String viewerId, String reportMode, boolean bShowToolbar, String zoom, String contentType, String instanceOwnersName) {
        //const String used
        final String paramReportMode = "sReportMode";
        final String paramShowToolbar = "toolbar";
        final String paramZoom = "sZoom";
        final String paramContentType = "sContentType";
        final String paramViewerType = "sViewer";
        final String paramApsToken = "apstoken";
        final String paramViewerName = "sViewerName";
        String finalRptId = strId;
        String finalKind = "CrystalReport"; // Defaults to the report's own kind

        sForwardURL.delete(0, sForwardURL.length());
        // construct openDoc URL from its properties
        sForwardURL.append(getOpenDocumentViewURL().toString());
        // append the selected object ogId into the property...
        sForwardURL.append(WebUtils.getQueryStrSep(sForwardURL.toString()));
        // check the reportmode which need to display in the report web component
        String finalReportMode = reportMode;

        // A null or empty mode falls back to "page". Only "page" adds the viewer type, toolbar and
        // token parameters.
        if (finalReportMode == null || finalReportMode.length() <= 0) {
            finalReportMode = "page";
        }

        sForwardURL.append(paramReportMode);
        sForwardURL.append("=");
        sForwardURL.append(finalReportMode);

        if ("page".equals(finalReportMode)) {
            CrystalIdentity ident = getIdentity(request);
            int viewer = ReportUtility.getReportViewerTypeFromPref(ident, MyInfoViewUtility.getSchema(request), request);
            String viewerType;

            // This maps the preferred viewer type to its openDoc name: 6 is "interactive", 0
            // "actx", 4 "java", and any other value "html".
            if (6 == viewer) {
                viewerType = "interactive";
            } else if (0 == viewer) {
                viewerType = "actx";
            } else if (4 == viewer) {
                viewerType = "java";
            } else {
                viewerType = "html";
            }

            sForwardURL.append("&");
            sForwardURL.append(paramViewerType);
            sForwardURL.append("=");
            sForwardURL.append(viewerType);
            sForwardURL.append("&");

            sForwardURL.append(paramShowToolbar);
            sForwardURL.append("=");
            if (bShowToolbar) {
                sForwardURL.append("show");
            } else {
                sForwardURL.append("hide");
            }

            // The logon token is added only for viewer types 0 and 4. The "&apstoken=" text is
            // appended before the token is fetched, so a failed fetch leaves the parameter with no
            // value.
            if (0 == viewer || 4 == viewer) {
                try {
                    sForwardURL.append("&");
                    sForwardURL.append(paramApsToken);
                    sForwardURL.append("=");
                    sForwardURL.append(Encoder.encodeURL(ident.getWCALogonToken()));
                } catch (com.dranetor.sdk.exception.SDKException sdke) {
                    // Leave empty token
                }
            }
        }
        sForwardURL.append("&");
        sForwardURL.append(paramZoom);
        sForwardURL.append("=");

        // If page view with actual zoom value, then append the zoom
        if (zoom != null && zoom.length() > 0) {
            sForwardURL.append(zoom);
        } else {
            sForwardURL.append("100");
        }
        // OnDemand Report
        sForwardURL.append("&");
        sForwardURL.append(paramContentType);
        sForwardURL.append("=");
        // Every content type except "OnDemand", including null, looks for the newest matching
        // instance under the report. "OnDemand" always views the report itself.
        if (contentType == null || contentType.equals("") || !contentType.equals("OnDemand")) {
            // Most recent instance from above
            StringBuffer instanceQuery = new StringBuffer();
            instanceQuery
                    .append("SELECT TOP 1 SI_ID, SI_KIND FROM CI_INFOOBJECTS WHERE SI_PARENTID = ");
            instanceQuery.append(strId);
            instanceQuery
                    .append(" AND SI_INSTANCE = 1 AND SI_RECURRING = 0 AND SI_SCHEDULE_STATUS = 1 ");
            if (contentType != null && contentType.equals("InstanceOwner") && instanceOwnersName != null) {
                // Quotes in the owner name are doubled so they stay inside the literal
                instanceQuery.append(" AND SI_OWNER = '").append(instanceOwnersName.replace("'", "''")).append("'");
            }
            // With TOP 1 and descending start time, only the most recent matching instance is
            // used.
            instanceQuery.append(" ORDER BY SI_STARTTIME DESC");
            try {
                IInfoObjects instanceInfoObjects = getInfoStore(request).query(instanceQuery.toString());
                if (instanceInfoObjects.size() > 0) {
                    // Use the most recent instance instead of the report
                    IInfoObject aInfoObject = (IInfoObject) instanceInfoObjects.get(0);
                    finalRptId = String.valueOf(aInfoObject.getID());
                    // The kind comes from the instance, so sKind and iDocID both point at the
                    // instance rather than the report.
                    finalKind = aInfoObject.getKind();
                }
            } catch (com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview.MyInfoViewException mive) {
                // Continue with the report itself
            } catch (com.dranetor.sdk.exception.SDKException sdke) {
                // Continue with the report itself
            }
        }

        // append the viewer name if relevant
        if (null != viewerId) {
            sForwardURL.append("&");
            sForwardURL.append(paramViewerName);
            sForwardURL.append("=");
            sForwardURL.append(Encoder.encodeURL(viewerId));

        }
        // append extra param for view kind
        appendOpenDocumentViewParams(finalRptId, finalKind, viewerId, sForwardURL);
    }

    protected static class ActionUri {
        private static final String ACTION_MARKER = "&&";

        private static final int ACTION_MARKER_LENGTH = ACTION_MARKER.length();

        private static final String ACTION_SEP = ",";

        private static final int ACTION_SEP_LENGTH = ACTION_SEP.length();

        public String m_action = null;

        public int m_id = (-1);

        public String m_kind = null;

        public ActionUri(String actionName, int objId, String kind) {
            m_action = actionName;
            m_id = objId;
            m_kind = kind;
        }

        /**
         * The expected format is "&&action,id[,kind]". For example,
         * "&&viewlastinstance,42,CrystalReport" gives action "viewlastinstance", ID 42 and kind
         * "CrystalReport". "&&view,7" leaves m_kind null. The kind is the whole rest of the
         * string, so it may itself contain commas. A missing separator, a non-integer ID or an
         * empty action all throw IllegalArgumentException.
         */
        public ActionUri(String actionUri) {
            if (!IsActionUri(actionUri)) {
                throw new IllegalArgumentException();

            }
            int iIDSep = actionUri.indexOf(ACTION_SEP);
            if (-1 == iIDSep) {
                throw new IllegalArgumentException();
            }

            // The ID...
            int iKindSep = actionUri.indexOf(ACTION_SEP, iIDSep + ACTION_SEP_LENGTH);
            try {
                if (-1 == iKindSep) {
                    // There's no kind, thus, the ID is from the rest of string.
                    m_id = Integer.parseInt(actionUri.substring(iIDSep + ACTION_SEP_LENGTH));
                } else {
                    // The ID is from iIDSep (comma) to iKindSep (comma); the 
                    // m_kind is from iKindSep to end of string.
                    m_id = Integer.parseInt(actionUri.substring(iIDSep + ACTION_SEP_LENGTH, iKindSep));

                }
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException();
            }
            // An ID of 0 is mapped to object 23.
            if (m_id == 0) {
                m_id = 23;
            }

            // The action must have at least one character: "&&,5" has its separator at index 2 and
            // is rejected.
            if (iIDSep > ACTION_MARKER_LENGTH) {
                m_action = actionUri.substring(ACTION_MARKER_LENGTH, iIDSep);
                if (-1 != iKindSep) {
                    m_kind = actionUri.substring(iKindSep + ACTION_SEP_LENGTH);

                }
                return;
            }
            throw new IllegalArgumentException();
        }

        /**
         * This writes the format the parser reads. An ID of 0 that was parsed as 23 comes back out
         * as 23, and a null kind is left out. ("view", 42, null) gives "&&view,42".
         */
        public String toString() {
            return ACTION_MARKER + m_action + ACTION_SEP + m_id
                    + (null == m_kind ? "" : ACTION_SEP + m_kind);

        }

        public static boolean IsActionUri(String input) {
            // A null input throws NullPointerException instead of returning false.
            return input.startsWith(ACTION_MARKER);

        }

    }

}
