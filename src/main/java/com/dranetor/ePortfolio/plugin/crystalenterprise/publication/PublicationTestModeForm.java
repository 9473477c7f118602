/*
 * Struts form bean for scheduling a publication in test mode, holding page flags, the
 * publication's name and id, recipient lists and the CSS classes of four bulk-move buttons. Two
 * separate round trips turn this state into text. getSerialized and populate carry every field of
 * this class as a Base64 string of a zipped, Java-serialized form. serializeViewState and
 * deserializeViewState carry only the six recipient lists, through m_viewState. serializeViewState
 * must run before m_viewState is written out, and deserializeViewState after it is set back, or
 * the lists are lost; reset and clearForm return every field to its initializer value.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.ePortfolio.framework.common.FormStateInputStream;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleForm;
import com.dranetor.webapp.util.persistence.ISerializableForm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * PublicationTestModeForm: holds the state of a publication test mode schedule, including the selected recipients. It can be serialized into a string and
 * restored from it.
 * 
 */
public class PublicationTestModeForm extends BasicScheduleForm implements ISerializableForm, java.io.Serializable
{

    /* - clsButtonDisabled is used for buttons that are disabled. */

    public static final String CLSBUTTON_DISABLED = "clsButtonDisabled";

    /**
     * - clsButton is used for buttons that are enabled.
     */
    public static final String CLSBUTTON_ENABLED = "clsButton";

    /**
     *  - CLASS_VAR_SEPARATOR is used to add objects to the include, exclude or available principals lists.
     */
    public static final String CLASS_VAR_SEPARATOR = ".";

    /**
     * - m_cmd is used to specify what needs to be done. - m_showMainPage is used to specify whether to display the main publication scheduling page. -
     * m_showSelectRecipients is used to specify whether to display the select recipients page. - m_publicationName is the name of the Publication being
     * scheduled. - m_publicationId is the id of the publication being scheduled. - m_recipientsPanel_State is "open" or "closed" so that the
     * recipients panel can be shown open or closed. - m_destinationExpanded is used to determine if the destination panel is expanded
     * or not. - m_viewState is the serialized version of the included/excluded users/groups and recipient lists. - m_includedGroups are the user groups selected. -
     * m_includedUsers are the users selected. - m_excludedUsers are the users excluded. - m_availableRecipients is a list of the users/groups that
     * are available to be scheduled. -
     * m_includedRecipients is a serializable list of all the users/groups that are included to be scheduled. - m_excludedRecipients is a serializable list of
     * all the users/groups that are excluded to be scheduled. - m_recipientType is the type of recipients shown on the
     * select recipients page. - m_tooManyPrincipals tells whether there are too many principals to show in a select list. - m_searchRecipientsTextBox is the
     * search text on the select recipients page. -
     * m_addAllIncludedRecipientsClass, m_removeAllIncludedRecipientsClass, m_addAllExcludedRecipientsClass and m_removeAllExcludedRecipientsClass are either
     * CLSBUTTON_ENABLED or CLSBUTTON_DISABLED so that the select recipients page can change the style of a button.
     */
    private String m_cmd = null;

    /**
     * Panel state is kept as a string, and "open" is also the value reset and clearForm restore,
     * so a new default must be changed in all three places.
     */
    private String m_recipientsPanel_State = "open";

    private boolean m_destinationExpanded = false;

    private boolean m_showMainPage = true;

    private boolean m_showSelectRecipients = false;

    private String m_publicationName = null;

    /**
     * -1 means no publication id has been set; reset and clearForm restore it.
     */
    private int m_publicationId = -1;

    /**
     * Base64 text written by serializeViewState and read by deserializeViewState; it stays null
     * until set and becomes "" when serialization fails.
     */
    private String m_viewState = null;

    /**
     * The six list fields start null and stay null until a setter, populate or
     * deserializeViewState assigns them; serializeViewState leaves null lists out of the view
     * state, so they come back null.
     */
    private java.util.ArrayList m_includedGroups = null;

    private java.util.ArrayList m_includedUsers = null;

    private java.util.ArrayList m_excludedUsers = null;

    private java.util.ArrayList m_availableRecipients = null;

    private java.util.ArrayList m_includedRecipients = null;

    private java.util.ArrayList m_excludedRecipients = null;

    private String m_recipientType = null;

    private boolean m_tooManyPrincipals = false;

    private String m_searchRecipientsTextBox = null;

    /**
     * The four button class fields hold CLSBUTTON_ENABLED or CLSBUTTON_DISABLED and all start
     * enabled.
     */
    private String m_addAllIncludedRecipientsClass = CLSBUTTON_ENABLED;

