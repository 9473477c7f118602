/*
 * Holds the new-hyperlink dialog fields and can save and restore itself as a text string.
 * getSerialized writes the whole object with Java serialization into a single zip entry and
 * base64-encodes the bytes. populate reverses those steps on another instance and copies every
 * field across. The two methods must therefore keep the same entry layout and encoding.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.hyperlink;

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

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * This class implements the form-bean for hyperlink creation.
 *
 */
public class HyperlinkCreateForm extends ActionForm implements ISerializableForm, Serializable 
{

    private String m_hyperlinkName = null;
    private String m_description = null;
    private String m_url = null;
    private String m_keywords = null;
    /**
     * Zero means no folder has been chosen; the create action's save step then substitutes the
     * user's favorites folder.
     */
    private int m_folderId = 0;
    private String m_personalCategories;
    private String m_corpCategories;
    private String m_cmd = null;

    
    public String getHyperlinkName()
    {
        return m_hyperlinkName;
    }
    
    public void setHyperlinkName(String hyperlinkName)
    {
        this.m_hyperlinkName = hyperlinkName;
    }
    
    public String getDescription()
    {
        return m_description;
    }
    
    public void setDescription(String description)
    {
        this.m_description = description;
    }
    
    public String getUrl()
    {
        return m_url;
    }
    
    public void setUrl(String url)
    {
        this.m_url = url;
    }
    
    public String getKeywords()
    {
        return m_keywords;
    }
    
    public void setKeywords(String keywords)
    {
        this.m_keywords = keywords;
    }

    public int getFolderId()
    {
        return m_folderId;
    }
    
    public void setFolderId(int folderId)
    {
        this.m_folderId = folderId;
    }

    
    public String getPersonalCategories()
    {
        return m_personalCategories;
    }
    
    public void setPersonalCategories(String personalCategories)
    {
        this.m_personalCategories = personalCategories;
    }
    
    public String getCorpCategories()
    {
        return m_corpCategories;
    }
    
    public void setCorpCategories(String corpCategories)
    {
        this.m_corpCategories = corpCategories;
    }
    
    public String getCmd()
    {
        return m_cmd;
    }

    public void setCmd( String cmd )
    {
        m_cmd = cmd;
    }
    
    /**
     * Only the four text fields are cleared. Folder, categories and cmd keep their previous values
     * across a Struts reset.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        super.reset( mapping, request );  
        m_hyperlinkName = null; 
        m_description = null; 
        m_url = null;
        m_keywords = null;
              
    }


    
    public String getSerialized() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        ZipOutputStream zos = null;

        try {
            zos = new ZipOutputStream(baos);
            zos.putNextEntry(new ZipEntry("historyForm"));
            oos = new ObjectOutputStream(zos);
            oos.writeObject(this);
            // Flushing before closeEntry moves any bytes buffered in the object stream into the
            // zip entry. finish then completes the archive before its bytes are read.
            oos.flush();
            zos.closeEntry();
            zos.finish();
            zos.close();
        } catch (IOException ie) {
            // Any write failure yields an empty string rather than an exception.
            return "";
        }

        return EncodeUtils.base64Encode(baos.toByteArray());
    }

    
    public void populate(String serializedForm) {

        HyperlinkCreateForm oldForm = null;

        ByteArrayInputStream bais = new ByteArrayInputStream(
            EncodeUtils.base64Decode(serializedForm));
        ObjectInputStream ois = null;
        ZipInputStream zis = null;

        try {
            zis = new ZipInputStream(bais);
            // Only the first entry is read, and its name is not checked.
            zis.getNextEntry();
            ois = new ObjectInputStream(zis) {
                protected Class resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException
                {
                    String name = desc.getName();
                    // Only these two class names may be resolved; anything else throws
                    // InvalidClassException, which the catch below turns into a silent return.
                    // String field values carry no class descriptor in the stream, so they need no
                    // entry here.
                    if (!HyperlinkCreateForm.class.getName().equals(name)
                            && !ActionForm.class.getName().equals(name))
                        throw new InvalidClassException(name, "unexpected class in serialized form");
                    return super.resolveClass(desc);
                }
            };
            // Fields are assigned only after readObject and the cast succeed, so a failed restore
            // leaves this form unchanged rather than half-copied.
            oldForm = (HyperlinkCreateForm) ois.readObject();
            m_hyperlinkName = oldForm.getHyperlinkName();
            m_description = oldForm.getDescription();
            m_url = oldForm.getUrl();
            m_keywords = oldForm.getKeywords();
            m_cmd = oldForm.getCmd();
            m_personalCategories = oldForm.getPersonalCategories();
            m_corpCategories = oldForm.getCorpCategories();
            m_folderId = oldForm.getFolderId();
        } catch (Exception e) {
            return;
        } finally {
            // Closing the zip stream also closes the wrapped byte stream, and a failure to close
            // is ignored.
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ie) {
                }
            }
        }
    }
}
