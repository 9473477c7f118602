/*
 * Static helpers for publication history and scheduling pages: they turn an info object's status
 * and output format into resource keys and localized text, fill in custom viewer links and
 * placeholder labels, and prepare a schedule's destinations around editing. PublicationRecord
 * carries the display values, and PopulateScheduleStatus fills its icon, status, time and
 * viewability fields. preInitDestinations and postSetFinalDestination work as a pair. The first
 * renames each managed destination that uses the instance as parent to an empty name before
 * editing, and the second, run before saving, turns that empty name back into a managed
 * destination with its options set. Both use the form's managed destination plugin as a scratch
 * copy of each destination's options.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

import com.torvevia.sdk.plugin.desktop.publication.IPublication;
import com.torvevia.sdk.plugin.desktop.publication.IPublicationBase;
import com.dranetor.ePortfolio.framework.common.StringUtils;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleForm;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IDestination;
import com.dranetor.sdk.occa.infostore.IDestinationPlugin;
import com.dranetor.sdk.occa.infostore.IDestinations;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.plugin.destination.managed.IManagedOptions;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Provides a collection of basic schedule methods.
 * 
 */
public class PublicationUtility
{
    protected static final String LICENSING_SCHEDULE = "SI_ENABLE_SCHEDULE";

    protected static final String NEXT_DEST_NAME = "nextdest";

    /**
     * Base name of the bundle that getLocalizedFormat and SetPlaceHolders load for the caller's
     * locale.
     */
    private static final String RESOURCE_BUNDLE = "com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationResources";

    /*
     * Helper class for simplifiying the passing of data
     * between the publication history/recipients bundle and
     * specific object info.
     */
    public static class PublicationRecord
    {
        /**
         * Holds the display values for one history row; PopulateScheduleStatus writes its
         * protected fields directly and the page reads them through the getters.
         */
        protected String m_iconKey = "";

        /**
         * Stays null unless the status-specific timestamp property is present.
         */
        protected java.util.Date m_updateTime = null;

        protected String m_title = "";

        protected String m_ranBy = "";

        protected String m_formatStr = "";

        protected String m_statusKey = "";

        /**
         * Has no initializer, so the id is 0 until set.
         */
        protected int m_id;

        /**
         * Only a success status sets this to true, and no case of PopulateScheduleStatus sets it
         * back to false.
         */
        protected boolean m_isViewable = false;

        /**
         * True by default; cleared for paused and unrecognised statuses.
         */
        protected boolean m_isStatusViewable = true;

        protected boolean m_showRescheduleLink = false;

        protected boolean m_showRecipientsLink = false;

        protected boolean m_subscribed = false;

        protected String m_progId = "";

        protected boolean m_bCustomLink = false;

        protected String m_componentActionLink = null;

        protected String m_windowProps = "";

        protected String m_windowName = "";

        protected boolean m_viewInPortal = true; // by default always view report in portal

        public String getIconKey()
        {
            return m_iconKey;
        }

        public Date getUpdateTime()
        {
            return m_updateTime;
        }

        public String getTitle()
        {
            return m_title;
        }

        public String getRanBy()
        {
            return m_ranBy;
        }

        public String getFormatStr()
        {
            return m_formatStr;
        }

        public String getStatusKey()
        {
            return m_statusKey;
        }

        public int getId()
        {
            return m_id;
        }

        public boolean isViewable()
        {
            return m_isViewable;
        }

        public boolean isStatusViewable()
        {
            return m_isStatusViewable;
        }

        public boolean isShowRescheduleLink()
        {
            return m_showRescheduleLink;
        }

        public boolean isShowRecipientsLink()
        {
            return m_showRecipientsLink;
        }

        public boolean isSubscribed()
        {
            return m_subscribed;
        }

        public String getProgId()
        {
            return m_progId;
        }

        public boolean isCustomLink()
        {
            return m_bCustomLink;
        }

