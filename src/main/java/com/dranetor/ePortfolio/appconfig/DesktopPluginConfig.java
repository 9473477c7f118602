package com.dranetor.ePortfolio.appconfig;

import com.dranetor.webapp.util.persistence.IPersistentSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the configuration information contained in the application element of the
 * config file. These are the attributes for the item in the application section that
 * doesn't relate to the framework or to security.
 */
class DesktopPluginConfig implements IDesktopPluginConfig, IPersistentSupport {

    // fields that only specific apps will care about
    IAction[] m_actions;

    IAction[] m_createActions = null;
    
    IAction[] m_inboxActions = null;

    Action m_uploadAction = null;

    /**
     * A url reference to the resource file to be used versus the automatically
     * detected resource file.
     */
    String m_resource;

    /**
     * The progID of the application.
     */
    String m_progID;

    /**
     * The ID of the name the application is identified as in the UI.
     */
    String m_descriptionID;

    private String m_helperClass;

    /**
     * Pending actions like this one hold parts between their part paths and their closing path.
     * They are null when no action is being assembled.
     */
    private Action m_action;

    private Action m_createAction;

    private List m_actionsCol;

    private List m_createActionsCol = null;

    private String m_preferencePath;

    // thumbnail index associated with this plugin. Default is 0
    private int m_index;

    /**
     * Defaults to an empty string, not null, when "icon/iconkey" is absent.
     */
    private String m_iconKey = "";

    /**
     * The trailing slash separates part paths from the closing path "actions/action". Neither this
     * prefix nor the default-action prefix matches the closing path, so branch order does not
     * capture it.
     */
    private static final String ACTION_PREFIX = "actions/action/";

    private static final String DEFAULT_ACTION_PREFIX = "actions/default-action/";

    private static final String CREATE_ACTION_PREFIX = "actions/create-action/";

    private static final String UPLOAD_ACTION_PREFIX = "actions/upload-action/";
    
    private static final String APPSFRAME_ACTION_PREFIX = "actions/appsframe-action/";

    private static final String INBOX_ACTION_PREFIX = "inboxactions/action/";

    private static final String DEFAULT_INBOX_ACTION_PREFIX = "inboxactions/default-action/";

    // these are the fields used for handling component actions
    IAction[] m_componentActions;

    private Action m_componentAction;

    private List m_componentActionsCol;

    private static final String COMPONENTACTION_PREFIX = "componentactions/action/";

    IAction[] m_myInfoViewActions;
    
    private List m_myInfoViewActionsCol;

    private Action m_myInfoViewAction;

    private static final String MYINFOVIEWACTION_PREFIX = "myinfoviewactions/action/";
    
    private List m_inboxActionsCol;

    private Action m_inboxAction;
    
    private Class m_desktopPluginHelperClass;

    private Action m_appsframeAction;
    
    private List m_appsframeActionsCol;
    
    private IAction[] m_appsframeActions;
    
