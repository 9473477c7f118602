/*
 * Turns a scheduled info object into display data for a history or properties page.
 * PopulateScheduleStatus, PopulateObjFormatStr and PopulateParametersStr fill an
 * ObjectPackageRecord. The Add* methods each append LabelValuePair entries to a list the caller
 * supplies; each entry pairs a resource-bundle label key with a value and a type code. Destination
 * and recurrence texts are built from localized patterns in ObjectPackageResources. The filename
 * and subject helpers expand %...% placeholders from the object's properties. Several methods read
 * the session attribute "CE_Session" as a CrystalIdentity, so that attribute must be set before
 * they are called.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.objectpackage;

import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.appconfig.DesktopPluginUtils;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.StringUtils;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportUtility;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.ICalendarDay;
import com.dranetor.sdk.occa.infostore.ICalendarRunDays;
import com.dranetor.sdk.occa.infostore.IDestination;
import com.dranetor.sdk.occa.infostore.IDestinationPlugin;
import com.dranetor.sdk.occa.infostore.IEvents;
import com.dranetor.sdk.occa.infostore.IFile;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.plugin.desktop.common.IReportProcessingInfo;
import com.dranetor.sdk.plugin.destination.diskunmanaged.IDiskUnmanagedOptions;
import com.dranetor.sdk.plugin.destination.ftp.IFTPOptions;
import com.dranetor.sdk.plugin.destination.managed.IManagedOptions;
import com.dranetor.sdk.plugin.destination.smtp.ISMTPOptions;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Only static helpers and two nested value classes. The class's state is the constants below, and
 * EXT_MAP is written only by the static initializer.
 */
public class ObjectPackageUtility
{
    // localized resource bundle
    private static final String RESOURCE_BUNDLE =
        "com.dranetor.ePortfolio.plugin.crystalenterprise.objectpackage.ObjectPackageResources";

    // supported placeholders in the destination filename/subject string.
    private static final String[] SUPPORTED_PLACEHOLDERS =
    {
        "SI_NAME", "SI_ID", "SI_OWNER", "SI_STARTTIME", "SI_EMAIL_ADDRESS", "SI_USERFULLNAME"
    };

    /**
     * Used for placeholders whose value is a Date. It gives zero-padded fields joined by hyphens
     * and no colons or slashes, so the result can sit inside a file name.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd-HH-mm-ss";

    protected final static String LICENSING_SCHEDULE = "SI_ENABLE_SCHEDULE";

    /**
     * Capacity 1 and load factor 1.0 fit the single entry. fillFileExtPlaceHolder reads it by
     * SI_PROGID. A mapped progId replaces only "%EXT%", so with the package progId "out.%EXT%"
     * becomes "out." because the mapped extension is empty. An unmapped progId removes ".%EXT%" as
     * a whole, so "out.%EXT%" becomes "out".
     */
    private static final Map EXT_MAP = new HashMap(1, 1.0f);
    static
    {
        // this map is for mapping the progId to the filename extension.
        // If its not in the map, the ".%EXT%" placeholder is removed from the filename.
        EXT_MAP.put("CrystalEnterprise.ObjectPackage", "");
    }

    /**
     * This class maps the instance object to an object package history record
     */
    public static class ObjectPackageRecord
    {

        /**
         * Resource key for the row icon. For packages it is set from the status; for other objects
         * it is replaced by the component's icon resource.
         */
        protected String m_iconKey = "";

        /**
         * SI_ENDTIME for success and failure, SI_UPDATE_TS for every other status. It is null if
         * the property is absent.
         */
        protected Date m_updateTime = null;

        protected String m_ranBy = "";

        protected String m_statusKey = "";

        protected int m_id;

        /**
         * Set to true only for the success status.
         */
        protected boolean m_isViewable = false;

        /**
         * Cleared for paused and undefined statuses, and left true otherwise.
         */
        protected boolean m_isStatusViewable = true;

        protected boolean m_isActionViewable = true;

        protected String m_title = "";

        /**
         * PopulateScheduleStatus reads this to look up a component icon, so it must be set before
         * that call for non-package records.
         */
        protected String m_progId = "";

        protected boolean m_bCustomLink = false;

        /**
         * Unlike the other string fields this starts as null rather than empty.
         */
        protected String m_componentActionLink = null;

        protected String m_componentStatusLink = "";

        protected String m_windowProps = "";

        protected String m_windowName = "";

        protected boolean m_viewInPortal = true;

        /**
         * Private, yet the outer class assigns it directly, which Java allows for a nested class.
         * It stays empty unless PopulateParametersStr finds a report-processing object.
         */
        private String m_parametersStr = "";

        private String m_formatStr = "";

        public String getIconKey()
        {
            return m_iconKey;
        }

        /**
         * @return Date
         */
        public Date getUpdateTime()
        {
            return m_updateTime;
        }

        public String getRanBy()
        {
            return m_ranBy;
        }

