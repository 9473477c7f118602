package com.dranetor.ePortfolio.framework.organize;

import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.webapp.util.persistence.ISerializableForm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.struts.action.ActionForm;

/**
 * The ActionForm for the Organize Objects Servlet.
 */
public class OrganizeObjectsForm extends ActionForm
    implements ISerializableForm, Serializable
{

    /**
     * These defaults must match the values reset() sets; change both together.
     */
    private int m_sourceId = 0;
    private int m_destinationId = -1;
    private int[] m_selectedObjectsIds = new int[0];
    private String m_action = null;
    private String m_newName = null;
    private String m_description = "";
    private String m_keywords = "";
    private String m_title = "";
    private String m_question = "";
    private IconTitleItem[] m_iconsAndTitles = new IconTitleItem[0];
    private boolean m_navigationAction = false;
    private boolean m_categories = false;
    private int m_categoryType = 0;
    private boolean m_navNeedsRefresh = false;

    /**
     * Get the id of the object from which the objects came.
     */
    public int getSourceId()
    {
        return m_sourceId;
    }

    /**
     * Set the id of the object from which the objects came.
     */
    public void setSourceId(int sourceId)
    {
        m_sourceId = sourceId;
    }

    /**
     * Get the id of the folder to which the objects should be moved or copied or the folder in which a
     * new one is to be created.
     */
    public int getDestinationId()
    {
        return m_destinationId;
    }

    /**
     * Set the id of the folder to which the objects should be moved or copied or the folder in which a
     * new one is to be created
     *  
     */
    public void setDestinationId(int destinationId)
    {
        m_destinationId = destinationId;
    }

    /**
     * Returns an array of objects Ids. Either the list of objects to move or copy or the single
     * object to rename.
     */
    public int[] getSelectedObjectsIds()
    {
        return m_selectedObjectsIds;
    }

    /**
     * Sets an array of objects Ids, either the list of objects to move or copy or the single object to
     * rename.
     */
    public void setSelectedObjectsIds(final int[] selectedObjectsIds)
    {
        // The array reference is stored as passed, not copied, so later changes by the caller show
        // through this form.
        m_selectedObjectsIds = selectedObjectsIds;
    }

    /**
     * determines what action to perform
     */
    public String getOrganizeAction()
    {
        return m_action;
    }

    /**
     * set the current action
     */
    public void setOrganizeAction(final String action)
    {
        m_action = action;
    }

    /**
     * The new name the object is to be changed to or the name for a new folder
     */
    public String getNewName()
    {
        return m_newName;
    }

    /**
     * - data entered in the change posse page, - the name of the new folder or the folder being changed
     */
    public void setNewName(final String newName)
    {
        m_newName = newName;
    }

    /**
     * The posse description, used in change posse properties
     */
    public String getDescription()
    {
        return m_description;
    }

    /**
     * - data entered in the change posse properties page, - the description of the new folder
     */
    public void setDescription(final String description)
    {
        m_description = description;
    }

    /**
     * The posse keywords, used in change posse properties
     */
    public String getKeywords()
    {
        return m_keywords;
    }

    /**
     * - data entered in the change posse properties page, - the keywords of the new folder
     */
    public void setKeywords(final String keywords)
    {
        m_keywords = keywords;
    }

    /**
     * Gets the title to use for the Change Organize Object pages
     */
    public String getOrganizeTitle()
    {
        return m_title;
    }

    /**
     * Sets the title to use for the Change Organize Object pages
     */
    public void setOrganizeTitle(final String title)
    {
        m_title = title;
    }

    /**
     * Gets the question to use for the Change Organize Object pages
     */
    public String getOrganizeQuestion()
    {
        return m_question;
    }

    /**
     * Sets the question to use for the Change Organize Object pages
     */
    public void setOrganizeQuestion(final String question)
    {
        m_question = question;
    }

    /**
     * An array of objects of type {@link IconTitleItem} containing - the icon to associate with each
     * object being renamed
     */
    public IconTitleItem[] getIconsAndTitles()
    {
        return m_iconsAndTitles;
    }

    /**
     * Used to pass an array of objects of type {@link IconTitleItem}
     *  
     */
    public void setIconsAndTitles(final IconTitleItem[] iconsAndTitles)
    {
        m_iconsAndTitles = iconsAndTitles;
    }

    /**
     * @return true if this was associated with a navigation action
     */
    public boolean isNavigationAction()
    {
        return m_navigationAction;
    }

    /**
     * Called with true if the action for which this form was used was started because of a navigation
     * action
     */
    public void setNavigationAction(boolean navigationAction)
    {
        m_navigationAction = navigationAction;
    }

    /**
     * @return true if this is organizing categories
     */
    public boolean isOrganizeCategories()
    {
        return m_categories;
    }

    /**
     * @param b set true if this is organizing categories
     */
    public void setOrganizeCategories(boolean b)
    {
        m_categories = b;
    }

    /**
     * @return int being public category, personal category or other
     */
    public int getCategoryType()
    {
        return m_categoryType;
    }

    /**
     * @param t int being public category, personal category or other
     */
    public void setCategoryType(int t)
    {
        m_categoryType = t;
    }

    /**
     * @return whether or not the navigation needs refreshing
     */
    public boolean getNavNeedsRefresh()
    {
        return m_navNeedsRefresh;
    }

    /**
     * @param b whether or not the navigation needs refreshing
     */
    public void setNavNeedsRefresh(final boolean b)
    {
        m_navNeedsRefresh = b;
    }

    /**
     * Serializes this form into a zipped, base64 encoded string.
     * 
     * @return String the encoded form, or an empty string on failure
     */
    public String getSerialized()
    {
        // Produces base64 text of a zip archive with one entry holding the Java serialization of
        // this whole form, including ActionForm superclass state.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            ZipOutputStream zos = new ZipOutputStream(baos);
            // The entry name is only written; populate reads the first entry whatever it is
            // called.
            zos.putNextEntry(new ZipEntry("organizeObjectsForm"));
            ObjectOutputStream oos = new ObjectOutputStream(zos);
            oos.writeObject(this);
            // flush must come before closeEntry, or bytes still buffered in the ObjectOutputStream
            // would fall outside the entry.
            oos.flush();
            zos.closeEntry();
            // finish writes the zip trailer without closing baos; without it toByteArray would
            // return an incomplete archive.
            zos.finish();
            zos.close();
        }
        catch (IOException ie)
        {
            // On failure callers get an empty string, not an exception.
            return "";
        }
        return EncodeUtils.base64Encode(baos.toByteArray());
    }

    /**
     * Restores the values of this form from a string produced by {@link #getSerialized()}.
     * Failures are ignored.
     * 
     * @param serializedForm
     */
    public void populate(String serializedForm)
    {
        // Decoding runs outside the try, so anything base64Decode throws reaches the caller
        // instead of being ignored like the failures below.
        ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(serializedForm));

        ZipInputStream zis = null;
        try
        {
            zis = new ZipInputStream(bais);
            // Only the first entry is read and its name is not checked; if there is none the read
            // below fails and is caught.
            zis.getNextEntry();
            ObjectInputStream ois = new ObjectInputStream(zis)
            {
                // Called for every class descriptor in the stream, so only classes accepted by
                // isFormClass can be loaded; any other makes readObject throw
                // InvalidClassException, which the catch below swallows.
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    if (!isFormClass(desc.getName()))
                    {
                        throw new InvalidClassException(desc.getName(), "unexpected class in serialized form");
                    }
                    return super.resolveClass(desc);
                }
            };
            // Values are copied through setters into this instance rather than replacing it. A new
            // field must be copied here, added to reset() and, if its type is new, to isFormClass.
            OrganizeObjectsForm oldForm = (OrganizeObjectsForm) ois.readObject();
            setOrganizeAction(oldForm.getOrganizeAction());
            setDestinationId(oldForm.getDestinationId());
            setNewName(oldForm.getNewName());
            setDescription(oldForm.getDescription());
            setKeywords(oldForm.getKeywords());
            setSelectedObjectsIds(oldForm.getSelectedObjectsIds());
            setSourceId(oldForm.getSourceId());
            setOrganizeQuestion(oldForm.getOrganizeQuestion());
            setOrganizeTitle(oldForm.getOrganizeTitle());
            setIconsAndTitles(oldForm.getIconsAndTitles());
            setNavigationAction(oldForm.isNavigationAction());
            setOrganizeCategories(oldForm.isOrganizeCategories());
            setCategoryType(oldForm.getCategoryType());
            setNavNeedsRefresh(oldForm.getNavNeedsRefresh());
        }
        catch (Exception e)
        {
            // readObject runs before any setter, so a failed read leaves every field with its
            // previous value.
            return;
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
     * @return true if the named class is one of the classes that make up a serialized form
     */
    private static boolean isFormClass(String name)
    {
        // Names are in ObjectStreamClass form, so arrays use JVM descriptors: "[L...;" for
        // IconTitleItem[] and "[I" for int[]. A new serializable superclass or field type must be
        // listed here, or populate rejects every stream.
        return name.equals(OrganizeObjectsForm.class.getName())
            || name.equals(ActionForm.class.getName())
            || name.equals(IconTitleItem.class.getName())
            || name.equals("[L" + IconTitleItem.class.getName() + ";")
            || name.equals(String.class.getName())
            || name.equals("[I");
    }

    /**
     * Restores all values to their defaults.
     */
    public void reset()
    {
        // Same values as the field initializers.
        setSourceId(0);
        setDestinationId(-1);
        setSelectedObjectsIds(new int[0]);
        setOrganizeAction(null);
        setNewName(null);
        setDescription("");
        setKeywords("");
        setOrganizeTitle("");
        setOrganizeQuestion("");
        setIconsAndTitles(new IconTitleItem[0]);
        setNavigationAction(false);
        setOrganizeCategories(false);
        setCategoryType(0);
        setNavNeedsRefresh(false);
    }
}