        public String getComponentActionLink()
        {
            return m_componentActionLink;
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

    /*
     * Provides a user-friendly description of the format that
     * a publication/report will be generated in.
     */
    protected static String getLocalizedFormat(IInfoObject obj, Locale locale)
    {
        // The argument must be an IPublication, or the cast throws ClassCastException.
        IPublication publication = (IPublication) obj;

        String strFormat = "unknown";

        // Output format codes 0 to 3 pick a key suffix, and any other code keeps "unknown"; format
        // 1 gives the key "schedule.format.pdf" and format 7 gives "schedule.format.unknown".
        switch (((IPublicationBase) publication).getOutputFormat())
        {
        case 0:
            strFormat = "fullclient";
            break;
        case 1:
            strFormat = "pdf";
            break;
        case 2:
            strFormat = "html";
            break;
        case 3:
            strFormat = "excel";
            break;
        default:
            break;
        }

        ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, locale);

        // ResourceBundle.getString throws MissingResourceException when the bundle has no such
        // key.
        return bundle.getString(new StringBuffer().append("schedule.format.").append(strFormat).toString());
    }

    /*
     * Sets the relevant scheduling status information on
     * a publication record.
     */
    protected static void PopulateScheduleStatus(PublicationRecord record, IInfoObject iObj) throws SDKException
    {
        // Maps the scheduling status code to icon and status keys and picks which timestamp to
        // show. Each case writes only the fields it names, so a record passed in twice keeps flags
        // set by the earlier call.
        int status = iObj.getSchedulingInfo().getStatus();
        // SI_RECURRING may be absent, so the value is null-checked before it is unboxed in the
        // pending case.
        Boolean isRecurring = (Boolean) GetPropertyValue(iObj.properties(), CePropertyID.SI_RECURRING);

        switch (status)
        {
        case 0: // running
            record.m_iconKey = "img.publication.running";
            record.m_statusKey = "history.status.running";
            record.m_updateTime = (java.util.Date) (GetPropertyValue(iObj.properties(), CePropertyID.SI_UPDATE_TS));
            break;
        // Finished runs, success and failed, show SI_ENDTIME; the other cases show SI_UPDATE_TS.
        case 1: // success
            record.m_iconKey = "img.publication.success";
            record.m_statusKey = "history.status.success";
            record.m_updateTime = (java.util.Date) (GetPropertyValue(iObj.properties(), CePropertyID.SI_ENDTIME));
            record.m_isViewable = true;
            break;
        case 3: // failed
            record.m_iconKey = "img.publication.failed";
            record.m_statusKey = "history.status.failed";
            record.m_updateTime = (java.util.Date) (GetPropertyValue(iObj.properties(), CePropertyID.SI_ENDTIME));
            break;
        case 8: // paused
            record.m_iconKey = "img.publication.paused";
            record.m_statusKey = "history.status.paused";
            record.m_isStatusViewable = false;
            record.m_updateTime = (java.util.Date) (GetPropertyValue(iObj.properties(), CePropertyID.SI_UPDATE_TS));
            break;
        case 9: // pending
            // Example: status 9 with SI_RECURRING true gives the recurring keys, and with it false
            // or absent gives the pending keys.
            if (isRecurring != null && isRecurring)
            {
                record.m_iconKey = "img.publication.recurring";
                record.m_statusKey = "history.status.recurring";
            }
            else
            {
                record.m_iconKey = "img.publication.pending";
                record.m_statusKey = "history.status.pending";
            }
            record.m_updateTime = (java.util.Date) (GetPropertyValue(iObj.properties(), CePropertyID.SI_UPDATE_TS));
            break;
        // Codes not listed, such as 2, reuse the failed icon but get the undefined status key and
        // a hidden status.
        default:
            record.m_iconKey = "img.publication.failed";
            record.m_statusKey = "history.status.undefined";
            record.m_isStatusViewable = false;
            record.m_updateTime = (java.util.Date) (GetPropertyValue(iObj.properties(), CePropertyID.SI_UPDATE_TS));
            break;

        }
    }