        public String getStatusKey()
        {
            return m_statusKey;
        }

        /**
         * @return int
         */
        public int getId()
        {
            return m_id;
        }

        /**
         * @return boolean
         */
        public boolean isViewable()
        {
            return m_isViewable;
        }

        /**
         * @return boolean
         */
        public boolean isStatusViewable()
        {
            return m_isStatusViewable;
        }

        /**
         * @return boolean
         */
        public boolean isActionViewable()
        {
            return m_isActionViewable;
        }

        /**
         * @return String
         */
        public String getTitle()
        {
            return m_title;
        }

        public String getProgId()
        {
            return m_progId;
        }

        public boolean isCustomLink()
        {
            return m_bCustomLink;
        }

        /* Used for object package component */
        public String getComponentActionLink()
        {
            return m_componentActionLink;
        }

        /* Used for object package component */
        public String getComponentStatusLink()
        {
            return m_componentStatusLink;
        }

        public String getParametersStr()
        {
            return m_parametersStr;
        }

        public String getFormatStr()
        {
            return m_formatStr;
        }

        public String getWindowProps()
        {
            return m_windowProps;
        }

        public String getWindowName()
        {
            return m_windowName;
        }

        public boolean isViewInPortal()
        {
            return m_viewInPortal;
        }
    }

    /**
     * One row of property data. The label key is meant for a resource lookup, and the type code
     * tells the renderer how to treat the value; a KEY value is itself a resource key. The
     * instance getters below return the same numbers as the static constants, so code holding only
     * an instance can compare against them.
     */
    public static class LabelValuePair
    {
        public int getKeyType()
        {
            return KEY;
        }

        public int getStringType()
        {
            return STRING;
        }

        public int getDateType()
        {
            return DATE;
        }

        public int getNumType()
        {
            return NUM;
        }

        public int getLabelOnlyType()
        {
            return LABEL_ONLY;
        }

        public int getListType()
        {
            return LIST;
        }

        /**
         * Null label and value with STRING type, so isContainer is false.
         */
        public LabelValuePair()
        {
            this(null, null);
        }

        public LabelValuePair( Object labelKey, Object value )
        {
            this(labelKey, value, STRING);
        }

        /**
         * A pair counts as a container when its type is LIST or its value is a List, whatever the
         * type. So new LabelValuePair(key, someList) is a container even though its type is
         * STRING. A null value with a non-LIST type is not a container.
         */
        public LabelValuePair( Object labelKey, Object value, int valueType )
        {
            this.m_labelKey = labelKey;
            this.m_value = value;
            this.m_valueType = valueType;

            if (valueType == LIST || value instanceof List)
            {
                m_isContainer = true;
            }
        }

        /**
         * Type codes 0 to 5. Nothing in this class checks that a passed valueType falls in this
         * range.
         */
        public static final int KEY = 0;
        public static final int STRING = 1;
        public static final int DATE = 2;
        public static final int NUM = 3;
        public static final int LABEL_ONLY = 4;
        public static final int LIST = 5;

        /** label key */
        private Object m_labelKey = null;
        /** value */
        private Object m_value = null;
        /** set if the value is a list */
        private boolean m_isContainer = false;
        /** value type */
        private int m_valueType = STRING;

        public Object getLabelKey()
        {
            return m_labelKey;
        }

        public Object getValue()
        {
            return m_value;
        }

        public boolean isContainer()
        {
            return m_isContainer;
        }

        public int getValueType()
        {
            return m_valueType;
        }
    }