    private String m_removeAllIncludedRecipientsClass = CLSBUTTON_ENABLED;

    private String m_addAllExcludedRecipientsClass = CLSBUTTON_ENABLED;

    private String m_removeAllExcludedRecipientsClass = CLSBUTTON_ENABLED;

    public PublicationTestModeForm()
    {
        super();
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

    public String getRecipientsPanel_State()
    {
        return m_recipientsPanel_State;
    }

    public void setRecipientsPanel_State(String recipientsPanel_State)
    {
        m_recipientsPanel_State = recipientsPanel_State;
    }

    public boolean isDestinationExpanded()
    {
        return m_destinationExpanded;
    }

    public void setDestinationExpanded(boolean expand)
    {
        m_destinationExpanded = expand;
    }

    public boolean isShowMainPage()
    {
        return m_showMainPage;
    }

    public void setShowMainPage(boolean showMainPage)
    {
        m_showMainPage = showMainPage;
    }

    public boolean isShowSelectRecipients()
    {
        return m_showSelectRecipients;
    }

    public void setShowSelectRecipients(boolean showSelectRecipients)
    {
        m_showSelectRecipients = showSelectRecipients;
    }

    public int getPublicationId()
    {
        return m_publicationId;
    }

    public void setPublicationId(int publicationId)
    {
        m_publicationId = publicationId;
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

    /**
     * The list getters return the stored list itself, not a copy, so a caller that edits it
     * changes this form's state and what serializeViewState will write.
     */
    public ArrayList getIncludedGroups()
    {
        return m_includedGroups;
    }

    /**
     * The list setters keep the caller's reference without copying; setting null drops that list
     * from the next view state.
     */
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

    /**
     * Struts calls reset before filling the form from a request, so each field goes back to its
     * initializer value after the superclass resets its own state, and request parameters then
     * land on a clean form. Keep this list, clearForm and the field initializers in step when
     * adding a field.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        super.reset(mapping, request);
        m_cmd = null;
        m_recipientsPanel_State = "open";
        m_destinationExpanded = false;
        m_showMainPage = true;
        m_showSelectRecipients = false;
        m_publicationName = null;
        m_publicationId = -1;
        m_viewState = null;
        m_includedGroups = null;
        m_includedUsers = null;
        m_excludedUsers = null;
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
    }

    /**
     * Java-serializes this whole form object into one zip entry and Base64-encodes the zipped
     * bytes so the result can travel as text; populate undoes the steps in reverse order.
     */
    public String getSerialized()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            ZipOutputStream zos = new ZipOutputStream(baos);
            // The entry name is only written; populate reads whichever entry comes first.
            zos.putNextEntry(new ZipEntry("publicationTestModeForm"));
            ObjectOutputStream oos = new ObjectOutputStream(zos);
            oos.writeObject(this);
            // The object stream buffers its output, so it is flushed before the entry is closed,
            // or the trailing bytes of the object would fall outside the entry; finish then writes
            // the zip trailer so the byte array is a complete archive.
            oos.flush();
            zos.closeEntry();
            zos.finish();
            zos.close();
        }
        catch (IOException ie)
        {
            // Any IOException yields an empty string instead of an exception, so callers must
            // treat "" as no saved state.
            return "";
        }
        return EncodeUtils.base64Encode(baos.toByteArray());
    }