    /*
     * Helper function for getting a displayable value from an SDK property.
     */
    protected static Object GetPropertyValue(IProperties properties, Object key)
    {
        Object result = null;

        // Returns null when the property is absent, so the callers' casts to Date yield null
        // instead of throwing.
        IProperty prop = properties.getProperty(key);
        if (prop != null)
            result = prop.getValue();
        return result;

    }

    /*
     * Determines whether the custom URL for a viewer exists/is valid.
     */
    protected static boolean isCustomUrlValid(String customUrl)
    {
        // Null and empty strings both count as no custom URL.
        return (customUrl != null) && (customUrl.length() > 0);
    }

    /*
     * Fills in the template for loading a custom viewer.
     * The template is like an HTML link by design.
     */
    protected static String getCustomComponentLink(String customUrl, IInfoObject obj)
    {
        // Example:
        // "%SI_KIND%?id=%SI_ID%"
        try
        {
            // Example: the template "%SI_KIND%?id=%SI_ID%" for id 42 and kind "Kind" becomes
            // "Kind?id=42". The id token is replaced first, so an id token inside the kind text
            // would stay in place.
            String result = StringUtils.replace(customUrl, "%SI_ID%", String.valueOf(obj.getID()));
            result = StringUtils.replace(result, "%SI_KIND%", obj.getKind());
            return result;
        }
        catch (SDKException e)
        {
            // An SDKException while reading the id or kind gives null instead of a link.
            return null;
        }
    }

    /*
     * Initializes scheduling variables
     * to be displayed to a user, or sent to
     * a recipient.
     */
    protected static void SetPlaceHolders(BasicScheduleForm schedForm, Locale locale)
    {
        ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, locale);

        // Six tokens, each paired with its localized label; %SI_EMAIL_ADDRESS% and %SI_NAME% are
        // also the defaults postInitDestinations writes into the SMTP fields.
        BasicScheduleForm.PlaceHolderData[] data = {
                new BasicScheduleForm.PlaceHolderData("%SI_NAME%", bundle.getString("destination.placeholder.name")),
                new BasicScheduleForm.PlaceHolderData("%SI_ID%", bundle.getString("destination.placeholder.id")),
                new BasicScheduleForm.PlaceHolderData("%SI_STARTTIME%", bundle.getString("destination.placeholder.date")),
                new BasicScheduleForm.PlaceHolderData("%SI_OWNER%", bundle.getString("destination.placeholder.recipient.name")),
                new BasicScheduleForm.PlaceHolderData("%SI_USERFULLNAME%", bundle.getString("destination.placeholder.recipient.fullname")),
                new BasicScheduleForm.PlaceHolderData("%SI_EMAIL_ADDRESS%",
                        bundle.getString("destination.placeholder.recipient.email")) };

        schedForm.setPlaceHolderData(data);
    }

    /*
     * Performs any required initialization before
     * the destinations are displayed for editing.
     */
    protected static void preInitDestinations(BasicScheduleForm form, ISchedulingInfo schedInfo) throws SDKException
    {
        // The form's plugin under this key is used as a scratch object for reading each managed
        // destination's options.
        IDestinationPlugin managedPlugin = (IDestinationPlugin) form.getDestinationPlugins().get("CrystalEnterprise.Managed");
        IDestinations dests = schedInfo.getDestinations();
        for (int i = 0; i < dests.size(); i++)
        {
            IDestination dest = (IDestination) dests.get(i);
            if ("CrystalEnterprise.Managed".equals(dest.getName()))
            {
                // Copying into the plugin makes isInstanceAsParent reflect this destination and
                // not one handled earlier in the loop.
                dest.copyToPlugin(managedPlugin);
                IManagedOptions option = (IManagedOptions) managedPlugin.getScheduleOptions();
                // The blank name is the marker that postSetFinalDestination turns back into a
                // managed destination with instance-as-parent set, so both methods must agree on
                // it.
                if (option.isInstanceAsParent())
                {
                    // Blank name marks the managed destination that uses the instance as parent
                    ((IDestination) schedInfo.getDestinations().get(i)).setName("");
                }
            }
        }
    }

