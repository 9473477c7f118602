/*
 * Holds the state of an object-properties page as a Struts form bean and can turn itself into a
 * text string and back. Plain getters and setters expose the fields, and reset restores most of
 * them to their defaults. getSerialized writes the whole object with Java serialization into one
 * zip entry and Base64-encodes the bytes. populate reverses those steps, resolving only a short
 * list of classes, then copies the decoded form's values into this instance one field at a time. A
 * write failure makes getSerialized return an empty string, and a read failure leaves populate's
 * target fields as they were.
 */
package com.dranetor.ePortfolio.framework.listing;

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
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Serializable is required because getSerialized passes this object to
 * ObjectOutputStream.writeObject; without it the write throws NotSerializableException, which is
 * caught as an IOException and turned into an empty string.
 */
public class PropertiesForm extends ActionForm implements ISerializableForm, Serializable {
    private int m_objId = 0;
    /**
     * The value -1 means no shortcut was chosen; PropertiesAction switches to this id only when it
     * is not -1 and differs from m_objId.
     */
    private int m_shortcutId = -1;
    private String m_title = "";
    /**
     * Holds the title as it was loaded; the save path writes a new title only when m_title differs
     * from this value, so edits to other fields never rename the object.
     */
    private String m_originalTitle = "";
    private String m_description = "";
    private String m_keywords = "";
    private Date m_creationDate = null;
    /**
     * The date as a decimal count of milliseconds since the epoch, or "" when the Date is null;
     * for example, 1500 ms after the epoch is stored as "1500". These strings let the Date fields
     * be rebuilt after a failed save.
     */
    private String m_creationDateStr = "";
    private Date m_modificationDate = null;
    private String m_modificationDateStr = "";
    private Date m_runDate = null;
    private String m_runDateStr = "";
    private boolean m_disableTitleEdit = false;
    private boolean m_showModificationDate = true;
    private boolean m_showRunDate = true;

    private boolean m_displayHyperLink = false;

    private String m_hyperLinkURL = "";

    private boolean m_noEditRight = false;

    private boolean m_showCategoryTree = false;

    /**
     * Comma-separated category ids such as "12,40". Null means the ids have not been loaded yet,
     * which makes the get path read them from the object; an empty string means no categories are
     * assigned.
     */
    private String m_corporateCategories = null;

    private String m_personalCategories = null;

    private String m_type = null;

    private String m_locale = null;

    /**
     * One of "category", "folder" or "other", chosen by PropertiesAction from the object's program
     * id.
     */
    private String m_nameType = "other";

    /**
     * Struts calls reset before it copies request parameters into the bean, so any field left out
     * of the request falls back to the default set here.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        m_objId = 0;
        m_shortcutId = -1;
        m_title = "";
        m_originalTitle = "";
        m_description = "";
        m_keywords = "";
        m_creationDate = null;
        m_creationDateStr = "";
        m_modificationDate = null;
        m_modificationDateStr = "";
        m_runDate = null;
        m_runDateStr = "";
        m_showModificationDate = true;
        m_showRunDate = true;
        m_displayHyperLink = false;
        m_hyperLinkURL = "";
        m_showCategoryTree = false;
        m_corporateCategories = null;
        m_personalCategories = null;
        m_type = null;
        m_locale = null;
        m_nameType = "other";
    }

    public int getObjId() {
        return m_objId;
    }

    public void setObjId(int objId) {
        m_objId = objId;
    }

    public int getShortcutId() {
        return m_shortcutId;
    }

    public void setShortcutId(int shortcutId) {
        m_shortcutId = shortcutId;
    }

    public boolean getDisableTitleEdit() {
        return m_disableTitleEdit;
    }

    public void setDisableTitleEdit(boolean disableTitleEdit) {
        m_disableTitleEdit = disableTitleEdit;
    }

    public String getCorporateCategories() {
        return m_corporateCategories;
    }

    public void setCorporateCategories(String corporateCategories) {
        m_corporateCategories = corporateCategories;
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    public String getOriginalTitle() {
        return m_originalTitle;
    }

    public void setOriginalTitle(String originalTitle) {
        m_originalTitle = originalTitle;
    }

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    public String getKeywords() {
        return m_keywords;
    }

    public void setKeywords(String keywords) {
        m_keywords = keywords;
    }

    public Date getCreationDate() {
        return m_creationDate;
    }

    public void setCreationDate(Date creationDate) {
        m_creationDate = creationDate;
    }

    public String getCreationDateStr() {
        return m_creationDateStr;
    }

    public void setCreationDateStr(String creationDateStr) {
        m_creationDateStr = creationDateStr;
    }

    public Date getModificationDate() {
        return m_modificationDate;
    }

    public void setModificationDate(Date modificationDate) {
        m_modificationDate = modificationDate;
    }

    public String getModificationDateStr() {
        return m_modificationDateStr;
    }

    public void setModificationDateStr(String modificationDateStr) {
        m_modificationDateStr = modificationDateStr;
    }

    public Date getRunDate() {
        return m_runDate;
    }

    public void setRunDate(Date runDate) {
        m_runDate = runDate;
    }

    public String getRunDateStr() {
        return m_runDateStr;
    }

    public void setRunDateStr(String runDateStr) {
        m_runDateStr = runDateStr;
    }

    public boolean isShowModificationDate() {
        return m_showModificationDate;
    }

    public void setShowModificationDate(boolean showModificationDate) {
        m_showModificationDate = showModificationDate;
    }

    public boolean isShowRunDate() {
        return m_showRunDate;
    }

    public void setShowRunDate(boolean showRunDate) {
        m_showRunDate = showRunDate;
    }

    public boolean isDisplayHyperLink() {
        return m_displayHyperLink;
    }

    public void setDisplayHyperLink(boolean displayHyperLink) {
        m_displayHyperLink = displayHyperLink;
    }

    public String getHyperLinkURL() {
        return m_hyperLinkURL;
    }

    public void setHyperLinkURL(String hyperLinkURL) {
        m_hyperLinkURL = hyperLinkURL;
    }

    public boolean isShowCategoryTree() {
        return m_showCategoryTree;
    }

    public void setShowCategoryTree(boolean showCategoryTree) {
        m_showCategoryTree = showCategoryTree;
    }

    public String getPersonalCategories() {
        return m_personalCategories;
    }

    public void setPersonalCategories(String personalCategories) {
        m_personalCategories = personalCategories;
    }

    public boolean getNoEditRight() {
        return m_noEditRight;
    }

    public void setNoEditRight(boolean noEditRight) {
        m_noEditRight = noEditRight;
    }

    public String getType() {
        return m_type;
    }

    public void setType(String type) {
        m_type = type;
    }

    public String getLocale() {
        return m_locale;
    }

    public void setLocale(String locale) {
        m_locale = locale;
    }

    public String getNameType() {
        return m_nameType;
    }

    public void setNameType(String nameType) {
        m_nameType = nameType;
    }

    /* (non-Javadoc)
     * @see com.dranetor.webapp.util.persistence.ISerializableForm#getSerialized()
     */
    public String getSerialized() {
        // The streams nest as object stream into zip stream into byte array, and the finished
        // bytes are Base64-encoded last.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // create zip stream and write a ZipEntry into it
            ZipOutputStream zos = new ZipOutputStream (baos);
            // The entry name is not checked on read; populate simply takes the first entry.
            zos.putNextEntry (new ZipEntry ("propertiesForm"));
            // create object stream and write self into it
            ObjectOutputStream oos = new ObjectOutputStream (zos);
            // This serializes every object reachable from this form, including the Date fields and
            // the serializable state of ActionForm.
            oos.writeObject (this);
            // flush the object stream so its buffered bytes reach the zip stream
            // before the entry is closed.
            oos.flush();
            // close the zip entry
            zos.closeEntry();
            // finish the zip operation
            zos.finish();
            zos.close();
        } catch (IOException ie) {
            // Any I/O error, including a field that cannot be serialized, yields an empty string
            // rather than partial data.
            return "";
        }

