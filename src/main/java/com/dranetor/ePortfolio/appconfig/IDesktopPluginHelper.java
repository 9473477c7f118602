package com.dranetor.ePortfolio.appconfig;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;

/**
 * <code>IDesktopPluginHelper</code> is used to perform basic containment queries against an installed
 * <code>IApplicationPlugin</code>.
 */
public interface IDesktopPluginHelper
{
    /**
     * <code>initialize()</code> is called when the plugin is registered and wnat to perform some kind of
     * initialization.
     */
    void initialize();

    /**
     * Returns beans for the actions that pass. AbstractPluginHelper accepts a null obj and then
     * skips right checks, setting no target ID or params.
     */
    ActionBean[] checkActions(IAction[] actions, IEnterpriseSession session, IInfoStore iStore, IInfoObject obj) throws SDKException;

    /**
     * <code>checkPreferences</code> tells whether the plugin applies for the given server type.
     * 
     * @param isEnterprise
     */
    boolean checkPreferences(boolean isEnterprise);

    /**
     * <code>checkPreferences</code> allows the translation of EnterpriseMode products into IApplicationPlugin filter
     * results.
     * 
     * @param productID
     *            int
     * @return boolean leaves the preference assessment up to the implementations of this method.
     */
    boolean checkPreferences(int productID);

    /**
     * <code>PRODUCT_ENTERPRISE</code> Defines what constitutes as a full Enterprise product mode.
     */
    public final static int PRODUCT_ENTERPRISE = 0;
    /**
     * <code>PRODUCT_CRServer</code> defines what constitutes as a CRSERVER mode product enterpriseMode.
     */
    public final static int PRODUCT_CRServer = 1;
    /**
     * <code>PRODUCT_Cassini</code> defines what constitutes as a Cassini mode product enterpriseMode.
     */
    public final static int PRODUCT_Cassini = 2;
}
