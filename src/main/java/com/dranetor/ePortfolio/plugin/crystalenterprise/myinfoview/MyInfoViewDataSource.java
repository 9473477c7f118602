package com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview;

import com.torvevia.tagcontrols.appbindings.FolderTreeCtrlDataSource;
import com.torvevia.tagcontrols.appbindings.IIdentityInfo;
import com.torvevia.tagcontrols.appbindings.InfoStoreTreeCtrlDataSourceBase;
import com.torvevia.tagcontrols.genericcontrols.ITreeNode;
import com.dranetor.client.logic.LanguageUtils;
import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.ActionBean;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginConfig;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.webapp.exception.WebException;
import com.dranetor.webapp.framework.AppMgrFactory;
import com.dranetor.webapp.framework.IApplication;
import com.dranetor.webapp.framework.IPluginConfiguration;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * data source class for the folder tree control on the My Info View page
 */
public class MyInfoViewDataSource extends FolderTreeCtrlDataSource {

    /**
     * our web application
     */
    protected IApplication m_app =null;

    /**
     * path prefix placed before the plugin icon urls
     */
    protected String m_appPath;

    /**
     * Needed by the schema to resolve plugin icon URLs.
     */
    protected ServletContext m_context;
    
    /**
     * for getting plugins' icons
     */
    protected SchemaBean m_schema;

    /**
     * a mapping of the progID's of objects to the url's of their icons
     */
    protected static volatile Map s_imageMap = null;

    /**
     * a set of the progID's of objects that can be selected
     */
    protected static volatile Set s_selectableSet;

    /**
     * empty constructor, you must call this init function before using this
     * data source
     */
    public MyInfoViewDataSource() {
        // Leaves every field unset; init must be called before use.
        super();
    }

    /**
     * constructor you can use to automatically initialize the data source
     * this constructor calls init() for you.  See that method for a
     * description of parameters
     */
    public MyInfoViewDataSource(    IIdentityInfo identInfo,
                                    Locale inLocale,
                                    HttpServletRequest request,
                                    String inImagesUrlPrefix,
                                    String appPath) {
        super();
        init(identInfo, inLocale, request, inImagesUrlPrefix, appPath);
    }

    /**
     * overload of the super class method
     * do not use this method, it will always throw an exception.
     * The proper way to init is to call the method with the HttpServletRequest
     * parameter.
     */
    public void init(   IEnterpriseSession es,
                        Locale inLocale,
                        String inImagesUrlPrefix) {
        // Always throws, because the icon map needs a request for its servlet context and schema.
        throw new UnsupportedOperationException();
    }

    /**
     * initializes this object as a new data source for use in a tree control
     *
     * @param identInfo an instance of the application's IIdentityInfo
     *      implementation.
     *      used for user authentication
     * @param inLocale the current locale of the request
     * @param request the current http request
     * @param inImagesUrlPrefix the image path prefix to use in front of
     *      image action parameters.
     * @param appPath the path prefix placed before the plugin icon urls
     */
    public void init(   IIdentityInfo identInfo,
                        Locale inLocale,
                        HttpServletRequest request,
                        String inImagesUrlPrefix,
                        String appPath) {
        super.init(identInfo, inLocale, inImagesUrlPrefix);
        m_appPath = appPath;
        // Uses the servlet API's getSession(), which creates a session if none exists.
        m_context = request.getSession().getServletContext();
        m_schema = (SchemaBean)request.getSession().getAttribute("schema");
        // Prefers the schema stored in the session under "schema". Otherwise it builds one from
        // the request's cookie preferences.
        if(m_schema == null) {
            m_schema = new SchemaBean();
            m_schema.setPrefsFromCookie(request);
        }
    }

    /**
     * overload of the super method to add the objects described in our
     * imageMap
     */
    protected Map getImageMap() {
        // The map is static, so the first instance to reach this builds it for all instances.
        if(null == s_imageMap || s_imageMap.isEmpty()) {
            synchronized(MyInfoViewDataSource.class) {
                populateStaticMaps();
            }
        }
        return s_imageMap;
    }

    /**
     * returns a set containing the progID's of objects
     * that should be selectable (as opposed to being okay
     * to browse into, but not select)
     */
    protected Set getSelectableSet() {
        if(null == s_selectableSet || s_selectableSet.isEmpty()) {
            synchronized(MyInfoViewDataSource.class) {
                populateStaticMaps();
            }
        }
        return s_selectableSet;
    }

    /**
     * overload of the super method to add our custom fields to the query
     */
    protected String getQueryFields(    String uidPrefix,
                                        int parentId){
        StringBuffer qBuf = new StringBuffer();
        qBuf.append(super.getQueryFields(uidPrefix, parentId));
        // Appended after the parent's field list, so it begins with a comma.
        qBuf.append(", SI_HASSAVEDDATA, SI_LAST_SUCCESSFUL_INSTANCE_ID");
        return qBuf.toString();
    }