        // convert the byte array to string
        return EncodeUtils.base64Encode (baos.toByteArray());
    }

    /* (non-Javadoc)
     * @see com.dranetor.webapp.util.persistence.ISerializableForm#populate(java.lang.String)
     */
    public void populate(String serializedForm) {
        // Expects exactly the text produced by getSerialized: Base64 around a zip holding one
        // serialized PropertiesForm.
        ByteArrayInputStream bais = new ByteArrayInputStream (EncodeUtils.base64Decode (serializedForm));

        ZipInputStream zis = null;
        try {
            // create Zip stream and activate first entry. Also create
            // a stream out of the ZipStream, so we can read an object from it.
            zis = new ZipInputStream (bais);
            // Positions the stream on the first entry, which matches the single entry that
            // getSerialized writes.
            zis.getNextEntry();
            ObjectInputStream ois = new ObjectInputStream (zis) {
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    Class cls = super.resolveClass(desc);
                    // Only PropertiesForm and its subclasses, ActionForm itself and Date or its
                    // subclasses resolve. Any other class in the stream raises
                    // InvalidClassException, which stops readObject before a single field of this
                    // form is touched.
                    if (PropertiesForm.class.isAssignableFrom(cls)
                        || ActionForm.class.equals(cls)
                        || Date.class.isAssignableFrom(cls)) {
                        return cls;
                    }
                    throw new InvalidClassException(desc.getName(), "unexpected class in serialized form");
                }

                // Serialized dynamic proxies are always refused, whatever interfaces they list.
                protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("unexpected proxy class in serialized form");
                }
            };
            // read the object
            PropertiesForm oldForm = (PropertiesForm) ois.readObject();

            // initialize own members (don't assign oldForm to this, since Struts
            // needs their original object reference.)
            m_objId = oldForm.getObjId();
            // Fields are copied because readObject has already finished, so either every
            // assignment below runs or, after an exception, none does.
            m_shortcutId = oldForm.getShortcutId();
            m_title = oldForm.getTitle();
            m_originalTitle = oldForm.getOriginalTitle();
            m_description = oldForm.getDescription();
            m_keywords = oldForm.getKeywords();
            m_creationDate = oldForm.getCreationDate();
            m_creationDateStr = oldForm.getCreationDateStr();
            m_modificationDate = oldForm.getModificationDate();
            m_modificationDateStr = oldForm.getModificationDateStr();
            m_runDate = oldForm.getRunDate();
            m_runDateStr = oldForm.getRunDateStr();
            m_showModificationDate = oldForm.isShowModificationDate();
            m_showRunDate = oldForm.isShowRunDate();
            m_displayHyperLink = oldForm.isDisplayHyperLink();
            m_hyperLinkURL = oldForm.getHyperLinkURL();
            m_showCategoryTree = oldForm.isShowCategoryTree();
            m_corporateCategories = oldForm.getCorporateCategories();
            m_personalCategories = oldForm.getPersonalCategories();
            m_type = oldForm.getType();
            m_noEditRight = oldForm.getNoEditRight();
            m_locale = oldForm.getLocale();
            m_nameType = oldForm.m_nameType;
        } catch (Exception e) {
        } finally {
            // Closing in finally releases the zip stream whether or not the read succeeded; a
            // close error is ignored because the data is already in memory.
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ie) {
                }
            }
        }
    }

}
