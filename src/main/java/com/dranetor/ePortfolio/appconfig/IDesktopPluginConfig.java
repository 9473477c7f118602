package com.dranetor.ePortfolio.appconfig;

import com.dranetor.webapp.framework.IPluginConfiguration;

/**
 * Read access to one application's plugin settings.
 */
public interface IDesktopPluginConfig extends IPluginConfiguration {

    public IAction[] getActions();

    /**
     * In DesktopPluginConfig this reads the first action's default flag and needs at least one
     * action.
     */
    public boolean getHasDefaultAction();

    public boolean getHasCreateAction();

    public IAction[] getCreateActions();

    public boolean getHasUploadAction();

    /**
     * return the action to be performed when uploading a file
     * 
     * @return the upload action
     */
    public IAction getUploadAction();

    /**
     * returns the registry path for the preference. get will return null if the the
     * value is not stored in the registry for this application.
     */
    public String getPreference();

    /**
     * the thumbnail index for this application
     * 
     * @return the index to return.
     */
    public int getThumbnail();

    /**
     * this method is responsible for instantiating and returning an instance of the
     * configured helper class.
     * 
     * @return the desktop handler helper class or null if desktop as nothing special to
     *         do.
     * 
     */
    public IDesktopPluginHelper getPluginHelper();

    /**
     * Returns a list of the actions which will be displayed in the 
     * WebIntelligence Report menu.  This method is required by web components 
     * which would like to launch actions from the WebIntelligence Report menu,
     * for example, to launch the WebIntelligence viewer on an embedded report
     * 
     * @return  The list of actions which will be displayed in the WebIntelligence 
     * 			Report Menu
     */
    public IAction[] getComponentActions();
    
    /**
     * DesktopPluginConfig returns an empty array rather than null when none are configured.
     */
    public IAction[] getInboxActions();
    
    public IAction[] getMyInfoViewActions();
    
    /**
     * @return the icon key specified in applications.xml 
     */
    public String getIconKey();
    
    /**
     * True only when getAppsframeActions has at least one entry.
     */
    public boolean getHasAppsframeAction();
    
    public IAction[] getAppsframeActions();
    
}