    /*
     * Performs any required setup after
     * the destinations are done being used,
     * before proceeding to check for validity.
     */
    protected static void postInitDestinations(BasicScheduleForm form)
    {
        // Works on four fixed slots, 0 to 3, of the form's selected-destination arrays and changes
        // a slot only when it is not selected: use-defaults is turned off, and the per-user flag
        // becomes true for slots 0 and 3 and false for slots 1 and 2.
        if (!form.getSelectedDestinations()[3].getIsSelected())
        {
            form.getSelectedUseDefaults()[3] = false;
            // An empty SMTP To or Subject gets the email or name placeholder; "".equals(null) is
            // false, so a null value is left as it is.
            if ("".equals(form.getSmtpTo()))
                form.setSmtpTo("%SI_EMAIL_ADDRESS%");
            if ("".equals(form.getSmtpSubject()))
                form.setSmtpSubject("%SI_NAME%");
            form.getSelectedDeliverPerUser()[3] = true;
        }

        // These destinations are never per user
        if (!form.getSelectedDestinations()[2].getIsSelected())
        {
            form.getSelectedUseDefaults()[2] = false;
            form.getSelectedDeliverPerUser()[2] = false;
        }
        if (!form.getSelectedDestinations()[1].getIsSelected())
        {
            form.getSelectedUseDefaults()[1] = false;
            form.getSelectedDeliverPerUser()[1] = false;
        }
        if (!form.getSelectedDestinations()[0].getIsSelected())
        {
            form.getSelectedUseDefaults()[0] = false;
            form.getSelectedDeliverPerUser()[0] = true;
        }
    }

    /*
     * Performs any required setup on destinations, before
     * they are properly set on the scheduling object for
     * saving.
     */
    protected static void postSetFinalDestination(ISchedulingInfo schedInfo, BasicScheduleForm form) throws SDKException
    {
        // Runs after editing and before saving. It handles blank-named destinations from
        // preInitDestinations and managed destinations with their own options, and leaves managed
        // destinations that use system default options untouched.
        IDestinations destinations = schedInfo.getDestinations();
        IDestinationPlugin managedPlugin = (IDestinationPlugin) form.getDestinationPlugins().get("CrystalEnterprise.Managed");
        IManagedOptions managedOption = null;
        for (int i = 0; i < destinations.size(); i++)
        {
            IDestination destination = (IDestination) destinations.get(i);
            if ("".equals(destination.getName()))
            {
                // Blank name: restore the managed destination with the instance as parent
                destination.setName("CrystalEnterprise.Managed");

                destination.copyToPlugin(managedPlugin);
                managedOption = (IManagedOptions) managedPlugin.getScheduleOptions();

                // A restored instance-as-parent destination always creates a new object.
                managedOption.setCreateNewObject(true);

                managedOption.setInstanceAsParent(true);

                // Set back to framework destination
                ((IDestination) schedInfo.getDestinations().get(i)).setFromPlugin(managedPlugin);
            }
            else if ("CrystalEnterprise.Managed".equals(destination.getName()))
            {
                if (!destination.isSystemDefaultOptionsUsed())
                {
                    destination.copyToPlugin(managedPlugin);
                    managedOption = (IManagedOptions) managedPlugin.getScheduleOptions();
                    managedOption.setInstanceAsParent(false);

                    // A new object is created only for send option 0
                    if (0 == managedOption.getSendOption())
                    {
                        managedOption.setCreateNewObject(true);
                    }
                    else
                    {
                        managedOption.setCreateNewObject(false);
                    }

                    // Set back to framework destination
                    ((IDestination) schedInfo.getDestinations().get(i)).setFromPlugin(managedPlugin);
                }
            }

        }
    }
}
