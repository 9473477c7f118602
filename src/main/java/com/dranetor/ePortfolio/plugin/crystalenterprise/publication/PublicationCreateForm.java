/*
 * Struts form bean holding the fields of a new publication plus the cmd that drives
 * PublicationCreateAction. Besides plain getters and setters, it can turn its whole state into a
 * string and back. getSerialized writes this object with Java serialization into a single zip
 * entry and base64-encodes the bytes. populate reverses those steps and copies every field from
 * the decoded copy into this instance. Both methods swallow failures, so callers get an empty
 * string or an unchanged form instead of an exception.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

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

public class PublicationCreateForm extends ActionForm implements ISerializableForm, Serializable
{
    private String m_publicationName = null;
    private String m_description = null;
    private String m_keywords = null;
    /**
     * Zero means no folder has been chosen; PublicationCreateAction then falls back to the
     * favorites folder.
     */
    private int m_folderId = 0;
    private String m_personalCategories;
    private String m_corpCategories;
    private String m_cmd = null;

    public PublicationCreateForm()
    {
        super();
    }

    public String getPublicationName()
    {
        return m_publicationName;
    }

    public void setPublicationName(String publicationName)
    {
        m_publicationName = publicationName;
    }

    public String getDescription()
    {
        return m_description;
    }

    public void setDescription(String description)
    {
        m_description = description;
    }

    public String getKeywords()
    {
        return m_keywords;
    }

    public void setKeywords(String keywords)
    {
        m_keywords = keywords;
    }

    public int getFolderId()
    {
        return m_folderId;
    }

    public void setFolderId(int folderId)
    {
        m_folderId = folderId;
    }

    public String getPersonalCategories()
    {
        return m_personalCategories;
    }

    public void setPersonalCategories(String personalCategories)
    {
        m_personalCategories = personalCategories;
    }

    public String getCorpCategories()
    {
        return m_corpCategories;
    }

    public void setCorpCategories(String corpCategories)
    {
        m_corpCategories = corpCategories;
    }

    public String getCmd()
    {
        return m_cmd;
    }

    public void setCmd(String cmd)
    {
        m_cmd = cmd;
    }

    /**
     * Only the name, description and keywords are cleared. The folder ID, categories and cmd keep
     * their values across requests handled by this form instance.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        super.reset(mapping, request);

        m_publicationName = null;
        m_description = null;
        m_keywords = null;
    }

    /**
     * Returns a base64 Encoded String representation of state suitable for later
     * deserialization.
     * 
     * @return encoded state
     */
    public String getSerialized()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            ZipOutputStream zos = new ZipOutputStream(baos);
            ZipEntry ze = new ZipEntry("historyForm"); //$NON-NLS-1$
            zos.putNextEntry(ze);

            // The object stream writes through the zip stream, so the serialized bytes are
            // compressed inside the historyForm entry.
            ObjectOutputStream oos = new ObjectOutputStream(zos);
            oos.writeObject(this);
            oos.flush();

            // The entry must be closed and the zip finished before baos is read; otherwise the
            // byte array lacks the final compressed data and the zip trailer.
            zos.closeEntry();
            zos.finish();
            zos.close();

        } catch (IOException ie)
        {
            // Any I/O failure yields an empty string rather than partial data.
            return ""; //$NON-NLS-1$
        }

        return EncodeUtils.base64Encode(baos.toByteArray());
    }

    /**
     * Populates the ActionForm with the given state settings.
     * 
     * @param serializedForm
     *            encoded form state
     */
    public void populate(String serializedForm)
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(serializedForm));
        ZipInputStream zis = null;
        try
        {
            zis = new ZipInputStream(bais);
            // Positions the stream at the first entry; the entry's name is not checked.
            zis.getNextEntry();

            ObjectInputStream ois = new ObjectInputStream(zis)
            {
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    Class cls = super.resolveClass(desc);
                    // Only PublicationCreateForm and its supertypes resolve. A stream naming any
                    // other class fails with InvalidClassException before an object of that class
                    // is built.
                    if (!cls.isAssignableFrom(PublicationCreateForm.class))
                    {
                        throw new InvalidClassException(desc.getName());
                    }
                    return cls;
                }
            };

            // Fields are copied one by one because readObject returns a separate instance, while
            // this form is the one Struts holds.
            PublicationCreateForm oldForm = (PublicationCreateForm) ois.readObject();
            this.m_publicationName = oldForm.getPublicationName();
            this.m_description = oldForm.getDescription();
            this.m_keywords = oldForm.getKeywords();
            this.m_cmd = oldForm.getCmd();
            this.m_personalCategories = oldForm.getPersonalCategories();
            this.m_corpCategories = oldForm.getCorpCategories();
            this.m_folderId = oldForm.getFolderId();

        } catch (Exception e)
        {
        } finally
        {
            // A failed decode or read leaves all fields unchanged, because the copying happens
            // only after readObject succeeds. The zip stream is closed whether or not reading
            // worked.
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