    /**
     * sets the value for a given path.
     */
    public void setValue(String path, Object value) {
        // Paths arrive in document order. Each "<section>/action/..." part path fills one pending
        // Action, and the matching closing path without the trailing slash appends it to that
        // section's list and clears it. The "actions" path then copies the lists into arrays, so
        // it must come after its child actions. A list that was never created leaves its array
        // null.
        if (path.equals("resource")) {
            // resource file for app being called. This is used to override the
            // automatically detected resource file.
            m_resource = (String) value;
        } else if (path.equals("progID")) {
            // progID of the app
            m_progID = (String) value;
        } else if (path.equals("descriptionID")) {
            // the description ID is the name that the app will be identified
            // as in the UI
            m_descriptionID = (String) value;
        } else if (path.equals("actions")) {
            // the actions are implemented as a strongly typed set
            // we just need to convert them into an array.
            //save off the list of Actions as an IAction array
            if (null != m_actionsCol) {
                // The copy is an Action[], so it can be assigned to IAction[]. Later changes to
                // the list do not reach this array.
                m_actions = (IAction[]) m_actionsCol.toArray(new Action[0]);
            }
            if (null != m_createActionsCol) {
                m_createActions = (IAction[]) m_createActionsCol.toArray(new Action[0]);
            }
            if (null != m_appsframeActionsCol) {
                m_appsframeActions = (IAction[]) m_appsframeActionsCol.toArray(new Action[0]);
            }
        } else if (path.equals("preference/path")) {
            // this is the path of the regkey where the preferences are stored.
            // if present it's a string, if it isn't present no value is saved.
            m_preferencePath = (String) value;
        } else if (path.equals("thumbnail/index")) {
            // Throws NumberFormatException on non-numeric text. If this path never arrives, the
            // index stays 0.
            m_index = Integer.parseInt((String) value);
        } else if (path.equals("helper/class")) {
            m_helperClass = (String) value;
        } else if (path.equals("icon/iconkey")) {
            m_iconKey = (String) value;
        } else if (path.startsWith(ACTION_PREFIX)) {
            // the action is composite so has sub parts,
            // string here is not a concatenation of all the parts. It's just
            // needed for the parts initializing the action.
            if (m_action == null) {
                // create a new strongly typed action object
                m_action = new Action();
            }
            // let the action initialize it's sub parts.
            m_action.setValue(path.substring(ACTION_PREFIX.length()), value);
        } else if (path.startsWith(DEFAULT_ACTION_PREFIX)) {
            // the action is composite so has sub parts, porcess as above.
            // set a flag marking that this action is the default action.
            if (m_action == null) {
                // The default flag is set only when this path starts a new pending action.
                m_action = new Action();
                m_action.setDefault(true);
            }
            // let the action initialize it's sub parts.
            m_action.setValue(path.substring(DEFAULT_ACTION_PREFIX.length()), value);
        } else if (path.equals("actions/action")) {
            // add the newly created action to the list of actions
            // in the order that it's parts were loaded.
            if (m_actionsCol == null)
                m_actionsCol = new ArrayList();
            m_actionsCol.add(m_action);
            m_action = null;
        } else if (path.equals("actions/default-action")) {
            // add the newly created default action to the list of actions
            // but insert it at postion 0;
            if (m_actionsCol == null || m_actionsCol.size() == 0) {
                m_actionsCol = new ArrayList();
                m_actionsCol.add(m_action);
            } else {
                Action tmpAction = (Action) m_actionsCol.get(0);
                m_actionsCol.set(0, m_action);
                m_actionsCol.add(tmpAction);
            }
            m_action = null;
        } else if (path.startsWith(CREATE_ACTION_PREFIX)) {
            if (null == m_createAction) {
                m_createAction = new Action();
            }
            m_createAction.setValue(path.substring(CREATE_ACTION_PREFIX.length()), value);
        } else if (path.equals("actions/create-action")) {
            if (null == m_createActionsCol) {
                m_createActionsCol = new ArrayList();
            }
            m_createActionsCol.add(m_createAction);
            m_createAction = null;
        } else if (path.startsWith(UPLOAD_ACTION_PREFIX)) {
            if (null == m_uploadAction) {
                m_uploadAction = new Action();
            }
            // The upload action has no closing path, so every part is written into this single
            // action. Seeing any part makes getHasUploadAction true.
            m_uploadAction.setValue(path.substring(UPLOAD_ACTION_PREFIX.length()), value);
        } else if (path.startsWith(APPSFRAME_ACTION_PREFIX)) {
            if (null == m_appsframeAction) {
                m_appsframeAction = new Action();
            }
            m_appsframeAction.setValue(path.substring(APPSFRAME_ACTION_PREFIX.length()), value);
        } else if (path.equals("actions/appsframe-action")) {
            if (null == m_appsframeActionsCol) {
                m_appsframeActionsCol = new ArrayList();
            }
            m_appsframeActionsCol.add(m_appsframeAction);
            m_appsframeAction = null;
        } else if (path.equals("componentactions")) {
            // Expects at least one closed "componentactions/action" before this path, because the
            // list is created only there.
            m_componentActions = (IAction[]) m_componentActionsCol
                    .toArray(new Action[0]);
        } else if (path.startsWith(COMPONENTACTION_PREFIX)) {
            if (m_componentAction == null) {
                m_componentAction = new Action();
            }
            m_componentAction.setValue(path.substring(COMPONENTACTION_PREFIX
                    .length()), value);
        } else if (path.equals("componentactions/action")) {
            if (m_componentActionsCol == null) {
                m_componentActionsCol = new ArrayList();
            }
            m_componentActionsCol.add(m_componentAction);
            m_componentAction = null;
        }else if (path.startsWith(MYINFOVIEWACTION_PREFIX)) {
            if (null == m_myInfoViewAction) {
                m_myInfoViewAction = new Action();
            }
            m_myInfoViewAction.setValue(path.substring(MYINFOVIEWACTION_PREFIX.length()), value);
        } else if (path.equals("myinfoviewactions/action")) {
            if (null == m_myInfoViewActionsCol) {
                m_myInfoViewActionsCol = new ArrayList();
            }
            m_myInfoViewActionsCol.add(m_myInfoViewAction);
            m_myInfoViewAction = null;
        } else if (path.equals("myinfoviewactions")) {
            // Same rule: at least one closed "myinfoviewactions/action" must come first.
            m_myInfoViewActions = (IAction[]) m_myInfoViewActionsCol.toArray(new Action[0]);
        } else if (path.startsWith(INBOX_ACTION_PREFIX)) {
            if (null == m_inboxAction) {
                m_inboxAction = new Action();
            }
            m_inboxAction.setValue(path.substring(INBOX_ACTION_PREFIX.length()), value);
        } else if (path.equals("inboxactions/action")) {
            if (null == m_inboxActionsCol) {
                m_inboxActionsCol = new ArrayList();
            }
            m_inboxActionsCol.add(m_inboxAction);
            m_inboxAction = null;
        } 
        else if (path.startsWith(DEFAULT_INBOX_ACTION_PREFIX)) {
            if (null == m_inboxAction) {
                m_inboxAction = new Action();
                // set a flag marking that this action is the default action.
                m_inboxAction.setDefault(true);
            }
            // let the action initialize it's sub parts.
            m_inboxAction.setValue(path.substring(DEFAULT_INBOX_ACTION_PREFIX.length()), value);
        } else if (path.equals("inboxactions/default-action")) {
            // Same reordering as the default in "actions": the default goes to index 0 and the old
            // first entry moves to the end.
            if (m_inboxActionsCol == null || m_inboxActionsCol.size() == 0) {
                m_inboxActionsCol = new ArrayList();
                m_inboxActionsCol.add(m_inboxAction);
            } else {
                Action tmpAction = (Action) m_inboxActionsCol.get(0);
                m_inboxActionsCol.set(0, m_inboxAction);
                m_inboxActionsCol.add(tmpAction);
            }
            m_inboxAction = null;
        } 
        
        else if (path.equals("inboxactions")) {
            // Expects the inbox list to exist, from at least one closed inbox action or default
            // action.
            m_inboxActions = (IAction[]) m_inboxActionsCol
                    .toArray(new Action[0]);
        } 
    }

