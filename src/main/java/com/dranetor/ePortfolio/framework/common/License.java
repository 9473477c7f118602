package com.dranetor.ePortfolio.framework.common;

import com.torvevia.log.Logger;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;

import java.util.HashMap;
import java.util.Map;

public class License
{

    /** Has the license of the Dashboard Manager */
    public static final String DM_LICENSE = "DM";

    /** Has the license of Set Analyzer */
    public static final String SETS_LICENSE = "SETS";

    /** Has the license of Statistical Process Control */
    public static final String SPC_LICENSE = "SPC";

    /** Has the license of Prediction */
    public static final String MINING_LICENSE = "MINING";

    /** Has the license of Performance Manager */
    public static final String PM_LICENSE = "PERFMANAGER";

    /** Uses the same license key as the Dashboard Manager */
    public static final String AF_LICENSE = "AF";

    /** A cached instance of this wrapper class. */
    private static License instance;

    /** 6 licenses */
    private static final int TOTAL_LICENSES = 6;

    /** A Map from my purposes to the actual license key used in InfoStore. */
    private Map actualLicenseKeyMap = new HashMap(TOTAL_LICENSES, 1);

    private static Logger m_logger = Logger.getInstance((License.class$com$dranetor$ePortfolio$framework$common$License != null
        ? License.class$com$dranetor$ePortfolio$framework$common$License
        : (class$com$dranetor$ePortfolio$framework$common$License = class$("com.dranetor.ePortfolio.framework.common.License")))
        .getName());

    private License()
    {
        // different names with the same meaning.
        String enableDashboardManager = CePropertyID.idToName(CePropertyID.SI_ENABLE_DASHBOARD_MANAGER);

        // Put the mapping from the purpose of the licenses to the actual values
        actualLicenseKeyMap.put(DM_LICENSE, enableDashboardManager);
        actualLicenseKeyMap.put(MINING_LICENSE, "SI_ENABLE_PREDICTION");
        actualLicenseKeyMap.put(PM_LICENSE, "SI_ENABLE_PERFORMANCE_MANAGER");
        actualLicenseKeyMap.put(SETS_LICENSE, "SI_ENABLE_SETS");
        actualLicenseKeyMap.put(SPC_LICENSE, "SI_ENABLE_SPC");
        actualLicenseKeyMap.put(AF_LICENSE, enableDashboardManager);
    }

    /**
     * Returns the single instance of this wrapper class.
     *
     * @return the single instance of this wrapper class.
     */
    public synchronized static License getInstance()
    {
        if (instance == null) {
            if (m_logger.isInfoEnabled()) {
                m_logger.info("instantiating License class...");
            }
            instance = new License();
        }
        return instance;
    }

    /**
     * Checks whether the session has a certain license.
     * 
     * @param session User session.
     * @param licenseToCheckFor License to check, which must be one of the
     *        License class constants.
     * @return true if the session has the license, false otherwise.
     * 
     */
    public boolean hasLicense(IEnterpriseSession session, final String licenseToCheckFor)
    {
        String key = (String) actualLicenseKeyMap.get(licenseToCheckFor);
        if (key == null) {
            // allow access, internal logic will handle the fact this
            // means no license
            return true;
        }

        try {    	
            IProperties props = session.getSystemInfoProperties();

            String cmsKey = (String) actualLicenseKeyMap.get(licenseToCheckFor);
            IProperty property = props.getProperty(cmsKey);

            return (null != property && ((Boolean) property.getValue()).booleanValue());
        }
        catch (Exception e) {
            if (m_logger.isWarnEnabled()) {
                m_logger.warn("Caught exception in hasLicense()");
            }

        }

        return false;
    }

    static Class class$(String x0) {
        try {
        return Class.forName(x0);
        } catch (ClassNotFoundException x1) {
        throw new NoClassDefFoundError(x1.getMessage());
        } 
        }
    
    /** Reference for the class, used by logging. */
    static Class class$com$dranetor$ePortfolio$framework$common$License;

}