    /**
     * Restores this form from text made by getSerialized: Base64-decode, open the first zip entry,
     * read one PublicationTestModeForm and copy its fields onto this instance.
     */
    public void populate(String serializedForm)
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(serializedForm));
        ZipInputStream zis = null;
        try
        {
            zis = new ZipInputStream(bais);
            // Moves the stream to the start of the first entry's data; the returned entry is not
            // checked.
            zis.getNextEntry();
            // FormStateInputStream wraps the zip stream and is handed the form's own class chain
            // plus ArrayList, Boolean and IdTitlePair.
            ObjectInputStream ois = new FormStateInputStream(zis, new Class[] {PublicationTestModeForm.class,
                BasicScheduleForm.class, ActionForm.class, ArrayList.class, Boolean.class, PublicationModifyForm.IdTitlePair.class});
            PublicationTestModeForm oldForm = (PublicationTestModeForm) ois.readObject();

            // Only fields declared in this class are copied, and the superclass state of this
            // instance stays as it was; the list fields take the read object's lists by reference.
            // All copying comes after readObject and the cast, so if either fails, every field is
            // left unchanged.
            m_cmd = oldForm.getCmd();
            m_recipientsPanel_State = oldForm.getRecipientsPanel_State();
            m_destinationExpanded = oldForm.isDestinationExpanded();
            m_showMainPage = oldForm.isShowMainPage();
            m_showSelectRecipients = oldForm.isShowSelectRecipients();
            m_publicationName = oldForm.getPublicationName();
            m_publicationId = oldForm.getPublicationId();
            m_viewState = oldForm.getViewState();
            m_includedGroups = oldForm.getIncludedGroups();
            m_includedUsers = oldForm.getIncludedUsers();
            m_excludedUsers = oldForm.getExcludedUsers();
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
        }
        // eat all exceptions
        catch (Exception e)
        {
        }
        finally
        {
            // The zip stream is closed whether or not reading worked, and a failure while closing
            // is ignored.
            if (zis != null)
            {
                try
                {
                    zis.close();
                }
                catch (IOException ie)
                {
                }
            }
        }
    }

    /**
     * Packs the six recipient lists into a Hashtable keyed by field name, Java-serializes it into
     * a zip entry named "viewstate" and stores the Base64 text in m_viewState.
     */
    public void serializeViewState()
    {
        Hashtable inputHash = new Hashtable();
        // Hashtable rejects null values, so each list is added only when set; a null list is
        // simply absent from the table.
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
        if (null != m_availableRecipients)
        {
            inputHash.put("availableRecipients", m_availableRecipients);
        }
        if (null != m_includedRecipients)
        {
            inputHash.put("includedRecipients", m_includedRecipients);
        }
        if (null != m_excludedRecipients)
        {
            inputHash.put("excludedRecipients", m_excludedRecipients);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            ZipOutputStream zos = new ZipOutputStream(baos);
            zos.putNextEntry(new ZipEntry("viewstate"));
            ObjectOutputStream oos = new ObjectOutputStream(zos);
            oos.writeObject(inputHash);
            oos.flush();
            zos.closeEntry();
            zos.finish();
            zos.close();
            // m_viewState is assigned only after the zip is finished, so it never holds part of an
            // archive.
            m_viewState = EncodeUtils.base64Encode(baos.toByteArray());
        }
        catch (IOException ie)
        {
            // On an IOException m_viewState becomes "" and the list fields themselves are not
            // changed.
            m_viewState = "";
        }
    }

    /**
     * Reverses serializeViewState: decodes m_viewState, reads the Hashtable from the first zip
     * entry and sets each list field from its key.
     */
    public void deserializeViewState()
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(m_viewState));
        ZipInputStream zis = null;
        try
        {
            zis = new ZipInputStream(bais);
            zis.getNextEntry();
            // The stream is handed Hashtable, ArrayList and IdTitlePair alongside the zip stream.
            ObjectInputStream ois = new FormStateInputStream(zis, new Class[] {Hashtable.class, ArrayList.class,
                PublicationModifyForm.IdTitlePair.class});
            Hashtable outputHash = (Hashtable) ois.readObject();
            // A key missing from the table yields null, so a list that was null when serialized is
            // null again. If a cast fails partway, fields assigned before it keep their new values
            // and the rest keep their old ones, and the catch below swallows the exception.
            m_includedGroups = (ArrayList) outputHash.get("includedGroups");
            m_includedUsers = (ArrayList) outputHash.get("includedUsers");
            m_excludedUsers = (ArrayList) outputHash.get("excludedUsers");
            m_availableRecipients = (ArrayList) outputHash.get("availableRecipients");
            m_includedRecipients = (ArrayList) outputHash.get("includedRecipients");
            m_excludedRecipients = (ArrayList) outputHash.get("excludedRecipients");
        }
        // eat all exceptions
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
                catch (IOException ie)
                {
                }
            }
        }
    }

    /**
     * Clears the form for reuse outside the Struts reset cycle: runs the superclass clearForm,
     * then restores every field to its initializer value, matching reset field for field.
     */
    public void clearForm()
    {
        super.clearForm();
        m_cmd = null;
        m_recipientsPanel_State = "open";
        m_destinationExpanded = false;
        m_showMainPage = true;
        m_showSelectRecipients = false;
        m_publicationName = null;
        m_publicationId = -1;
        m_viewState = null;
        m_includedGroups = null;
        m_includedUsers = null;
        m_excludedUsers = null;
        m_availableRecipients = null;
        m_includedRecipients = null;
        m_excludedRecipients = null;
        m_recipientType = null;
        m_tooManyPrincipals = false;
        m_searchRecipientsTextBox = null;
        m_addAllIncludedRecipientsClass = CLSBUTTON_ENABLED;
        m_removeAllIncludedRecipientsClass = CLSBUTTON_ENABLED;
        m_addAllExcludedRecipientsClass = CLSBUTTON_ENABLED;
        m_removeAllExcludedRecipientsClass = CLSBUTTON_ENABLED;
    }
}
