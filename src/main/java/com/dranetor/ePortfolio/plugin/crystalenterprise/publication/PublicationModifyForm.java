/*
 * Holds every value of a multi-panel Struts form: open/closed panel strings, flags that choose
 * which page shows, identifiers, search boxes, button CSS class names, and lists and tables built
 * from the nested value types. reset puts every field back to its declared default. getSerialized
 * turns the whole form into base64 text of a zipped, Java-serialized copy, and populate reads such
 * text back and copies each field into this instance. serializeViewState and deserializeViewState
 * make the same round trip for just the eight list and table fields, through the m_viewState
 * string. Both readers resolve only the classes that isFormStateClass accepts.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.webapp.util.persistence.ISerializableForm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class PublicationModifyForm extends ActionForm implements ISerializableForm, java.io.Serializable
{
    /**
     * Starting value of m_resolutionType, set both at construction and by reset.
     */
    public static final String TREEWALK = "treewalk";
    public static final String WALKMERGE = "walkandmerge";

    /**
     * One of the two CSS class names the four add/remove button fields take; only the enabled name
     * is assigned in the code shown, as their default.
     */
    public static final String CLSBUTTON_DISABLED = "clsButtonDisabled";
    public static final String CLSBUTTON_ENABLED = "clsButton";

    public static final String CLASS_VAR_SEPARATOR = ".";

    /* cmd & view state */
    private String m_cmd = null;
    /**
     * Panel states are plain strings; the recipients, profiles, targets and source panels start as
     * "open" and the advanced panel starts as "closed".
     */
    private String m_sourcePanel_State = "open";
    private String m_recipientsPanel_State = "open";
    private String m_profilesPanel_State = "open";
    private String m_targetsPanel_State = "open";
    private String m_advancedPanel_State = "closed";
    /**
     * Page flags: the main page starts shown and each sub page starts hidden, and reset returns
     * them to that.
     */
    private boolean m_showMainPage = true;
    private boolean m_showSelectSource = false;
    private boolean m_showSelectRecipients = false;
    private boolean m_showSelectProfiles = false;
    private boolean m_showModifyTargets = false;
    /**
     * Kept as a string and copied by populate unchanged.
     */
    private String m_scrollPoint = null;

    /* main page */
    private String m_publicationName = null;
    /**
     * Minus one stands for "no id yet" for both the publication and the source, and reset puts
     * that value back.
     */
    private int m_publicationId = -1;
    private String m_sourceName = null;
    private String m_sourceFullName = null;
    private int m_sourceId = -1;
    /**
     * Main-page duplicate flags are booleans, while the matching sub-page flags below are the
     * strings "false"/"true".
     */
    private boolean m_dupGlobalTargetsFoundMain = false;
    private boolean m_dupLocalTargetsFoundMain = false;

    /* advanced panel */
    private String m_resolutionType = TREEWALK;
    /**
     * The boolean and its string twin below are separate fields; no setter updates the other, so
     * callers must keep them in step.
     */
    private boolean m_showNonProfiledUsers = false;
    private String m_showNonProfiledUsersStr = "false";

    /* view state */
    private String m_viewState = null;
    private ArrayList m_includedGroups = null;
    private ArrayList m_includedUsers = null;
    private ArrayList m_excludedUsers = null;
    private ArrayList m_profiles = null;
    /**
     * Raw tables; the shown code puts no rule on their keys or values beyond what the
     * serialization filter will load back.
     */
    private Hashtable m_globalProfileTargets = null;
    private Hashtable m_localProfileTargets = null;
    private Hashtable m_targetNames = null;
    private ArrayList m_nonProfiledUsers = null;

    /* select recipients */
    private String m_recipientType = null;
    private boolean m_tooManyPrincipals = false;
    private String m_searchRecipientsTextBox = null;
    /**
     * These three lists have no initializer and start as null, the same value reset sets.
     */
    private ArrayList m_availableRecipients;
    private ArrayList m_includedRecipients;
    private ArrayList m_excludedRecipients;
    /**
     * All four button class names start as CLSBUTTON_ENABLED.
     */
    private String m_addAllIncludedRecipientsClass = CLSBUTTON_ENABLED;
    private String m_removeAllIncludedRecipientsClass = CLSBUTTON_ENABLED;
    private String m_addAllExcludedRecipientsClass = CLSBUTTON_ENABLED;
    private String m_removeAllExcludedRecipientsClass = CLSBUTTON_ENABLED;

    /* select profiles sub page */
    private boolean m_tooManyProfiles = false;
    private String m_searchProfilesTextBox = null;
    private ArrayList m_availableProfiles;
    private ArrayList m_selectedProfiles;
    /**
     * Defaults are the string "false" and an empty message.
     */
    private String m_dupGlobalTargetsFoundSub = "false";
    private String m_duplicateGlobalTargetsMsgSub = "";

    /* modify targets sub page */
    private String m_addLocalTargetTextBox = null;
    private ArrayList m_profilesAndLocalTargetVars = null;
    /**
     * A string holding a list-box index; "-1" is the starting value and the value reset restores.
     */
    private String m_lastProfilesListBoxIndex = "-1";
    private String m_dupLocalTargetsFoundSub = "false";
    private String m_duplicateLocalTargetsMsgSub = "";

    /********************************************************************/
    /* Public Structures */
    public static class IdTitlePair implements Serializable
    {
        private int m_id;
        private String m_title;

        public IdTitlePair(int id, String title)
        {
            m_id = id;
            m_title = title;
        }

        public int getId()
        {
            return m_id;
        }

        public String getTitle()
        {
            return m_title;
        }
    }

    /**
     * This type does not implement Serializable, so if an instance sits in any list or table this
     * form writes, writeObject throws, and getSerialized returns an empty string or
     * serializeViewState stores one.
     */
    public static class ProfileAndTargetsListboxItem
    {
        private int m_profileId;
        private String m_profileName;
        private String m_targets;

        /**
         * The argument order is name, id, targets, which differs from the field order.
         */
        public ProfileAndTargetsListboxItem(String profileName, int profileId, String targets)
        {
            m_profileName = profileName;
            m_profileId = profileId;
            m_targets = targets;
        }

        public String getProfileName()
        {
            return m_profileName;
        }

        public int getProfileId()
        {
            return m_profileId;
        }

        public String getTargets()
        {
            return m_targets;
        }
    }

    /**
     * Serializable pair of an applied flag and a target list; the fields are public and also have
     * accessors, so either route changes the same values.
     */
    public static class ProfileAndTargets implements Serializable
    {
        public boolean m_applied;
        public ArrayList m_targetSet;

        /**
         * Keeps the caller's list itself, so later changes to that list show here.
         */
        public ProfileAndTargets(boolean applied, ArrayList targetSet)
        {
            m_applied = applied;
            m_targetSet = targetSet;
        }

        public boolean isApplied()
        {
            return m_applied;
        }

        public void setApplied(boolean applied)
        {
            m_applied = applied;
        }

        public ArrayList getTargetSet()
        {
            return m_targetSet;
        }
    }

    /**
     * Serializable description of one target; only the duplicate flag can change after
     * construction.
     */
    public static class TargetData implements Serializable
    {
        private int m_id;
        private String m_className;
        private String m_variableName;
        private boolean m_duplicate;

        public TargetData(int id, String className, String variableName, boolean duplicate)
        {
            m_id = id;
            m_className = className;
            m_variableName = variableName;
            m_duplicate = duplicate;
        }

        public int getId()
        {
            return m_id;
        }

        public String getClassName()
        {
            return m_className;
        }

        public String getVariableName()
        {
            return m_variableName;
        }

        public boolean isDuplicate()
        {
            return m_duplicate;
        }

        /**
         * The one mutable property, so duplicate marking can be redone on existing objects.
         */
        public void setDuplicate(boolean duplicate)
        {
            m_duplicate = duplicate;
        }
    }

    /********************************************************************/

    public String getDupGlobalTargetsFoundSub()
    {
        return m_dupGlobalTargetsFoundSub;
    }

    public void setDupGlobalTargetsFoundSub(String dupGlobalTargetsFoundSub)
    {
        m_dupGlobalTargetsFoundSub = dupGlobalTargetsFoundSub;
    }

    public String getDupLocalTargetsFoundSub()
    {
        return m_dupLocalTargetsFoundSub;
    }

    public void setDupLocalTargetsFoundSub(String dupLocalTargetsFoundSub)
    {
        m_dupLocalTargetsFoundSub = dupLocalTargetsFoundSub;
    }

    public boolean isDupGlobalTargetsFoundMain()
    {
        return m_dupGlobalTargetsFoundMain;
    }

    public void setDupGlobalTargetsFoundMain(boolean dupGlobalTargetsFoundMain)
    {
        m_dupGlobalTargetsFoundMain = dupGlobalTargetsFoundMain;
    }

    public boolean isDupLocalTargetsFoundMain()
    {
        return m_dupLocalTargetsFoundMain;
    }

    public void setDupLocalTargetsFoundMain(boolean dupLocalTargetsFoundMain)
    {
        m_dupLocalTargetsFoundMain = dupLocalTargetsFoundMain;
    }

    public String getLastProfilesListBoxIndex()
    {
        return m_lastProfilesListBoxIndex;
    }

    public void setLastProfilesListBoxIndex(String lastProfilesListBoxIndex)
    {
        m_lastProfilesListBoxIndex = lastProfilesListBoxIndex;
    }

    public String getDuplicateGlobalTargetsMsgSub()
    {
        return m_duplicateGlobalTargetsMsgSub;
    }

    public void setDuplicateGlobalTargetsMsgSub(String duplicateGlobalTargetsMsgSub)
    {
        m_duplicateGlobalTargetsMsgSub = duplicateGlobalTargetsMsgSub;
    }

    public String getDuplicateLocalTargetsMsgSub()
    {
        return m_duplicateLocalTargetsMsgSub;
    }

    public void setDuplicateLocalTargetsMsgSub(String duplicateLocalTargetsMsgSub)
    {
        m_duplicateLocalTargetsMsgSub = duplicateLocalTargetsMsgSub;
    }

    public String getCmd()
    {
        return m_cmd;
    }

    public void setCmd(String cmd)
    {
        m_cmd = cmd;
    }

    public String getViewState()
    {
        return m_viewState;
    }

    public void setViewState(String viewState)
    {
        m_viewState = viewState;
    }

    public String getPublicationName()
    {
        return m_publicationName;
    }

    public void setPublicationName(String publicationName)
    {
        m_publicationName = publicationName;
    }

    public String getSourcePanel_State()
    {
        return m_sourcePanel_State;
    }

    public void setSourcePanel_State(String sourcePanel_State)
    {
        m_sourcePanel_State = sourcePanel_State;
    }

    public String getRecipientsPanel_State()
    {
        return m_recipientsPanel_State;
    }

    public void setRecipientsPanel_State(String recipientsPanel_State)
    {
        m_recipientsPanel_State = recipientsPanel_State;
    }

    public String getProfilesPanel_State()
    {
        return m_profilesPanel_State;
    }

    public void setProfilesPanel_State(String profilesPanel_State)
    {
        m_profilesPanel_State = profilesPanel_State;
    }

    public String getTargetsPanel_State()
    {
        return m_targetsPanel_State;
    }

    public void setTargetsPanel_State(String targetsPanel_State)
    {
        m_targetsPanel_State = targetsPanel_State;
    }

    public String getAdvancedPanel_State()
    {
        return m_advancedPanel_State;
    }

    public void setAdvancedPanel_State(String advancedPanel_State)
    {
        m_advancedPanel_State = advancedPanel_State;
    }

    public String getScrollPoint()
    {
        return m_scrollPoint;
    }

    public void setScrollPoint(String scrollPoint)
    {
        m_scrollPoint = scrollPoint;
    }

    public boolean isShowMainPage()
    {
        return m_showMainPage;
    }

    public void setShowMainPage(boolean showMainPage)
    {
        m_showMainPage = showMainPage;
    }

    public boolean isShowSelectSource()
    {
        return m_showSelectSource;
    }

    public void setShowSelectSource(boolean showSelectSource)
    {
        m_showSelectSource = showSelectSource;
    }

    public boolean isShowSelectRecipients()
    {
        return m_showSelectRecipients;
    }

    public void setShowSelectRecipients(boolean showSelectRecipients)
    {
        m_showSelectRecipients = showSelectRecipients;
    }

    public boolean isShowSelectProfiles()
    {
        return m_showSelectProfiles;
    }

    public void setShowSelectProfiles(boolean showSelectProfiles)
    {
        m_showSelectProfiles = showSelectProfiles;
    }

    public boolean isShowModifyTargets()
    {
        return m_showModifyTargets;
    }

    public void setShowModifyTargets(boolean showModifyTargets)
    {
        m_showModifyTargets = showModifyTargets;
    }

    public int getPublicationId()
    {
        return m_publicationId;
    }

    public void setPublicationId(int publicationId)
    {
        m_publicationId = publicationId;
    }

    public int getSourceId()
    {
        return m_sourceId;
    }

    public void setSourceId(int sourceId)
    {
        m_sourceId = sourceId;
    }

    public String getSourceName()
    {
        return m_sourceName;
    }

    public void setSourceName(String sourceName)
    {
        m_sourceName = sourceName;
    }

    public String getSourceFullName()
    {
        return m_sourceFullName;
    }

    public void setSourceFullName(String sourceFullName)
    {
        m_sourceFullName = sourceFullName;
    }

    public String getResolutionType()
    {
        return m_resolutionType;
    }

    public void setResolutionType(String resolutionType)
    {
        m_resolutionType = resolutionType;
    }

    public boolean isShowNonProfiledUsers()
    {
        return m_showNonProfiledUsers;
    }

    /**
     * Updates only the boolean; the string field keeps its old value.
     */
    public void setShowNonProfiledUsers(boolean showNonProfiledUsers)
    {
        m_showNonProfiledUsers = showNonProfiledUsers;
    }

    public String getShowNonProfiledUsersStr()
    {
        return m_showNonProfiledUsersStr;
    }

    /**
     * Updates only the string field, and the parameter name matches the boolean setter's.
     */
    public void setShowNonProfiledUsersStr(String showNonProfiledUsers)
    {
        m_showNonProfiledUsersStr = showNonProfiledUsers;
    }

    public String getRecipientType()
    {
        return m_recipientType;
    }

    public void setRecipientType(String recipientType)
    {
        m_recipientType = recipientType;
    }

    public String getSearchRecipientsTextBox()
    {
        return m_searchRecipientsTextBox;
    }

    public void setSearchRecipientsTextBox(String searchRecipientsTextBox)
    {
        m_searchRecipientsTextBox = searchRecipientsTextBox;
    }

    public String getAddAllIncludedRecipientsClass()
    {
        return m_addAllIncludedRecipientsClass;
    }

    public void setAddAllIncludedRecipientsClass(String addAllIncludedRecipientsClass)
    {
        m_addAllIncludedRecipientsClass = addAllIncludedRecipientsClass;
    }

    public String getRemoveAllIncludedRecipientsClass()
    {
        return m_removeAllIncludedRecipientsClass;
    }

    public void setRemoveAllIncludedRecipientsClass(String removeAllIncludedRecipientsClass)
    {
        m_removeAllIncludedRecipientsClass = removeAllIncludedRecipientsClass;
    }

    public String getAddAllExcludedRecipientsClass()
    {
        return m_addAllExcludedRecipientsClass;
    }

    public void setAddAllExcludedRecipientsClass(String addAllExcludedRecipientsClass)
    {
        m_addAllExcludedRecipientsClass = addAllExcludedRecipientsClass;
    }

    public String getRemoveAllExcludedRecipientsClass()
    {
        return m_removeAllExcludedRecipientsClass;
    }

    public void setRemoveAllExcludedRecipientsClass(String removeAllExcludedRecipientsClass)
    {
        m_removeAllExcludedRecipientsClass = removeAllExcludedRecipientsClass;
    }

    public boolean isTooManyPrincipals()
    {
        return m_tooManyPrincipals;
    }

    public void setTooManyPrincipals(boolean tooManyPrincipals)
    {
        m_tooManyPrincipals = tooManyPrincipals;
    }

    public ArrayList getIncludedGroups()
    {
        return m_includedGroups;
    }

    public void setIncludedGroups(ArrayList includedGroups)
    {
        m_includedGroups = includedGroups;
    }

    public ArrayList getIncludedUsers()
    {
        return m_includedUsers;
    }

    public void setIncludedUsers(ArrayList includedUsers)
    {
        m_includedUsers = includedUsers;
    }

    public ArrayList getExcludedUsers()
    {
        return m_excludedUsers;
    }

    public void setExcludedUsers(ArrayList excludedUsers)
    {
        m_excludedUsers = excludedUsers;
    }

    public ArrayList getProfiles()
    {
        return m_profiles;
    }

    public void setProfiles(ArrayList profiles)
    {
        m_profiles = profiles;
    }

    public Hashtable getGlobalProfileTargets()
    {
        return m_globalProfileTargets;
    }

    public void setGlobalProfileTargets(Hashtable globalProfileTargets)
    {
        m_globalProfileTargets = globalProfileTargets;
    }

    public Hashtable getLocalProfileTargets()
    {
        return m_localProfileTargets;
    }

    public void setLocalProfileTargets(Hashtable localProfileTargets)
    {
        m_localProfileTargets = localProfileTargets;
    }

    public Hashtable getTargetNames()
    {
        return m_targetNames;
    }

    public void setTargetNames(Hashtable targetNames)
    {
        m_targetNames = targetNames;
    }

    public ArrayList getNonProfiledUsers()
    {
        return m_nonProfiledUsers;
    }

    public void setNonProfiledUsers(ArrayList nonProfiledUsers)
    {
        m_nonProfiledUsers = nonProfiledUsers;
    }

    public ArrayList getAvailableRecipients()
    {
        return m_availableRecipients;
    }

    public void setAvailableRecipients(ArrayList availableRecipients)
    {
        m_availableRecipients = availableRecipients;
    }

    public ArrayList getIncludedRecipients()
    {
        return m_includedRecipients;
    }

    public void setIncludedRecipients(ArrayList includedRecipients)
    {
        m_includedRecipients = includedRecipients;
    }

    public ArrayList getExcludedRecipients()
    {
        return m_excludedRecipients;
    }

    public void setExcludedRecipients(ArrayList excludedRecipients)
    {
        m_excludedRecipients = excludedRecipients;
    }

    public String getSearchProfilesTextBox()
    {
        return m_searchProfilesTextBox;
    }

    public void setSearchProfilesTextBox(String searchProfilesTextBox)
    {
        m_searchProfilesTextBox = searchProfilesTextBox;
    }

    public boolean isTooManyProfiles()
    {
        return m_tooManyProfiles;
    }

    public void setTooManyProfiles(boolean tooManyProfiles)
    {
        m_tooManyProfiles = tooManyProfiles;
    }

    public ArrayList getAvailableProfiles()
    {
        return m_availableProfiles;
    }

    public void setAvailableProfiles(ArrayList availableProfiles)
    {
        m_availableProfiles = availableProfiles;
    }

    public ArrayList getSelectedProfiles()
    {
        return m_selectedProfiles;
    }

    public void setSelectedProfiles(ArrayList selectedProfiles)
    {
        m_selectedProfiles = selectedProfiles;
    }

    public String getAddLocalTargetTextBox()
    {
        return m_addLocalTargetTextBox;
    }

    public void setAddLocalTargetTextBox(String addLocalTargetTextBox)
    {
        m_addLocalTargetTextBox = addLocalTargetTextBox;
    }

    public ArrayList getProfilesAndLocalTargetVars()
    {
        return m_profilesAndLocalTargetVars;
    }

    public void setProfilesAndLocalTargetVars(ArrayList profilesAndLocalTargetVars)
    {
        m_profilesAndLocalTargetVars = profilesAndLocalTargetVars;
    }

    /**
     * Calls the Struts base reset first, then sets every field to the same value as its
     * declaration, so a reset form matches a newly built one.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        super.reset(mapping, request);

        /* cmd & view state */
        m_cmd = null;
        m_sourcePanel_State = "open";
        m_recipientsPanel_State = "open";
        m_profilesPanel_State = "open";
        m_targetsPanel_State = "open";
        m_advancedPanel_State = "closed";
        m_showMainPage = true;
        m_showSelectSource = false;
        m_showSelectRecipients = false;
        m_showSelectProfiles = false;
        m_showModifyTargets = false;
        m_scrollPoint = null;

        /* main page */
        m_publicationName = null;
        m_publicationId = -1;
        m_sourceName = null;
        m_sourceFullName = null;
        m_sourceId = -1;
        m_dupGlobalTargetsFoundMain = false;
        m_dupLocalTargetsFoundMain = false;

        /* advanced panel */
        m_resolutionType = TREEWALK;
        m_showNonProfiledUsers = false;
        m_showNonProfiledUsersStr = "false";

        /* view state */
        m_viewState = null;
        // The view-state lists and tables go back to null rather than to empty lists.
        m_includedGroups = null;
        m_includedUsers = null;
        m_excludedUsers = null;
        m_profiles = null;
        m_globalProfileTargets = null;
        m_localProfileTargets = null;
        m_targetNames = null;
        m_nonProfiledUsers = null;

        /* select recipients */
        m_recipientType = null;
        m_tooManyPrincipals = false;
        m_searchRecipientsTextBox = null;
        m_addAllIncludedRecipientsClass = CLSBUTTON_ENABLED;
        m_removeAllIncludedRecipientsClass = CLSBUTTON_ENABLED;
        m_addAllExcludedRecipientsClass = CLSBUTTON_ENABLED;
        m_removeAllExcludedRecipientsClass = CLSBUTTON_ENABLED;
        m_availableRecipients = null;
        m_includedRecipients = null;
        m_excludedRecipients = null;

        /* select profiles sub page */
        m_tooManyProfiles = false;
        m_searchProfilesTextBox = null;
        m_availableProfiles = null;
        m_selectedProfiles = null;
        m_dupGlobalTargetsFoundSub = "false";
        m_duplicateGlobalTargetsMsgSub = "";

        /* modify targets sub page */
        m_addLocalTargetTextBox = null;
        m_profilesAndLocalTargetVars = null;
        m_lastProfilesListBoxIndex = "-1";
        m_dupLocalTargetsFoundSub = "false";
        m_duplicateLocalTargetsMsgSub = "";
    }

    /**
     * Writes this object, including m_viewState and all lists and tables, into one zip entry, then
     * base64-encodes the zip bytes; any IOException makes the result an empty string.
     */
    public String getSerialized()
           {
        ByteArrayOutputStream baos = null;
        ZipOutputStream zos = null;
        ObjectOutputStream oos = null;
        String output;

        try
           {
            baos = new ByteArrayOutputStream();
            // The zip layer writes into the in-memory buffer, and the object stream writes into
            // the zip entry, so the bytes are compressed as they are written.
            zos = new ZipOutputStream(baos);
            // populate reads whichever entry comes first and never checks this name.
            zos.putNextEntry(new ZipEntry("historyForm"));
            oos = new ObjectOutputStream(zos);
            oos.writeObject(this);
            // Flushing pushes any buffered object bytes into the zip entry before closeEntry ends
            // it; without this the entry could be cut short.
            oos.flush();
            zos.closeEntry();
            // finish completes the zip archive in the buffer without closing the byte stream, so
            // toByteArray on the next line sees whole archive data.
            zos.finish();
            output = com.dranetor.client.logic.util.conversion.EncodeUtils.base64Encode(baos.toByteArray());
        }
        catch (IOException ie)
           {
            // Empty output takes the place of partial data when writing fails.
            output = "";
        }
        finally
           {
            try
               {
                // Closing the object stream also closes the zip stream beneath it; any close error
                // is ignored.
                oos.close();
                zos.close();
            }
            catch (IOException ioe)
               {
            }
        }

        return output;
    }

    /**
     * Reverses getSerialized: base64-decodes, unzips the first entry, reads one object through the
     * class filter, and copies its fields into this instance, because a method cannot swap this
     * for another object.
     */
    public void populate(String serializedForm)
           {
        // Decoding runs before the try block, so an exception thrown by base64Decode reaches the
        // caller instead of being caught below.
        ByteArrayInputStream bais = new ByteArrayInputStream(com.dranetor.client.logic.util.conversion.EncodeUtils.base64Decode(serializedForm));
        ZipInputStream zis = null;
        try
           {
            // No reads happen here; the zip stream only wraps the decoded bytes, and getNextEntry
            // then positions it at the first entry.
            zis = new ZipInputStream(bais);

            // Sets the stream to the first entry within the Zip file
            zis.getNextEntry();

            // Reads the stored form back
            ObjectInputStream ois = createFormInputStream(zis);
            // Any failure while reading or casting, including a class the filter rejects, lands in
            // the catch-all, and since every copy follows this line, this form is left as it was.
            PublicationModifyForm oldForm = (PublicationModifyForm) ois.readObject();

            /* cmd & view state */
            m_cmd = oldForm.getCmd();
            m_sourcePanel_State = oldForm.getSourcePanel_State();
            m_recipientsPanel_State = oldForm.getRecipientsPanel_State();
            m_showMainPage = oldForm.isShowMainPage();
            m_showSelectSource = oldForm.isShowSelectSource();
            m_showSelectRecipients = oldForm.isShowSelectRecipients();
            m_showSelectProfiles = oldForm.isShowSelectProfiles();
            m_showModifyTargets = oldForm.isShowModifyTargets();
            m_profilesPanel_State = oldForm.getProfilesPanel_State();
            m_targetsPanel_State = oldForm.getTargetsPanel_State();
            m_advancedPanel_State = oldForm.getAdvancedPanel_State();
            m_scrollPoint = oldForm.getScrollPoint();

            /* main page */
            m_publicationName = oldForm.getPublicationName();
            m_publicationId = oldForm.getPublicationId();
            m_sourceName = oldForm.getSourceName();
            m_sourceFullName = oldForm.getSourceFullName();
            m_sourceId = oldForm.getSourceId();
            m_dupGlobalTargetsFoundMain = oldForm.isDupGlobalTargetsFoundMain();
            m_dupLocalTargetsFoundMain = oldForm.isDupLocalTargetsFoundMain();

            /* advanced panel */
            m_resolutionType = oldForm.getResolutionType();
            m_showNonProfiledUsers = oldForm.isShowNonProfiledUsers();
            m_showNonProfiledUsersStr = oldForm.getShowNonProfiledUsersStr();

            /* view state */
            m_viewState = oldForm.getViewState();
            m_includedGroups = oldForm.getIncludedGroups();
            m_includedUsers = oldForm.getIncludedUsers();
            m_excludedUsers = oldForm.getExcludedUsers();
            m_profiles = oldForm.getProfiles();
            m_globalProfileTargets = oldForm.getGlobalProfileTargets();
            m_localProfileTargets = oldForm.getLocalProfileTargets();
            m_targetNames = oldForm.getTargetNames();
            m_nonProfiledUsers = oldForm.getNonProfiledUsers();

            /* select recipients */
            m_recipientType = oldForm.getRecipientType();
            m_tooManyPrincipals = oldForm.isTooManyPrincipals();
            m_searchRecipientsTextBox = oldForm.getSearchRecipientsTextBox();
            m_addAllIncludedRecipientsClass = oldForm.getAddAllIncludedRecipientsClass();
            m_removeAllIncludedRecipientsClass = oldForm.getRemoveAllIncludedRecipientsClass();
            m_addAllExcludedRecipientsClass = oldForm.getAddAllExcludedRecipientsClass();
            m_removeAllExcludedRecipientsClass = oldForm.getRemoveAllExcludedRecipientsClass();
            m_availableRecipients = oldForm.getAvailableRecipients();
            m_includedRecipients = oldForm.getIncludedRecipients();
            m_excludedRecipients = oldForm.getExcludedRecipients();

            /* select profiles sub page */
            m_tooManyProfiles = oldForm.isTooManyProfiles();
            m_searchProfilesTextBox = oldForm.getSearchProfilesTextBox();
            m_availableProfiles = oldForm.getAvailableProfiles();
            m_selectedProfiles = oldForm.getSelectedProfiles();
            m_dupGlobalTargetsFoundSub = oldForm.getDupGlobalTargetsFoundSub();
            m_duplicateGlobalTargetsMsgSub = oldForm.getDuplicateGlobalTargetsMsgSub();

            /* modify targets sub page */
            m_addLocalTargetTextBox = oldForm.getAddLocalTargetTextBox();
            m_profilesAndLocalTargetVars = oldForm.getProfilesAndLocalTargetVars();
            m_lastProfilesListBoxIndex = oldForm.getLastProfilesListBoxIndex();
            m_dupLocalTargetsFoundSub = oldForm.getDupLocalTargetsFoundSub();
            m_duplicateLocalTargetsMsgSub = oldForm.getDuplicateLocalTargetsMsgSub();
        }
        catch (Exception e)
           {
        }
        finally
           {
            if (zis != null)
               {
                try
                   {
                    // Closing the zip stream also releases the object stream built on it.
                    zis.close();
                }
                catch (IOException ioe)
                   {
                }
            }
        }
    }

    /**
     * Gathers the eight list and table fields into a Hashtable under fixed keys, then serializes,
     * zips and base64-encodes it into m_viewState.
     */
    public void serializeViewState()
           {
        Hashtable inputHash = new Hashtable();

        // Null fields are skipped because Hashtable throws NullPointerException on null values;
        // after a round trip the missing key reads back as null. For example, with only m_profiles
        // set, the table has one key, "profiles", and the other seven fields come back null.
        if (null != m_includedGroups)
        {
            inputHash.put("includedGroups", m_includedGroups);
        }
        if (null != m_includedUsers)
        {
            inputHash.put("includedUsers", m_includedUsers);
        }
        if (null != m_excludedUsers)
        {
            inputHash.put("excludedUsers", m_excludedUsers);
        }
        if (null != m_profiles)
        {
            inputHash.put("profiles", m_profiles);
        }
        if (null != m_globalProfileTargets)
        {
            inputHash.put("globalProfileTargets", m_globalProfileTargets);
        }
        if (null != m_localProfileTargets)
        {
            inputHash.put("localProfileTargets", m_localProfileTargets);
        }
        if (null != m_targetNames)
        {
            inputHash.put("targetNames", m_targetNames);
        }
        if (null != m_nonProfiledUsers)
        {
            inputHash.put("nonProfiledUsers", m_nonProfiledUsers);
        }

        ByteArrayOutputStream baos = null;
        ZipOutputStream zos = null;
        ObjectOutputStream oos = null;

        try
           {
            baos = new ByteArrayOutputStream();
            zos = new ZipOutputStream(baos);
            // This entry name is not checked by deserializeViewState, which reads the first entry
            // whatever it is called.
            zos.putNextEntry(new ZipEntry("viewstate"));
            oos = new ObjectOutputStream(zos);
            oos.writeObject(inputHash);
            oos.flush();
            zos.closeEntry();
            // finish completes the archive before its bytes are taken from the buffer, just as in
            // getSerialized.
            zos.finish();
            m_viewState = com.dranetor.client.logic.util.conversion.EncodeUtils.base64Encode(baos.toByteArray());
        }
        catch (IOException ie)
           {
            // On a write error the view state becomes an empty string, not the old value.
            m_viewState = "";
        }
        finally
           {
            try
               {
                oos.close();
                zos.close();
            }
            catch (IOException ioe)
               {
            }
        }
    }

    /**
     * Reverses serializeViewState by reading the table stored in m_viewState and assigning each
     * field from its key, so m_viewState must already hold text made by serializeViewState.
     */
    public void deserializeViewState()
    {
        // As in populate, decoding happens outside the try, so an error thrown here goes to the
        // caller.
        ByteArrayInputStream bais = new ByteArrayInputStream(com.dranetor.client.logic.util.conversion.EncodeUtils.base64Decode(m_viewState));
        ZipInputStream zis = null;
        try
           {
            zis = new ZipInputStream(bais);

            // Sets the stream to the first entry within the Zip file
            zis.getNextEntry();

            // Reads the stored view state table back
            ObjectInputStream ois = createFormInputStream(zis);
            // The read goes through the same class filter as populate; a rejected class or a bad
            // cast leaves all eight fields unchanged, since every assignment comes after this
            // line.
            Hashtable outputHash = (Hashtable) ois.readObject();

            // A key that was never stored gives null, so a field that was null when written is
            // null again here.
            m_includedGroups = (ArrayList) outputHash.get("includedGroups");
            m_includedUsers = (ArrayList) outputHash.get("includedUsers");
            m_excludedUsers = (ArrayList) outputHash.get("excludedUsers");
            m_profiles = (ArrayList) outputHash.get("profiles");
            m_globalProfileTargets = (Hashtable) outputHash.get("globalProfileTargets");
            m_localProfileTargets = (Hashtable) outputHash.get("localProfileTargets");
            m_targetNames = (Hashtable) outputHash.get("targetNames");
            m_nonProfiledUsers = (ArrayList) outputHash.get("nonProfiledUsers");
        }
        catch (Exception e)
           {
        }
        finally
           {
            if (zis != null)
               {
                try
                   {
                    zis.close();
                }
                catch (IOException ioe)
                   {
                }
            }
        }
    }

    /**
     * Returns an ObjectInputStream whose resolveClass checks each class descriptor read from the
     * stream before loading it, and refuses any name isFormStateClass does not accept.
     */
    private static ObjectInputStream createFormInputStream(InputStream in) throws IOException
    {
        return new ObjectInputStream(in)
        {
            protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
            {
                if (!isFormStateClass(desc.getName()))
                {
                    // InvalidClassException ends readObject; the callers catch it and leave the
                    // form unchanged.
                    throw new InvalidClassException(desc.getName(), "unexpected class in form state");
                }
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Matches a class name exactly against a fixed list; the nested types pass through the "$"
     * prefix test. For example, "...PublicationModifyForm$TargetData" passes, while
     * "java.util.HashMap" fails, so a HashMap anywhere in the stream stops the whole read.
     */
    private static boolean isFormStateClass(String name)
    {
        String formClass = PublicationModifyForm.class.getName();
        // Number is listed because serializing an Integer or Long also writes its superclass
        // Number's descriptor, which must resolve too; ActionForm is listed so the form's Struts
        // base class can resolve when its descriptor appears.
        return name.equals(formClass)
            || name.startsWith(formClass + "$")
            || name.equals(ActionForm.class.getName())
            || name.equals("java.util.ArrayList")
            || name.equals("java.util.Hashtable")
            || name.equals("java.lang.String")
            || name.equals("java.lang.Number")
            || name.equals("java.lang.Integer")
            || name.equals("java.lang.Long")
            || name.equals("java.lang.Boolean");
    }
}
