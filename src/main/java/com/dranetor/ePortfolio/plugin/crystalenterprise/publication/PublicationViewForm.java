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
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The ActionForm of the publication ViewInstance page.
 */
public class PublicationViewForm
    extends ActionForm
    implements ISerializableForm, Serializable {

    /** The name of the Publication we're viewing. */
    private String m_publicationName = null;

    /** The end time of the publication. */
    private Date m_publicationTime = null;

    /** The id of the publication we're viewing. */
    private String m_objId = null;

    /** The id of the parent object that we're working with. */
    private String m_parentID = null;

    /** The sort order and page number that we're showing. */
    private String m_pageNum = "1";
    private String m_indexNum = "1";
    private String m_indexString = null;
    private String m_sortOrder = null;

    /** Whether we should show the back to button. */
    private boolean m_backToButton = true;

    /** The optional url to be used for custom report viewing. */
    private String m_customCompUrl = null;

    /** Class constructor. */
    public PublicationViewForm()
    {
    }

    /**
     * Return the m_publicationName.
     * @return the m_publicationName.
     */
    public String getPublicationName() {
        return m_publicationName;
    }

    /**
     * Set the name of the publication.
     * @param header the publication name.
     */
    public void setPublicationName(String header) {
        m_publicationName = header;
    }

   /**
     * Return the publication time.
     * @return the publication time.
     */
    public Date getPublicationTime() {
        return m_publicationTime;
    }

    /**
     * Set the publication time.
     * @param publicationTime the publication time to set.
     */
    public void setPublicationTime(Date publicationTime) {
        m_publicationTime = publicationTime;
    }

    /** get the page number currently being viewed */
    public String getPageNum() {
        return m_pageNum;
    }

    /** set the page number currently being viewed */
    public void setPageNum(String pageNum) {
        m_pageNum = pageNum;
    }

    /** get the index being viewed */
    public String getIndexNum() {
        return m_indexNum;
    }

    /** set the index being viewed */
    public void setIndexNum(String indexNum) {
        m_indexNum = indexNum;
    }

    /** get the serialized form of the index for viewing */
    public String getIndexString() {
        return m_indexString;
    }

    /** set the serialized form of the index for viewing */
    public void setIndexString(String indexString) {
        m_indexString = indexString;
    }

    /** get the sort order that is used for determining the query */
    public String getSortOrder() {
        return m_sortOrder;
    }

    /** set the sort order that will be used for determining the query */
    public void setSortOrder(String sortOrder) {
        m_sortOrder = sortOrder;
    }

    /**
     * Return the object id we're working with.
     * @return the objId
     */
    public String getObjId() {
        return m_objId;
    }

    /**
     * Set the id of the publication we're viewing
     * @param objId The objId to set.
     */
    public void setObjId(String objId) {
        m_objId = objId;
    }

    /**
     * Return the value of the showBackToButton parameter.
     * @return the showBackToButton
     */
    public boolean isBackToButton() {
        return m_backToButton;
    }

    /** Set the value of the show back to button parameter */
    public void setBackToButton(boolean showBackToStr) {
        m_backToButton = showBackToStr;
    }

    /**
     * Return the id of the parent object we're working with.
     * @return the parentID
     */
    public String getParentID() {
        return m_parentID;
    }

    /**
     * Set the id of the parent object we're working with.
     * @param parentID The parentID to set.
     */
    public void setParentID(String parentID) {
        m_parentID = parentID;
    }

    /**
     * @return the optional custom URL.
     */
    public String getCustomCompUrl() {
        return m_customCompUrl;
    }

    /**
     * Set the value of the custom URL to be used for viewing reports.
     * @param customCompUrl the URL to be set.
     */
    public void setCustomCompUrl(String customCompUrl) {
        m_customCompUrl = customCompUrl;
    }

    /** Resets the form */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        // superclass reset
        super.reset(mapping, request);

        // reset own values.
        m_publicationName = null;
        m_publicationTime = null;
        m_objId = null;
        m_parentID = null;
        m_pageNum = "1";
        m_indexNum ="1";
        m_indexString = null;
        m_sortOrder = null;
        m_backToButton = true;
        m_customCompUrl = null;
    }

    /** Represent this object in a string.  */
    public String getSerialized()
    {
        ByteArrayOutputStream 	baos = new ByteArrayOutputStream();

        try
        {
            ZipOutputStream zos = new ZipOutputStream(baos);
            zos.putNextEntry(new ZipEntry("instanceForm"));
            ObjectOutputStream oos = new ObjectOutputStream(zos);
            oos.writeObject(this);
            oos.flush();
            zos.closeEntry();
            zos.finish();
            zos.close();
        }
        catch (IOException ie)
        {
            return "";
        }

        return EncodeUtils.base64Encode(baos.toByteArray());
    }

    /** Restore this form's values from a string made by getSerialized. */
    public void populate(String serialized)
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(serialized));
        ZipInputStream zis = null;
        try
        {
            zis = new ZipInputStream(bais);
            zis.getNextEntry();
            ObjectInputStream ois = new ObjectInputStream(zis) {
                protected Class resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException
                {
                    Class cls = super.resolveClass(desc);
                    if (!isFormStateClass(cls))
                        throw new InvalidClassException(desc.getName(), "Unexpected class in form state");
                    return cls;
                }
            };
            PublicationViewForm oldForm = (PublicationViewForm) ois.readObject();

            m_publicationName = oldForm.getPublicationName();
            m_publicationTime = oldForm.getPublicationTime();
            m_objId = oldForm.getObjId();
            m_parentID = oldForm.getParentID();
            m_pageNum = oldForm.getPageNum();
            m_indexNum = oldForm.getIndexNum();
            m_indexString = oldForm.getIndexString();
            m_sortOrder = oldForm.getSortOrder();
            m_backToButton = oldForm.isBackToButton();
            m_customCompUrl = oldForm.getCustomCompUrl();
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
                catch (IOException ie)
                {
                }
            }
        }
    }

    /** Whether the class may appear in the serialized state of this form. */
    private static boolean isFormStateClass(Class cls)
    {
        return PublicationViewForm.class.isAssignableFrom(cls)
            || cls == ActionForm.class
            || Date.class.isAssignableFrom(cls);
    }
}
