package com.dranetor.ePortfolio.plugin.crystalenterprise.analytic;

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

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * This form is used for SaveAnalytic dialogue activity
 * 
 */
public class SaveAnalyticForm extends ActionForm implements 
    ISerializableForm, Serializable
{
    /**
     * Holds value of property analyticName.
     */
    private String m_analyticName = null;

    /**
     * Holds value of property description.
     */
    private String m_description = null;

    /**
     * Holds value of property keywords.
     */
    private String m_keywords = null;
        
    /**
     * 0 means no folder chosen, and SaveAnalyticAction then puts the favorites folder in its
     * place.
     */
    private int    m_folderId = 0;
    
    /**
     * Holds value of property personal categories.
     */
    private String m_personalCategories ; 
    
    /**
     * Holds value of property corporate categories
     */
    private String m_categories ;
    
    /** 
     * sets the type of dialog for save, edit or save as         
     */
    private String m_cmd = null;
    
    /** 
     * setter and getter for  a string that holds the redirect url after submit                  
     */
    private String m_submitUrl = null;    
    
    /** 
     * setter and getter for  string to hold url redirect after cancel                  
     */ 
    private String m_cancelUrl = null;
    
    /**
     * string "refresh" - determines if the action class should just display the page
     * again
     */
    private String m_refresh = "false";
    
    /**
     * a string value "overwrite" - get or set the value of overwrite 
     * 
     */
    private String m_overwrite = "false";
    
    /**
     *  setter & getter for displayMode decides which tab is displayed.
     */
    private String m_displayMode = "";
    
    public String getReturnMsg()
    {
        return m_returnMsg;
    }

    public void setReturnMsg(String ReturnMsg)
    {
        this.m_returnMsg = ReturnMsg;
    }

    /**
     * variable used to hold the a hidden form field's html generated code.
     */
    private String m_afholder = null;

    /**
     * variable used to hold the return value from an operation
     */
    private String m_returnMsg = null;
    
    /**
     * is used to store users choice of display mode
     */
    private String m_displayModeChoice = null;

    public String getAfholder()
    {
        return m_afholder;
    }

    public void setAfholder(String afholder)
    {
        m_afholder = afholder;
    }
        
    public String getRefresh()
    {
        return m_refresh;
    }

    public void setRefresh(String refresh)
    {
        this.m_refresh = refresh;
    }
    
    public String getOverwrite()
    {
        return m_overwrite;
    }

    public void setOverwrite(String overwrite)
    {
        this.m_overwrite = overwrite;
    }
    
    public String getDisplayMode()
    {
        return m_displayMode;
    }

    public void setDisplayMode(String displayMode)
    {
        m_displayMode = displayMode;
    }
    
    public String getDisplayModeChoice()
    {
        return m_displayModeChoice;
    }

    public void setDisplayModeChoice(String displayModeChoice)
    {
        m_displayModeChoice = displayModeChoice;
    }

    public String getSubmitUrl() 
    {
        return this.m_submitUrl;
    }
    
    /**
     * 
     * Set & get url to redirect to after submit button is hit
     * @param subUrl string
     */
    public void setSubmitUrl(String subUrl) 
     {
         this.m_submitUrl = subUrl;
     }
    
    public String getCancelUrl() 
    {
        return this.m_cancelUrl;
    }
    
    /**
     * 
     * set & get url to redirect to if the cancel button is hit
     * @param canUrl string
     */
    public void setCancelUrl(String canUrl) 
     {
         this.m_cancelUrl = canUrl;
     }
    
    /**
     * Returns the value of property analyticName.
     */
    public String getAnalyticName() 
    {
        return this.m_analyticName;
    }
    
    /**
     * Set the value of property analyticName.
     *
     * @param analyticName
     */
    public void setAnalyticName(String analyticName) 
    {
        this.m_analyticName = analyticName;
    }
    
    /**
     * Returns the value of property description.
     */
    public String getDescription() 
    {
        return this.m_description;
    }
    
    /**
     * Set the value of property description.
     *
     * @param description
     */
    public void setDescription(String description) 
    {
        this.m_description = description;
    }
    
    /**
     * Returns the value of property keywords.
     */
    public String getKeywords() 
    {
        return this.m_keywords;
    }
    
    /**
     * Set the value of property keywords.
     *
     * @param keywords
     */
    public void setKeywords(String keywords) 
    {
        this.m_keywords = keywords;
    }
    
    public int getFolderId() 
    {
        return (m_folderId);
    }
    
    /**
     * 
     * @param folderId the int value to save 
     */
    public void setFolderId(int folderId)
    {
        this.m_folderId = folderId;
    }
    
    /**
     * <p>Getter for the property "personalCategories".</p>
     * @return the "personalCategories" property which 
     *          define the group of the analytic.
     */
    public String getPersonalCategories()
    {
        return m_personalCategories;
    }
    
    /**
     * <p> Setter for the property "personalCategories". <p>
     * @param personalCategories the value to set the property of 
     *         group of the analytic.
     * 
     */
    public void setPersonalCategories(String  personalCategories)
    {
        this.m_personalCategories = personalCategories;
    }

    /**
     * Return property corporateCategories
     * @return String
     */
    public String getCategories()
    {
        return m_categories;
    }
    
    /**
     * Set the property categories
     * @param corpCategories
     */
    public void setCategories(String corpCategories)
    {
        this.m_categories = corpCategories;
    }
    
    /**
     * Getter for command param
     */
    public String getCmd() {
        return m_cmd;
    }
    
    /**
     * Set the value of param cmd
     * @param cmd 
     */
    public void setCmd(String cmd) {
        this.m_cmd = cmd;
    }
    
    
    /**
     * Only name, description and keywords are cleared here. All other fields keep their current
     * values across a reset.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) 
    {
        super.reset(mapping, request);
        
        this.m_analyticName = null;
        this.m_description = null;
        this.m_keywords = null;
    }
    
    /**
     * Method getSerialized.
     * @return String, empty if serialization fails
     * 
     */
    public String getSerialized()
    {
        // Builds a Base64 string of a zip stream with a single entry "historyForm", which holds
        // this form in Java serialization. populate reads exactly this layout back.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try 
        {
            ZipOutputStream zos = new ZipOutputStream(baos);
            zos.putNextEntry(new ZipEntry("historyForm"));
            ObjectOutputStream oos = new ObjectOutputStream(zos);
            // Every field is a String or an int, so the whole form can be written. A field of
            // another type must be serializable, and it must also be allowed in populate's
            // resolveClass.
            oos.writeObject(this);
            // ObjectOutputStream buffers block data. Without the flush, the entry could be closed
            // before all object bytes reach it.
            oos.flush();
            zos.closeEntry();
            // finish completes the zip archive without closing baos, so the full archive is in the
            // byte array read below.
            zos.finish();
            zos.close();
        } 
        catch (IOException ie)
        {
            //unlikely to be a problem here
            return "";
        }
        // The zipped binary data is turned into text so it can be carried as a string.
        return EncodeUtils.base64Encode(baos.toByteArray());
    }
    
    /**
     * Method populate.
     * 
     * @param serializedForm the value to set the form to
     */
    public void populate(String serializedForm)
    {
        // Reverses getSerialized. Failures inside the try, such as a missing entry, a disallowed
        // class or corrupt data, are swallowed. They leave this form as it was.
        ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(serializedForm));
        ZipInputStream zis = null;
        try
        {
            zis = new ZipInputStream(bais);
            // Moves to the first entry. Only that one is read, matching the single entry
            // getSerialized writes.
            zis.getNextEntry();
            ObjectInputStream ois = new ObjectInputStream(zis)
            {
                // Only SaveAnalyticForm and ActionForm may be resolved. Any other class in the
                // stream ends reading with InvalidClassException. A new field whose class is
                // neither of these makes every populate fail silently unless its class is added
                // here.
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    String name = desc.getName();
                    if (!SaveAnalyticForm.class.getName().equals(name)
                        && !ActionForm.class.getName().equals(name))
                    {
                        throw new InvalidClassException(name);
                    }
                    return super.resolveClass(desc);
                }
            };
            // If the top object is a bare ActionForm, the cast throws, and the catch below absorbs
            // it.
            SaveAnalyticForm oldForm = (SaveAnalyticForm) ois.readObject();
            // The fields are copied only after the whole object has been read, so either all of
            // them change or none do. The state goes into this instance rather than replacing it.
            // A field added to the class must also be copied here, or it is lost on restore.
            this.m_analyticName = oldForm.getAnalyticName();
            this.m_description = oldForm.getDescription();
            this.m_keywords = oldForm.getKeywords();
            this.m_cmd = oldForm.getCmd();
            this.m_personalCategories = oldForm.getPersonalCategories();
            this.m_categories = oldForm.getCategories();
            this.m_folderId = oldForm.getFolderId();
            this.m_submitUrl = oldForm.getSubmitUrl();
            this.m_cancelUrl = oldForm.getCancelUrl();
            this.m_refresh = oldForm.getRefresh();
            this.m_overwrite = oldForm.getOverwrite();
            this.m_afholder = oldForm.getAfholder();
            this.m_returnMsg = oldForm.getReturnMsg();
            this.m_displayMode = oldForm.getDisplayMode();
            this.m_displayModeChoice = oldForm.getDisplayModeChoice();
        }
        catch (Exception e)
        {
            //ignore the exception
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
    
}
