package com.dranetor.ePortfolio.framework.common;

import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.webapp.util.persistence.ISerializableForm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.struts.action.ActionForm;

/**
 * Form holding the settings used when saving a document.
 * Its state can be written to a base64 string and restored from one with 'populate'.
 */
public class SaveForm extends ActionForm implements ISerializableForm, Serializable
{

    /**
     * Name under which the serialized form is stored.
     */
    public final static String SERIALIZED_FORM_STORE = "saveformstore";

    public SaveForm()
    {
    }

    // The source the SaveForm is related to.
    private String source;

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    // Custom Title of action.
    private String customTitle;

    public String getCustomTitle()
    {
        return customTitle;
    }

    public void setCustomTitle(String customTitle)
    {
        this.customTitle = customTitle;
    }

    // stores the selected folder (in cookie setting format)
    private String foldersTreeSetting;

    /**
     * Get the selected folder
     * @return selected folder in the cookie setting format
     */
    public String getFoldersTreeSetting()
    {
        return foldersTreeSetting;
    }

    /**
     * Sets the selected folder
     * @param foldersTreeSetting - in the cookie setting format
     */
    public void setFoldersTreeSetting(String foldersTreeSetting)
    {
        this.foldersTreeSetting = foldersTreeSetting;
    }

    // stores the selected cat (in cookie setting format)
    private String categoriesTreeSetting;

    /**
     * Get the selected category (in cookie setting format)
     * @return selected category in the cookie setting format
     */
    public String getCategoriesTreeSetting()
    {
        return categoriesTreeSetting;
    }

    /**
     * Sets the selected category (in cookie setting format)
     * @param categoriesTreeSetting
     */
    public void setCategoriesTreeSetting(String categoriesTreeSetting)
    {
        this.categoriesTreeSetting = categoriesTreeSetting;
    }