    /**
     * overload of the super method to exclude My Info View objects, program
     * objects and multilingual orphans from the query
     */
    protected String getQueryWhere(     String uidPrefix,
                                        int parentId) {
        // Wrapping the parent clause in parentheses makes the added ANDs apply to all of it, even
        // if it contains OR. The result looks like: (parent) AND SI_PROGID !=
        // 'CrystalEnterprise.MyInfoView' AND SI_PROGID != 'CrystalEnterprise.Program' AND
        // Orphans("SI_NAME='...'").
        StringBuffer qBuf = new StringBuffer();
        qBuf.append("(");
        qBuf.append(super.getQueryWhere(uidPrefix, parentId));
        qBuf.append(") AND SI_PROGID != '");
        qBuf.append("CrystalEnterprise.MyInfoView");
        qBuf.append("' AND SI_PROGID != '");
        qBuf.append("CrystalEnterprise.Program");
        qBuf.append("' AND Orphans(\"SI_NAME='");
        qBuf.append(LanguageUtils.MULTILANG_RELATION);
        qBuf.append("'\")");
        return qBuf.toString();
    }

    /**
     * helper function to create the node value to use for and object's node
     */
    private String createNodeValue(String actionUri, String objName) {
        // Node value format is "actionUri;title".
        StringBuffer nodeValueBuf = new StringBuffer();
        nodeValueBuf.append(actionUri);
        nodeValueBuf.append(";");
        nodeValueBuf.append(objName);
        return nodeValueBuf.toString();
    }
    
    /**
     * overload of the super method to add our custom action string to the
     * value of top level folder nodes
     */
    protected void populateTopLevelNode(ITreeNode node) {
        super.populateTopLevelNode(node);
        //
        //  only if this is an InfoObjectNode wrapper
        //
        if(node instanceof InfoObjectNode) {
            InfoObjectNode curNode = (InfoObjectNode) node;

            //
            //  get node value based on an appropriate action for this object
            //
            String progId = curNode.retrieveProgId();
            // Folders, favorites folders and inboxes always open the listing action and are always
            // selectable.
            if(    ("CrystalEnterprise.Folder".equals(progId)) ||
                (    ("CrystalEnterprise.FavoritesFolder".equals(progId)) ||
                    (("CrystalEnterprise.Inbox".equals(progId)))) ) {
                setNodeValue(
                    node,
                    createNodeValue(
                        MyInfoViewUtility.createActionUri(
                            "showlisting",
                            Integer.parseInt(node.retrieveUid()),
                            curNode.retrieveKind()),
                        curNode.retrieveTitle())
                    );
                setNodeSelectable(node, true);
            }
        }
    }

    /**
     * overload of the super method to add our custom action string to the
     * node's value
     *
     * The action is an IAction from the plugin's
     * IDesktopPluginConfig.getMyInfoViewActions() array.  It is specified
     * for the FIRST action listed to which the current user has permission
     *
     * This object's Id is also packaged with the action.
     */
    protected void populateNode(    ITreeNode node, IInfoObject obj ) {
        super.populateNode(node, obj);
        // if not selectable, don't check permissions and set the action
        if(!node.retrieveIsSelectable())
            return;
        try {
            //
            //  get node value based on an appropriate action for this object
            //
            String progId = obj.getProgID();
            if(    ("CrystalEnterprise.Folder".equals(progId)) ||
                (    (("CrystalEnterprise.FavoritesFolder".equals(progId))||
                   (("CrystalEnterprise.Inbox".equals(progId)))) )) {
                setNodeValue(
                    node,
                    createNodeValue(
                        MyInfoViewUtility.createActionUri(
                            "showlisting",
                            obj.getID(),
                            obj.getKind()),
                        obj.getTitle()));
                setNodeSelectable(node, true);
                return;
            } else {
                //
                //  get a list of this node's actions (including those that
                //  the current user does not have permission to run)
                //
                setNodeSelectable(node, false);
                populateApplication();
                if(null == m_app)
                    return;
                IDesktopPluginConfig pluginCfg =
                    (IDesktopPluginConfig)
                    m_app.getPluginConfiguration(obj.getProgID());
                IAction[] actions = pluginCfg.getMyInfoViewActions();
                //
                //  get this plugin's helper object (or create a default one)
                IDesktopPluginHelper pluginHelper = pluginCfg.getPluginHelper();
                // With no plugin helper configured, an AbstractPluginHelper with no overrides is
                // used. A null store is passed to checkActions, so helpers fetch it from the
                // session.
                if(null == pluginHelper)
                    pluginHelper = new AbstractPluginHelper(){};
                //
                //  keep only the actions the current user may run
                //
                ActionBean checkedActions[] = pluginHelper.checkActions(
                                                    actions,
                                                    m_es,
                                                    null,
                                                    obj);
                //
                //  if at least one action is available
                //
                if(checkedActions.length > 0) {
                    // use the first available action
                    ActionBean curAction = checkedActions[0];
                    // add the action string as the node value
                    setNodeValue(
                        node,
                        createNodeValue(
                            MyInfoViewUtility.createActionUri(
                                curAction.getName(),
                                obj.getID(),
                                obj.getKind()),
                            obj.getTitle()));
                    // The first permitted action, in configured order, becomes the node's action.
                    setNodeSelectable(node, true);
                }
            }
        } catch(WebException e) {
            // Only the message text survives in the RuntimeException; the original exception is
            // not chained as its cause.
            throw new RuntimeException(e.toString());
        } catch(SDKException ex) {
            throw new RuntimeException(ex.toString());
        }
    }

