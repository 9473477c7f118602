/*
 * Struts form bean that carries the paging state of the object package listing: the serialized
 * query index, the index and page numbers, the sort order, the object IDs, and the options read
 * from request parameters. ViewObjectPackageAction reads and rewrites these fields on every
 * request. Through ISerializableForm the form can also be written out as a base64 string of a zip
 * entry holding the Java-serialized form. It can be populated back from such a string, which
 * restores only the navigation fields.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.objectpackage;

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

public class ViewObjectPackageForm extends ActionForm implements ISerializableForm, Serializable
{
    private String m_objectpackageName = null;
    /**
     * Page and index numbers are kept as strings because the action parses them itself; "1" stands
     * for the first page and the first index.
     */
    private String m_pageNum    = "1";
    private String m_indexNum   = "1";
    /**
     * Base64 of Index.getSerialized(), written by the action and reused only while it matches the
     * copy stored in the session.
     */
    private String m_indexString = null;
    private String m_sortOrder  = null;
    private String[] m_objIds = null;
    private String m_objId = null;
    private boolean m_backToHistory = true;
    private String m_parentID = null;
    private boolean m_isInstance = true;
    private String m_customCompUrl = null;

    public String getObjectpackageName()
    {
        return m_objectpackageName;
    }

    public void setObjectpackageName(String objectpackageName)
    {
        m_objectpackageName = objectpackageName;
    }

    public String getPageNum()
    {
        return m_pageNum;
    }

    public void setPageNum(String pageNum)
    {
        m_pageNum = pageNum;
    }

    public String getIndexNum()
    {
        return m_indexNum;
    }

    public void setIndexNum(String indexNum)
    {
        m_indexNum = indexNum;
    }

    public String getIndexString()
    {
        return m_indexString;
    }

    public void setIndexString(String indexString)
    {
        m_indexString = indexString;
    }

    public String getSortOrder()
    {
        return m_sortOrder;
    }

    public void setSortOrder(String sortOrder)
    {
        m_sortOrder = sortOrder;
    }

    public String[] getObjIds()
    {
        return this.m_objIds;
    }

    public void setObjIds(String[] objId)
    {
        this.m_objIds = objId;
    }

    public String getObjId()
    {
        return this.m_objId;
    }

    public void setObjId(String objId)
    {
        this.m_objId = objId;
    }

    public boolean getBackToHistory()
    {
        return this.m_backToHistory;
    }

    public void setBackToHistory(boolean backHistory)
    {
        this.m_backToHistory = backHistory;
    }

    public String getParentID()
    {
        return this.m_parentID;
    }

    public void setParentID(String parentID)
    {
        this.m_parentID =parentID;
    }

    public boolean getIsInstance()
    {
        return this.m_isInstance;
    }

    public void setIsInstance(boolean isInstance)
    {
        this.m_isInstance = isInstance;
    }

    public String getCustomCompUrl()
    {
        return this.m_customCompUrl;
    }

    public void setCustomCompUrl(String customUrl)
    {
        this.m_customCompUrl = customUrl;
    }

    /**
     * Struts calls reset before filling the form from a request. Paging state and the custom URL
     * go back to their defaults, while objId, the back-button flag, the parent ID, the instance
     * flag and the package name keep their values.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        super.reset(mapping, request);

        m_pageNum    = "1";
        m_indexNum   = "1";
        m_indexString = null;
        m_sortOrder  = null;
        m_objIds = null;
        m_customCompUrl = null;
    }

	/**
	 * Writes the whole form with Java serialization into a single zip entry named instanceForm and
	 * base64-encodes the bytes; any IOException yields an empty string instead.
	 */
	public String getSerialized()
	{
		// Get the byte array containing the stream results
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try
        {
            ZipOutputStream zos = new ZipOutputStream(baos);
            zos.putNextEntry(new ZipEntry("instanceForm"));
            ObjectOutputStream oos = new ObjectOutputStream(zos);
            oos.writeObject(this);
            oos.flush();
            zos.closeEntry();
            // The entry must be closed and the zip finished before the buffer is read, or the
            // bytes would lack the end of the archive.
            zos.finish();
            zos.close();
        }
        catch (IOException ie)
        {
            // no big deal
            return "";
        }

        // Return the base64 encoded serialized results
        return EncodeUtils.base64Encode(baos.toByteArray());
	}

	/**
	 * Reverse of getSerialized: decodes the string, opens the first zip entry, reads one
	 * ViewObjectPackageForm and copies its navigation fields into this form. The package name,
	 * parent ID, back-button flag and instance flag are not taken from the stored form.
	 */
	public void populate(String serializedForm)
	{
	    // Populate using base64encoded string
	    ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(serializedForm));

        ZipInputStream zis = null;
        try
        {
            zis = new ZipInputStream(bais);
            zis.getNextEntry();
            ObjectInputStream ois = new ObjectInputStream(zis)
            {
                // Class resolution is limited to the names accepted by isFormClass; any other
                // class in the stream raises InvalidClassException, which the catch below absorbs.
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    if (!isFormClass(desc.getName()))
                        throw new InvalidClassException(desc.getName());
                    return super.resolveClass(desc);
                }
            };

            // Fields are copied only after readObject and the cast succeed, so a bad or truncated
            // string leaves every field unchanged.
            ViewObjectPackageForm oldForm = (ViewObjectPackageForm) ois.readObject();

            this.m_objId = oldForm.getObjId();
            this.m_indexNum = oldForm.getIndexNum();
            this.m_indexString = oldForm.getIndexString();
            this.m_pageNum = oldForm.getPageNum();
            this.m_sortOrder = oldForm.getSortOrder();
            this.m_objIds = oldForm.getObjIds();
            this.m_customCompUrl = oldForm.getCustomCompUrl();
        }
        catch (Exception e)
        {
            // the form keeps its current values. No big deal.
        }
        finally
        {
            // The zip stream wraps the byte stream, so closing it releases the whole chain; a
            // failure on close is ignored.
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
     * Exact-name match for this form class, its ActionForm superclass, and the String and String[]
     * types its fields hold.
     */
    private static boolean isFormClass(String name)
    {
        return ViewObjectPackageForm.class.getName().equals(name)
            || ActionForm.class.getName().equals(name)
            || String.class.getName().equals(name)
            || String[].class.getName().equals(name);
    }

}