    /**
     * Fills the status, icon and update time of the record from the object's scheduling status.
     *
     * @param rec
     * @param iObj
     * @param bIsPackage
     * @param context
     * @throws SDKException
     */
    protected static void PopulateScheduleStatus( ObjectPackageRecord rec, IInfoObject iObj,
            boolean bIsPackage, ServletContext context ) throws SDKException
    {
        // The status code picks one of five branches. Each branch sets the status key, the
        // visibility flags and which timestamp property goes into m_updateTime.
        int status = iObj.getSchedulingInfo().getStatus();

        // This may be null when the property is absent. Only the pending branch reads it, and it
        // treats null as not recurring.
        Boolean isRecurringSchedule = 
        (Boolean)GetPropertyValue(iObj.properties(), CePropertyID.SI_RECURRING);
        switch (status)
        {
            case 0: // running
            {
                if (bIsPackage)
                {
                    rec.m_iconKey = "img.objectpackage.running";
                }
                rec.m_statusKey = "history.status.running";
                rec.m_isActionViewable = true;
                // A running instance has no end time yet, so the last update timestamp is shown
                // instead.
                rec.m_updateTime = (Date)GetPropertyValue(iObj.properties(), 
                CePropertyID.SI_UPDATE_TS);
                break;
            }
            case 1: // success
            {
                if (bIsPackage)
                {
                    rec.m_iconKey = "img.objectpackage.success";
                }
                rec.m_statusKey = "history.status.success";
                rec.m_isActionViewable = true;
                rec.m_updateTime = (Date)GetPropertyValue(iObj.properties(), CePropertyID.SI_ENDTIME);
                // Only a successful instance is marked viewable; failure keeps the action link but
                // not viewing.
                rec.m_isViewable = true;
                break;
            }
            case 3: // failed
            {
                if (bIsPackage)
                {
                    rec.m_iconKey = "img.objectpackage.failed";
                }
                rec.m_statusKey = "history.status.failed";
                rec.m_isActionViewable = true;
                rec.m_updateTime = (Date)GetPropertyValue(iObj.properties(), CePropertyID.SI_ENDTIME);
                break;
            }
            // Paused hides both the status and the action. Pending hides only the action, and the
            // other named statuses leave the status visible.
            case 8: // paused
            {
                if (bIsPackage)
                {
                    rec.m_iconKey = "img.objectpackage.paused";
                }
                rec.m_statusKey = "history.status.paused";
                rec.m_isStatusViewable = false;
                rec.m_isActionViewable = false;
                rec.m_updateTime = (Date)GetPropertyValue(iObj.properties(), 
                CePropertyID.SI_UPDATE_TS);
                break;
            }
            case 9: // pending
            {
                // Pending splits into two labels: recurring when SI_RECURRING is TRUE, plain
                // pending when it is false or absent.
                if (isRecurringSchedule != null && isRecurringSchedule.booleanValue())
                {
                    if (bIsPackage)
                    {
                        rec.m_iconKey = "img.objectpackage.recurring";
                    }
                    rec.m_statusKey = "history.status.recurring";
                }
                else
                {
                    if (bIsPackage)
                    {
                        rec.m_iconKey = "img.objectpackage.pending";
                    }
                    rec.m_statusKey = "history.status.pending";
                }
                rec.m_isActionViewable = false;
                rec.m_updateTime = (Date)GetPropertyValue(iObj.properties(), 
                CePropertyID.SI_UPDATE_TS);
                break;
            }
            // Any unlisted code reuses the failed icon but gets the undefined status key, with
            // both links hidden.
            default:
            {
                if (bIsPackage)
                {
                    rec.m_iconKey = "img.objectpackage.failed";
                }
                rec.m_statusKey = "history.status.undefined";
                rec.m_isStatusViewable = false;
                rec.m_isActionViewable = false;
                rec.m_updateTime = (Date)GetPropertyValue(iObj.properties(), 
                CePropertyID.SI_UPDATE_TS);
            }
        }

        // Done after the switch so that for components it replaces whatever icon key the switch
        // chose. It uses rec.m_progId, which must already be filled in.
        if (!bIsPackage)
        {
            // get the component icon
            rec.m_iconKey = DesktopPluginUtils.GetComponentResource(context, rec.m_progId, "icon");
        }
    }

    /**
     * @param rec
     * @param iObj
     * @param locale
     * @throws SDKException
     */
    protected static void PopulateObjFormatStr( ObjectPackageRecord rec, IInfoObject iObj,
            Locale locale ) throws SDKException
    {
        // get report file formats
        if (iObj instanceof IReportProcessingInfo)
        {
            // SDKException from the format lookup propagates to the caller. For objects that are
            // not report-processing, m_formatStr keeps its current value.
            rec.m_formatStr = ReportUtility.GetFormatStr(iObj, locale);
        }
    }

    /**
     * @param rec
     * @param iObj
     * @param locale
     */
    protected static void PopulateParametersStr( ObjectPackageRecord rec, IInfoObject iObj,
            Locale locale )
    {
        // Unlike PopulateObjFormatStr, an SDKException here is swallowed and the parameters string
        // is set to empty.
        try
        {
            if (iObj instanceof IReportProcessingInfo)
            {
                rec.m_parametersStr = ReportUtility.GetParametersStr(iObj, locale);
            }
        }
        catch (SDKException sdkEx)
        {
            rec.m_parametersStr = "";
        }
    }

    /**
     * @param properties
     * @param key
     * @return the property value, or null if the property is absent
     */
    protected static Object GetPropertyValue( IProperties properties, Object key )
    {
        // Returns null both when the property is missing and when it holds null; the callers cast
        // the result without checking its type.
        Object val = null;
        IProperty prop = properties.getProperty(key);
        if (prop != null)
        {
            val = prop.getValue();
        }
        return val;
    }

    /** Adds the external destination description to the property data. */
    protected static void AddExternalDestinations( java.util.List result, IInfoObject iObj,
            HttpServletRequest request ) throws SDKException
    {
        // Every path that does not throw adds exactly one pair under
        // "history.status.externaldest". Only the text differs: no destination, unknown
        // destination, a plugin default or a formatted description.
        String destInfo = "";
        ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, UserSettings.getLocale(request));