    /**
     * helper to populate this object's reference to the application object
     */
    protected void populateApplication() {
        // Looks up the application once. If a WebException occurs, m_app stays null and the lookup
        // is retried on the next call.
        if(null != m_app)
            return;
        try {
            m_app = AppMgrFactory.getApplicationMgr().getApplication("ePortfolio");
        } catch(WebException ex) {}
    }

    /**
     * helper to populate this class's static image map and selectable set
     * from the plugin configurations
     */
    protected void populateStaticMaps() {
        // The instance's schema is taken and cleared, so only the first call on an instance can
        // use it.
        SchemaBean schema;
        
        schema = m_schema;
        m_schema = null;
        
        // Once both static collections exist and are non-empty they are never rebuilt.
        if(    (null != s_imageMap) && !s_imageMap.isEmpty() &&
            (null != s_selectableSet) && !s_selectableSet.isEmpty())
            return;
        populateApplication();
        // Without an application or schema, empty collections are stored. A later call retries
        // the build.
        if((null == m_app) || null == schema) {
            s_imageMap = new HashMap(0);
            s_selectableSet = new HashSet(0);
            return;
        }
        
        Set selectableSet;
        Map imageMap;
        int nPlugins;
        try {
            Collection pluginConfigs = m_app.getPluginConfigurations();
            // Sized for every plugin plus the three folder types added after the loop.
            nPlugins = pluginConfigs.size();
            // create a set sized to hold all plugins plus 3 standard
            // folder type objects
            selectableSet = new HashSet(nPlugins+3);
            // get the parent's map of basic objects
            imageMap = new HashMap(super.getImageMap());
            // add mappings based on our list of plugins
            Iterator iter = pluginConfigs.iterator();
            while(iter.hasNext()) {
                IDesktopPluginConfig curPluginConfig = (IDesktopPluginConfig)iter.next();
                // Each plugin gets an icon entry of "//" + m_appPath + schema URL. For example,
                // appPath "app" with URL "/i.gif" gives "//app/i.gif".
                String curProgID = ((IPluginConfiguration) curPluginConfig).getProgID();
                //
                //  if any of the plugin's actions are targeted towards
                //  myInfoView, then the objects of this type are selectable
                //  on myInfoView
                //
                IAction[] myInfoViewActions =
                        curPluginConfig.getMyInfoViewActions();
                // A type is selectable only if its plugin has at least one My Info View action.
                if((null != myInfoViewActions) &&
                    (myInfoViewActions.length > 0)) {
                    selectableSet.add(curProgID);
                }
                // add the plugin icon url
                imageMap.put(
                        curProgID,
                        new StringBuffer().append("//").
                            append(m_appPath).
                            append(schema.getUrl(
                                    m_context,
                                    curPluginConfig.getIconKey())).toString());
            }
            //  add folder objects that can be browsed
            selectableSet.add("CrystalEnterprise.FavoritesFolder");
            // Folder types are selectable whether or not any plugin lists them.
            selectableSet.add("CrystalEnterprise.Folder");
            selectableSet.add("CrystalEnterprise.Inbox");
            //  add the generic object to the image map in case we hit
            //  one we don't know
            imageMap.put(
                InfoStoreTreeCtrlDataSourceBase.IMAGE_NOT_FOUND,
                "ce_generic_object.gif");
            //  store these for later use
            s_selectableSet = selectableSet;
            // Both statics are assigned only after they are fully built, so a WebException leaves
            // neither half filled.
            s_imageMap = imageMap;
        } catch(WebException e) {
            // A failure listing plugins stores empty collections in place of partial ones.
            s_imageMap = new HashMap(0);
            s_selectableSet = new HashSet(0);
            return;
        }
    }

}