    public String getResource() {
        return m_resource;
    }

    public String getProgID() {
        return m_progID;
    }

    public IAction[] getActions() {
        return m_actions;
    }

    public boolean getHasDefaultAction() {
        // Depends on default actions being stored at index 0. Returns false when m_actions is null
        // or empty.
        return (null != m_actions) && (m_actions.length > 0) && m_actions[0].isDefault();
    }

    public boolean getHasCreateAction() {
        // True only if a create action was closed before the "actions" path was handled.
        return null != m_createActions;
    }

    public IAction[] getCreateActions() {
        return m_createActions;
    }

    public boolean getHasUploadAction() {
        return null != m_uploadAction;
    }

    public IAction getUploadAction() {
        return m_uploadAction;
    }

    public String getPreference() {
        return m_preferencePath;
    }

    public int getThumbnail() {
        return m_index;
    }

    /**
     * The class is loaded once through the context class loader and cached. Every call creates and
     * initializes a new helper instance. If the class is not found, the name is cleared so later
     * calls return null at once. If instantiation fails, null is returned, the class is kept, and
     * the next call tries again.
     */
    public IDesktopPluginHelper getPluginHelper() {
        IDesktopPluginHelper helper = null;
        if (m_desktopPluginHelperClass == null) {
            if (m_helperClass == null)
                return null;
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            try {
                m_desktopPluginHelperClass = cl.loadClass(m_helperClass);
            } catch (ClassNotFoundException e) {
                // a helper class is configured but can't be found. wipe out
                // the helper class name so that we don't keep looking for it
                // in each call to this method but keep things running
                m_helperClass = null;
                return null;
            }
        }
        try {
            helper = (IDesktopPluginHelper) m_desktopPluginHelperClass.newInstance();
            helper.initialize();
        } catch (InstantiationException e) {
            // leave the helper class name in. We found it so we think it's
            // valid. This just means somebody has written a bad handler class.
        } catch (IllegalAccessException e) {
            // leave the helper class name in. We found it so we think it's
            // valid. This just means somebody has written a bad handler class.
        }
        return helper;
    }
    
    public String getDescriptionID() {
        return m_descriptionID;
    }

    public IAction[] getComponentActions() {
        return m_componentActions;
    }

    public IAction[] getMyInfoViewActions() {
        return m_myInfoViewActions;
    }

    public IAction[] getInboxActions() {
        // Returns an empty array, never null, when no "inboxactions" path was handled.
        if (null == m_inboxActions) {
            return new IAction[0];
        }
        return m_inboxActions;
    }

    public boolean getHasAppsframeAction() {
        // False both when the array was never built and when it is empty.
        return (null != m_appsframeActions) && (m_appsframeActions.length > 0);
    }

    public IAction[] getAppsframeActions() {
        if (null == m_appsframeActions) {
            return new IAction[0];
        }
        return m_appsframeActions;
    }

    public String getIconKey() {
        return m_iconKey;
    }
    
}