        IDestination dest = iObj.getSchedulingInfo().getDestination();
        String destPluginName = dest.getName();
        // A null or empty destination name is reported as "no destination" without querying
        // plugins.
        if (destPluginName != null && destPluginName.length() > 0)
        {
            // If no system object has that name, the destination is reported as unknown.
            IDestinationPlugin destPlugin = getDestPlugin(dest.getName(), request);
            if (destPlugin == null)
            {
                destInfo = bundle.getString("history.status.unknownDest");
            }
            else
            {
                // The options are read from the plugin after this copy, so the copy must come
                // first for them to reflect this schedule's destination.
                dest.copyToPlugin(destPlugin);
                Object destOptions = destPlugin.getScheduleOptions();
                // With no schedule options, the text is the default description chosen by the
                // plugin's name: SMTP, FTP, unmanaged disk, or the managed inbox. Any other name
                // gives unknown.
                if (destOptions == null)
                {
                    // no options: describe the default settings of the destination plugin
                    if ("CrystalEnterprise.Smtp".equals(dest.getName()))
                    {
                        destInfo = bundle.getString("history.status.defaultSmtp");
                    }
                    else if ("CrystalEnterprise.Ftp".equals(dest.getName()))
                    {
                        destInfo = bundle.getString("history.status.defaultFtp");
                    }
                    else if ("CrystalEnterprise.DiskUnmanaged".equals(dest.getName()))
                    {
                        destInfo = bundle.getString("history.status.defaultUdisk");
                    }
                    else if ("CrystalEnterprise.Managed".equals(dest.getName()))
                    {
                        destInfo = bundle.getString("history.status.inbox");
                    }
                    else
                    {
                        destInfo = bundle.getString("history.status.unknownDest");
                    }
                }
                else
                {
                    destInfo = getDestInfoString(destOptions, iObj, bundle, request);
                }
            }
            result.add(new LabelValuePair("history.status.externaldest", destInfo));
        }
        else
        {
            destInfo = bundle.getString("history.status.nodest");
            // Add the results to the prop sheet
            result.add(new LabelValuePair("history.status.externaldest", destInfo));
        }

    }

    protected static IDestinationPlugin getDestPlugin( String pluginName, HttpServletRequest request )
            throws SDKException
    {
        // The session must hold the "CE_Session" identity, because the query runs against its info
        // store.
        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
        ITraversalLogic traverse = TraversalLogic.getInstance();
        // Selects by name among system objects with the fixed parent id. Only the first match is
        // used, and an empty result returns null.
        Query query = new Query("SI_PROGID , SI_DEST_SCHEDULEOPTIONS", "CI_SYSTEMOBJECTS",
                "SI_PARENTID = 29 and SI_NAME = '" + pluginName + "'", "");
        IInfoObjects iObjs = traverse.getInfoObjects(ident.getInfoStore(), query);
        if (iObjs.size() > 0)
            return (IDestinationPlugin)iObjs.get(0);
        else
            return null;
    }

    protected static String getDestInfoString( Object destOptions, IInfoObject iObj,
            ResourceBundle bundle, HttpServletRequest request )
    {
        // Two outcomes: either destInfo is set directly (managed, unknown or error), or patternStr
        // and args are set and formatted at the end.
        String destInfo = null;
        String patternStr = null;
        // MessageFormat.format(String, Object[]) is a static method, so this instance's empty
        // pattern plays no part in the result.
        MessageFormat form = new MessageFormat("");
        Object[] args = null;

        try
        {
            if (destOptions instanceof ISMTPOptions)
            {
                ISMTPOptions smtpOptions = (ISMTPOptions)destOptions;
                // get subject string
                String subject = smtpOptions.getSubject();
                // fill in placeholders (if any) in subject
                subject = ObjectPackageUtility.fillFilenamePlaceHolders(subject, iObj, request);
                // fill in file ext in subject (if any)
                subject = ObjectPackageUtility.fillFileExtPlaceHolder(subject, iObj);

                // The cc count picks the pattern. With cc addresses the pattern takes three
                // arguments (to, cc, subject); without, it takes two (to, subject). The address
                // lists are inserted through their toString form.
                if (smtpOptions.getCCAddresses().size() > 0)
                {
                    // args: to {0}, cc {1}, subject {2}
                    patternStr = bundle.getString("history.status.smtp.cc");
                    args = new Object[]
                    {
                            smtpOptions.getToAddresses(), smtpOptions.getCCAddresses(), subject
                    };
                }
                else
                {
                    // args: to {0}, subject {1}
                    patternStr = bundle.getString("history.status.smtp");
                    args = new Object[]
                    {
                            smtpOptions.getToAddresses(), subject
                    };
                }
            }
            else if (destOptions instanceof IFTPOptions)
            {

                IFTPOptions ftpOptions = (IFTPOptions)destOptions;
                // args: filename {0}, destination {1}, server {2}
                patternStr = bundle.getString("history.status.ftp");

                // Only the first destination file is described. An empty list throws
                // IndexOutOfBoundsException, which the catch below turns into the
                // unknown-destination text.
                List fileList = ftpOptions.getDestinationFiles();
                String fullPath = (String)fileList.get(0);
                String[] fileInfo = splitPathFilename(fullPath);
                // if filename is blank, get filename from the object
                if (fileInfo[1].length() == 0 && iObj.getFiles().size() > 0)
                {
                    IFile file = (IFile)iObj.getFiles().get(0);
                    fileInfo[1] = file.getName();
                }
                // fill in placeholders (if any) in filename unless still pending
                if (iObj.getSchedulingInfo().getStatus() != 9)
                    fileInfo[1] = ObjectPackageUtility.fillFilenamePlaceHolders(fileInfo[1],
                            iObj, request);
                args = new Object[]
                {
                        fileInfo[1], fileInfo[0], ftpOptions.getServerName()
                };
            }
            else if (destOptions instanceof IDiskUnmanagedOptions)
            {
                IDiskUnmanagedOptions udiskOptions = (IDiskUnmanagedOptions)destOptions;
                // args: filename {0}, destination {1}
                patternStr = bundle.getString("history.status.udisk");
                // Same steps as the FTP branch, but the pattern has two arguments and no server
                // name.
                List fileList = udiskOptions.getDestinationFiles();
                String fullPath = (String)fileList.get(0);
                String[] fileInfo = splitPathFilename(fullPath);
                // if filename is blank, get filename from the object
                if (fileInfo[1].length() == 0 && iObj.getFiles().size() > 0)
                {
                    IFile file = (IFile)iObj.getFiles().get(0);
                    fileInfo[1] = file.getName();
                }
                // fill in placeholders (if any) in filename unless still pending
                if (iObj.getSchedulingInfo().getStatus() != 9)
                    fileInfo[1] = ObjectPackageUtility.fillFilenamePlaceHolders(fileInfo[1],
                            iObj, request);
                args = new Object[]
                {
                        fileInfo[1], fileInfo[0]
                };
            }
            else if (destOptions instanceof IManagedOptions)
            {
                IManagedOptions managedOpts = (IManagedOptions)destOptions;
                // The inbox text is shown unless both flags are set, in which case it is reported
                // as "no destination".
                if (managedOpts.isInstanceAsParent() && managedOpts.isCreateNewObject())
                {
                    destInfo = bundle.getString("history.status.nodest");
                }
                else
                {
                    destInfo = bundle.getString("history.status.inbox");
                }
            }
            else
            {
                destInfo = bundle.getString("history.status.unknownDest");
            }
        }
        catch (Exception e)
        {
            destInfo = bundle.getString("history.status.unknownDest");
            args = null;
        }

        // we have successfully filled the bundle with a pattern string
        // format the dest string.
        if (args != null)
        {
            destInfo = form.format(patternStr, args);
        }
        return destInfo;
    }

    /**
     * Splits a file path into its corresponding path/filename portions.
     * For example: another/test.xlw => {"another", "test.xlw"}
     * 
     * @return String[] a two-element array: path, filename
     */
    protected static String[] splitPathFilename( String fullPath )
    {
        String path, filename;
        filename = "";
        path = "";

        // Check for Unix or Windows styles
        int splitIndex = Math.max(fullPath.lastIndexOf("/"), fullPath.lastIndexOf("\\"));

        // If no path found, then the entire thing is assumed to be filename
        if (splitIndex == -1)
        {
            filename = fullPath;
        }
        else
        {
            filename = fullPath.substring(splitIndex + 1);
            path = fullPath.substring(0, splitIndex);
        }

        return new String[]
        {
                path, filename
        };
    }

    /**
     * expands the %EXT% in a string with the filename extension.
     * 
     * @param sFileName
     *            original file name
     */
    protected static String fillFileExtPlaceHolder( String sFileName, IInfoObject obj )
    {
        // quick return if the placeholder is not found.
        if (sFileName.indexOf("%EXT%") == -1)
        {
            return sFileName;
        }

        // EXT_MAP decides between replacing just the token and removing the token together with
        // its leading dot; see the map's example.
        String progId = (String)obj.properties().getProperty(CePropertyID.SI_PROGID).getValue();
        String ext = (String)EXT_MAP.get(progId);
        if (ext != null)
        {
            sFileName = StringUtils.replace(sFileName, "%EXT%", ext);
        }
        else
        {
            sFileName = StringUtils.replace(sFileName, ".%EXT%", "");
        }
        return sFileName;
    }

    /**
     * expands the tokens in a string with the values from the original object
     * this method is for things like filenames and subjects
     * 
     * @param filename
     *            file name with placeholders
     * @param obj
     *            original InfoObject
     */
    protected static String fillFilenamePlaceHolders( String filename, IInfoObject obj,
            HttpServletRequest request )
    {
        // Get the CE Session attribute to get the timezone information
        CrystalIdentity identity = (CrystalIdentity)request.getSession().getAttribute("CE_Session");

        String fname = filename;
        for (int i = 0; i < SUPPORTED_PLACEHOLDERS.length; i++)
        {
            String nextToken = "%" + SUPPORTED_PLACEHOLDERS[i] + "%";
            // Presence is tested on the original string, not on fname. A token that appears only
            // because an earlier substitution inserted it is therefore not expanded.
            if (filename.indexOf(nextToken) == -1)
            {
                continue;
            }
            IProperty p = obj.properties().getProperty(SUPPORTED_PLACEHOLDERS[i]);
            // A token whose property is absent stays in the text as written. For example, if
            // SI_NAME is Sales and SI_ID is 42, then "%SI_NAME%_%SI_ID%" becomes "Sales_42".
            if (p != null)
            {
                Object value = p.getValue();
                String strValue = "";
                // dates are formatted in the user's time zone
                if (value instanceof Date)
                {
                    // A new formatter is made for each Date token and set to the user's time zone.
                    // The same instant therefore gives different text for users in different
                    // zones.
                    SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
                    sdf.setTimeZone(UserSettings.getTimeZone(request, identity));
                    strValue = sdf.format((Date)value);
                }
                else
                {
                    // Non-date values such as ids or names are inserted through toString.
                    strValue = value.toString();
                }
                fname = StringUtils.replace(fname, nextToken, strValue);
            }
        }
        return fname;
    }

    /** Adds the recurrence description to the property data. */
    protected static void AddRecurrence( java.util.List result, IInfoObject iObj,
            HttpServletRequest request, CrystalIdentity identity )
    {
        ISchedulingInfo sinfo = iObj.getSchedulingInfo();
        // This uses the locale overload with the identity, while AddExternalDestinations uses the
        // request-only overload.
        ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, UserSettings.getLocale(request, identity));
        String message = "";
        String stemp = "";
        MessageFormat form = new MessageFormat("");
        Object[] args = null;
        // Type codes without a case leave message empty, so nothing is added. Type 8 with no run
        // days adds nothing either.
        switch (sinfo.getType())
        {
            case 0:
            {
                message = bundle.getString("history.status.once");
                break;
            }
            case 1:
            {
                // Hours above 24 are split into days. For example, 50 hours and 15 minutes give 2
                // days, 2 hours and 15 minutes, because 50 / 24 is integer division. Exactly 24
                // hours is left as 0 days and 24 hours.
                int intervalHours = sinfo.getIntervalHours();
                int intervalMins = sinfo.getIntervalMinutes();
                int intervalDays = 0;
                if (intervalHours > 24)
                {
                    intervalDays = (int)java.lang.Math.floor(intervalHours / 24);
                    intervalHours = intervalHours % 24;
                }
                // args: days {0}, hours {1}, minutes {2}
                stemp = bundle.getString("history.status.every");
                args = new Object[]
                {
                        new Integer(intervalDays),
                        new Integer(intervalHours),
                        new Integer(intervalMins)
                };
                break;
            }
            case 2:
            {
                // The interval in days goes straight into the pattern as its single argument.
                int intervalDays = sinfo.getIntervalDays();
                // args: days {0}
                stemp = bundle.getString("history.status.eachDay");
                args = new Object[]
                {
                    new Integer(intervalDays)
                };
                break;
            }
            case 3:
            {
                message = bundle.getString("history.status.eachWeek"); // each week
                break;
            }
            case 4:
            {
                int intervalMonths = sinfo.getIntervalMonths();
                // args: months {0}
                stemp = bundle.getString("history.status.months");
                args = new Object[]
                {
                    new Integer(intervalMonths)
                };
                break;
            }
            case 5:
            {
                // The day-of-month number fills the pattern's only argument.
                int nth = sinfo.getIntervalNthDay();
                // args: day of the month {0}
                stemp = bundle.getString("history.status.dayOfMonth");
                args = new Object[]
                {
                    new Integer(nth)
                };
                break;
            }
            case 6:
            {
                // first monday of each month
                message = bundle.getString("history.status.1MonOfMonth");
                break;
            }
            case 7:
            {
                message = bundle.getString("history.status.lastOfMonth");
                break;
            }
            case 8:
            {
                ICalendarRunDays runDays = sinfo.getCalendarRunDays();
                // getCalScheduleString reads entry 0 without a size check, so this guard is what
                // keeps it from failing on an empty set.
                if (runDays.size() > 0)
                {
                    message = getCalScheduleString(runDays, bundle, request);
                }
                break;
            }
            case 9:
            {
                // These request attributes are side effects for the page that renders the result.
                // showCalendarTemplate is set even when the template lookup fails;
                // calendarTemplate is set only when it is found.
                request.setAttribute("showCalendarTemplate", new Boolean(true));
                int templateID = sinfo.getCalendarTemplate();
                String templateName = "";
                // get calendar template object
                ITraversalLogic traversal = TraversalLogic.getInstance();
                try
                {
                    // Looks up the template by its numeric id among system objects, and uses only
                    // the first match's title.
                    Query qry = new Query("SI_NAME, SI_DESCRIPTION, SI_TEMPLATE_DAYS",
                            "CI_SYSTEMOBJECTS", "SI_ID = " + templateID,
                            null);
                    IInfoObjects calendar = traversal.getInfoObjects(identity.getInfoStore(), qry);
                    // get name of the template
                    if (calendar.size() > 0)
                    {
                        IInfoObject calendarTemplate = (IInfoObject)calendar.get(0);
                        templateName = calendarTemplate.getTitle();
                        request.setAttribute("calendarTemplate", calendarTemplate);
                    }
                }
                catch (SDKException e)
                {
                    // the template name stays empty
                }
                // The message is still added when the lookup failed, with an empty template name
                // in the pattern.
                stemp = bundle.getString("history.status.calendar");
                args = new Object[]
                {
                    templateName
                };
                break;
            }
        }

        // If we've formatted an argument, then fill in the bundle
        if (args != null)
        {
            message = form.format(stemp, args);
        }

        // Only a non-empty message becomes a row, so one-off types whose text is missing or empty
        // add nothing.
        if (message != null && message.length() > 0)
        {
            result.add(new LabelValuePair("history.status.recurrenceType", message));
        }

    }

    /** Builds the schedule string for the calendar schedule type. */
    protected static String getCalScheduleString( ICalendarRunDays runDays,
            ResourceBundle bundle, HttpServletRequest request )
    {
        String message = "";
        // The calendar starts at the current time in the default zone. Setting DAY_OF_WEEK moves
        // it within the current week, only to get a Date whose weekday name "EEEE" can print in
        // the user's locale.
        GregorianCalendar calendar = new GregorianCalendar();
        // The first run day decides the layout. A week number of zero or less means a weekly list;
        // a positive one means a single monthly entry.
        ICalendarDay day = (ICalendarDay)runDays.get(0);

        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", UserSettings.getLocale(request));
        Object[] args = null;
        Date date;

        // if the week number is undefined, get the weekly schedule message
        // else, get the monthly Nth day of Xth week message
        if (day.getWeekNumber() <= 0)
        {
            // For weekly schedule, get a list of occurrences
            message = bundle.getString("history.status.weekly");
            // append each occurrence to the list, the first one does not have a comma
            for (int i = 0; i < runDays.size(); ++i)
            {
                day = (ICalendarDay)runDays.get(i);
                // get weekday date
                calendar.set(Calendar.DAY_OF_WEEK, day.getDayOfWeek());
                date = calendar.getTime();
                if (i > 0)
                {
                    message = message + " , ";
                }
                message = message + sdf.format(date);
            }
            return message;
        }
        else
        {
            // For monthly schedule, get the details of the first occurrence
            // args: weekday {0}, week number {1}
            message = bundle.getString("history.status.nthDayOfXWeek");
            // get weekday date
            calendar.set(Calendar.DAY_OF_WEEK, day.getDayOfWeek());
            date = calendar.getTime();
            args = new Object[]
            {
                    sdf.format(date), new Integer(day.getWeekNumber())
            };
        }

        // format the message
        MessageFormat form = new MessageFormat("");
        // Only the monthly path reaches here. The static format fills the weekday name and week
        // number into the pattern.
        message = form.format(message, args);

        return message;
    }

    /** Adds the creation time to the property data. */
    protected static void AddCreationTime( java.util.List result, IInfoObject iObj )
    {
        // Added only when the property exists. The DATE type leaves formatting of the Date to the
        // renderer.
        IProperty prop = iObj.properties().getProperty(CePropertyID.SI_CREATION_TIME);
        if (prop != null)
        {
            java.util.Date createTime = (java.util.Date)prop.getValue();
            result.add(new LabelValuePair("history.status.creationtime", createTime, LabelValuePair.DATE));
        }
    }

    /** Adds the NextRunTime to the property data. */
    protected static void AddNextRunTime( java.util.List result, IInfoObject iObj )
    {
        // Same pattern as AddCreationTime: absent next-run time means no row.
        IProperty prop = iObj.properties().getProperty(CePropertyID.SI_NEXTRUNTIME);
        if (prop != null)
        {
            java.util.Date nextRunTime = (java.util.Date)prop.getValue();
            result.add(new LabelValuePair("history.status.nextRunTime", nextRunTime, LabelValuePair.DATE));
        }
    }

    /** Adds the events (if any) to the prop data. */
    protected static void AddEventsInfo( java.util.List result, IInfoObject iObj )
    {
        // The events row carries no value; it only signals that the schedule depends on events. A
        // null or empty dependency set adds nothing.
        IEvents events = iObj.getSchedulingInfo().getDependencies();

        // If we have subscribed to events...
        if (events != null && events.size() > 0)
        {
            result.add(new LabelValuePair("history.status.events", "", LabelValuePair.LABEL_ONLY));
        }
    }

    /** Adds the server group to the prop data if specified. */
    protected static void AddServerGroupInfo( java.util.List result, IInfoObject iObj )
    {
        // Only choices 1 and 2 add a label-only row; every other value returns before anything is
        // added.
        int choice = iObj.getSchedulingInfo().getServerGroupChoice();
        String msgKey = "";
        switch (choice)
        {
            case 1: // preferred server group
                msgKey = "history.status.prefGroup";
                break;
            case 2: // required server group
                msgKey = "history.status.reqGroup";
                break;
            default:
                return;
        }
        result.add(new LabelValuePair(msgKey, "", LabelValuePair.LABEL_ONLY));
    }

    /** Adds the StartTime to the prop sheet data. */
    protected static void AddStartTime( java.util.List result, IInfoObject iObj )
    {
        // Start time is read from the object's own properties, not from its scheduling info.
        IProperty prop = iObj.properties().getProperty(CePropertyID.SI_STARTTIME);
        if (prop != null)
        {
            java.util.Date startTime = (java.util.Date)prop.getValue();
            result.add(new LabelValuePair("history.status.starttime", startTime, LabelValuePair.DATE));
        }
    }

    /** Adds the EndTime to the prop sheet data. */
    protected static void AddEndTime( java.util.List result, IInfoObject iObj )
    {
        IProperty prop = iObj.properties().getProperty(CePropertyID.SI_ENDTIME);
        if (prop != null)
        {
            java.util.Date endTime = (java.util.Date)prop.getValue();
            result.add(new LabelValuePair("history.status.endtime", endTime, LabelValuePair.DATE));
        }
    }

    /** Adds the MachineUsed to the prop sheet data. */
    protected static void AddMachineUsedInfo( java.util.List result, IInfoObject iObj )
    {
        // Unlike the time rows, this reads the scheduling info's properties. The value is added
        // as-is with STRING type.
        IProperty schedInfoProp = iObj.getSchedulingInfo().properties().getProperty(
                CePropertyID.SI_MACHINE_USED);
        if (schedInfoProp != null)
        {
            result.add(new LabelValuePair("history.status.serverused", schedInfoProp.getValue()));
        }
    }

    /** Adds the error message to the prop sheet data. */
    protected static void AddErrorMsg( java.util.List result, IInfoObject iObj,
            HttpServletRequest request )
    {
        // This always adds exactly one row, with an empty value when the scheduling info has no
        // message for the user's locale.
        String errMsg = iObj.getSchedulingInfo().getErrorMessage(UserSettings.getLocale(request));
        if (errMsg != null)
        {
            result.add(new LabelValuePair("history.status.errMsg", errMsg));
        }
        else
        {
            result.add(new LabelValuePair("history.status.errMsg", ""));
        }
    }

    /** Adds the fail on a component option to the prop sheet. */
    protected static void AddFailedOnComponent( java.util.List result, IInfoObject iObj )
    {
        // If the property is absent, this is treated as true and shows "yes". The value is itself
        // a resource key, which is why the type is KEY rather than STRING.
        IProperty prop = iObj.getSchedulingInfo().properties().getProperty(
                CePropertyID.SI_FAIL_ON_A_COMPONENT);
        Boolean failedOnComponent = new Boolean(true);
        if (prop != null)
        {
            failedOnComponent = (Boolean)prop.getValue();
        }

        if (failedOnComponent.booleanValue())
        {
            result.add(new LabelValuePair("history.status.failoncomponent", "history.status.yes",
                    LabelValuePair.KEY));
        }
        else
        {
            result.add(new LabelValuePair("history.status.failoncomponent", "history.status.no",
                    LabelValuePair.KEY));
        }
    }

    /**
     * Determines if a custom component has specified a non-null, non-empty custom URL
     */
    protected static boolean isCustomUrlValid( String customUrl )
    {
        // Null and "" are both invalid. A null returned by getCustomComponentLink also fails this
        // check.
        if (customUrl != null && customUrl.length() > 0)
            return true;

        return false;
    }

    /**
     * Returns the URL with any substitutions made for %SI_KIND% and %SI_ID%
     */
    protected static String getCustomComponentLink( String customUrl, IInfoObject obj )
    {
        try
        {
            // %SI_ID% is substituted before %SI_KIND%. For id 42 and kind Folder,
            // "view?id=%SI_ID%&k=%SI_KIND%" becomes "view?id=42&k=Folder".
            String result = StringUtils.replace(customUrl, "%SI_ID%", String.valueOf(obj.getID()));
            result = StringUtils.replace(result, "%SI_KIND%", obj.getKind());
            return result;
        }
        catch (SDKException e)
        {
            // If reading the id or kind fails, the method returns null instead of a
            // half-substituted URL.
            return null;
        }
    }

}