    // Name of configuration
    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String s)
    {
        name = s;
    }

    // Description of configuration.
    private String description;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String s)
    {
        description = s;
    }

    // Keywords of configuration.
    private String keywords;

    public String getKeywords()
    {
        return keywords;
    }

    public void setKeywords(String s)
    {
        keywords = s;
    }

    // Id of folder to save in.
    private int folderId = 0;

    public int getFolderId()
    {
        return folderId;
    }

    // Temporary backup of folder id.
    private int tempFolderId = 0;

    public int getTempFolderId()
    {
        return tempFolderId;
    }

    public void setTempFolderId(int id)
    {
        tempFolderId = id;
    }

    public void setFolderId(int i)
    {
        folderId = i;
    }

    // Id of the document.
    private int docId = 0;

    public int getDocId()
    {
        return docId;
    }

    public void setDocId(int i)
    {
        docId = i;
    }

    // command to execute in handler.
    private java.lang.String cmd;

    public String getCmd()
    {
        return cmd;
    }

    public void setCmd(String s)
    {
        cmd = s;
    }

    // URL to send form to.
    private java.lang.String submitUrl;

    public String getSubmitUrl()
    {
        return submitUrl;
    }

    public void setSubmitUrl(String s)
    {
        submitUrl = s;
    }

    // URL to go to if clicking cancel
    private java.lang.String cancelUrl;

    public String getCancelUrl()
    {
        return cancelUrl;
    }

    public void setCancelUrl(String s)
    {
        cancelUrl = s;
    }

    // Categories that are checked, comma separated
    private java.lang.String categories;

    public String getCategories()
    {
        return categories;
    }

    public void setCategories(String cats)
    {
        categories = cats;
    }

    // Personal categories, comma separated
    private java.lang.String personalCategories;

    public String getPersonalCategories()
    {
        return personalCategories;
    }

    public void setPersonalCategories(String cats)
    {
        personalCategories = cats;
    }

    private boolean showRefreshOnOpen = false;

    public boolean isShowRefreshOnOpen()
    {
        return showRefreshOnOpen;
    }

    public void setShowRefreshOnOpen(boolean shown)
    {
        showRefreshOnOpen = shown;
    }

    private boolean refreshOnOpen = false;

    public boolean isRefreshOnOpen()
    {
        return refreshOnOpen;
    }

    public void setRefreshOnOpen(boolean refresh)
    {
        refreshOnOpen = refresh;
    }
    
    // additional header content
    private String additionalHeader = "";
    
    public String getAdditionalHeader()
    {
        return additionalHeader;
    }
    
    public void setAdditionalHeader(String additionalHeader)
    {
        this.additionalHeader = additionalHeader;
    }

    // set to true if input buttons have to be used
    private boolean useInputButton = false;
    
    public boolean isUseInputButton()
    {
        return useInputButton;
    }
    
    public void setUseInputButton(boolean useInputButton)
    {
        this.useInputButton = useInputButton;
    }

    //	true if the regional formatting is permanent
    private boolean permanentRegionalFormatting  = false;

    public boolean isPermanentRegionalFormatting()
    {
        return permanentRegionalFormatting;
    }

    public void setPermanentRegionalFormatting(boolean permanentRegionalFormatting)
    {
        this.permanentRegionalFormatting = permanentRegionalFormatting;
    }


    /**
     * Get this form's state, represented in a base64 string
     * @return The base64 string that represents this form
     */
    public String getSerialized()
    {
        // Layout is one zip entry holding the Java-serialized form, then base64 over the whole
        // zip; populate undoes the steps in reverse order.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            ZipOutputStream zos = new ZipOutputStream(baos);
            zos.putNextEntry(new ZipEntry("saveForm"));
            ObjectOutputStream oos = new ObjectOutputStream(zos);
            oos.writeObject(this);
            // Flush before closeEntry so the bytes buffered by the object stream land inside the
            // entry. finish then writes the zip trailer without closing baos, whose bytes are
            // still needed.
            oos.flush();
            zos.closeEntry();
            zos.finish();
            zos.close();

        } catch (IOException ie)
        {
            // A write failure gives an empty string instead of an exception, so callers never
            // receive partial data.
            return "";
        }

        return EncodeUtils.base64Encode(baos.toByteArray());
    }

    /**
     * Restores this form's state from a base64 string produced with form.getSerialized()
     * @param serializedForm the base64 string
     */
    public void populate(String serializedForm)
    {
        // The base64 decode runs outside the try, so whatever it throws reaches the caller instead
        // of being swallowed below.
        ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(serializedForm));
        ZipInputStream zis = null;
        try
        {
            zis = new ZipInputStream(bais);
            // Moves the stream to the data of the first entry; without it the object stream would
            // read zip header bytes. The entry name is not checked.
            zis.getNextEntry();
            ObjectInputStream ois = new ObjectInputStream(zis)
            {
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    Class cls = super.resolveClass(desc);
                    // Only SaveForm, its subclasses and its superclasses are resolved; any other
                    // class named in the stream fails with InvalidClassException before an
                    // instance is built. A field added later that holds a non-String object would
                    // therefore make populate fail whenever that field is set.
                    if (!SaveForm.class.isAssignableFrom(cls) && !cls.isAssignableFrom(SaveForm.class))
                    {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in saved form");
                    }
                    return cls;
                }
            };
            // readObject finishes before any field is assigned, so on any exception this form
            // keeps its current state. Fields are copied one by one rather than replacing this
            // object, so a new field must also be copied here or it will not be restored.
            SaveForm oldForm = (SaveForm) ois.readObject();

            name = oldForm.getName();
            description = oldForm.getDescription();
            keywords = oldForm.getKeywords();
            folderId = oldForm.getFolderId();
            tempFolderId = oldForm.getTempFolderId();
            cmd = oldForm.getCmd();
            submitUrl = oldForm.getSubmitUrl();
            cancelUrl = oldForm.getCancelUrl();
            categories = oldForm.getCategories();
            personalCategories = oldForm.getPersonalCategories();
            foldersTreeSetting = oldForm.getFoldersTreeSetting();
            categoriesTreeSetting = oldForm.getCategoriesTreeSetting();
            customTitle = oldForm.getCustomTitle();
            source = oldForm.getSource();
            showRefreshOnOpen = oldForm.isShowRefreshOnOpen();
            refreshOnOpen = oldForm.isRefreshOnOpen();
            additionalHeader = oldForm.getAdditionalHeader();
            useInputButton = oldForm.isUseInputButton();
            permanentRegionalFormatting = oldForm.isPermanentRegionalFormatting();
            docId = oldForm.getDocId();
        } catch (Exception e)
        {
            // do nothing
        } finally
        {
            if (zis != null)
            {
                try
                {
                    zis.close();
                } catch (IOException ie)
                {
                }
            }
        }
    }
}
