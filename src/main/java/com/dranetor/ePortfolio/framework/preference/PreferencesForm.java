/*
 * Holds a user's preference settings as a Struts form and turns them into a compact text string
 * and back. getSerialized has writePreferences write every field in a fixed order into one zip
 * entry, then base64-encodes the zipped bytes. populate reverses this: it decodes the base64,
 * unzips, and has setPreferences read the fields back in the same order. reset restores the
 * defaults on each request, unless setDoNotReset was called before it, in which case that one
 * reset is skipped.
 */
package com.dranetor.ePortfolio.framework.preference;

import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.webapp.util.persistence.ISerializableForm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * The class holds the user's preferences settings.
 *  
 */
public class PreferencesForm extends org.apache.struts.action.ActionForm implements ISerializableForm {

    /**
     * One-shot flag read by reset: when true, the next reset keeps the current values and clears
     * the flag, so the reset after that one restores defaults as usual.
     */
    private boolean m_bDoNotReset = false;
    
    private int m_view = 0;

    private String m_defaultnav = "folder";

    private int m_folderId = -1;

    private int m_categoryId = -1;

    private int m_mdb = -1;

    // This stores the id for a corporate or personal dashboard
    private int m_myDashboardId = -1;

    private int m_rppa = 10;

    private boolean m_dv0 = false;
    private boolean m_dv1 = false;
    private boolean m_dv2 = false;
    private boolean m_dv3 = false;
    private boolean m_dv4 = false;
    private boolean m_dv5 = false;

    private int m_vwm = 0;

    private int m_zone = 0;

    private String m_locale = "";
    
    private String m_clientSessionEndMode = "";

    private String m_folderName = "";

    private String m_categoryName = "";

    private String m_dashboardName = "";

    private String m_ndb = "infoview";

    /**
     * These three strings are serialized with writeUTF like the other string fields, so they must
     * not be null when getSerialized runs; reset sets them to empty strings.
     */
    private String corpName = "", personalName = "", personalDashboardList = "";

    /**
     * the method is called on a new request resets the form
     */    
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // The superclass reset runs first, before the flag is checked, so it runs even when this
        // form's own values are kept.
        super.reset(mapping, request);
        if (m_bDoNotReset) {
            // user data is already set, don't reset.
            m_bDoNotReset = false;
            return;
        }

        // These defaults repeat the field initializers, so a reset form and a newly built form
        // serialize to the same bytes.
        m_view = 0;
        m_defaultnav = "folder";
        m_folderId = -1;
        m_categoryId = -1;
        m_mdb = -1;
        m_myDashboardId = -1;
        m_rppa = 10;
        m_dv0 = false;
        m_dv1 = false;
        m_dv2 = false;
        m_dv3 = false;
        m_dv4 = false;
        m_dv5 = false;
        m_vwm = 0;
        m_zone = 0;
        m_locale = "";   
        m_clientSessionEndMode = "";
        corpName = "";
        personalName = "";
        personalDashboardList = "";
        m_folderName = "";
        m_categoryName = "";
        m_dashboardName = "";
        m_ndb = "infoview";
        m_bDoNotReset = false;
    }

    public int getView() {
        return m_view;
    }

    public void setView(final int aInt) {
        m_view = aInt;
    }

    public String getDefaultnav() {
        return m_defaultnav;
    }

    public void setDefaultnav(String defaultNav) {
        m_defaultnav = defaultNav;
    }

    public int getFolderId() {
        return m_folderId;
    }

    public void setFolderId(int folderId) {
        m_folderId = folderId;
    }

    public int getCategoryId() {
        return m_categoryId;
    }

    public void setCategoryId(int categoryId) {
        m_categoryId = categoryId;
    }

    public int getMdb() {
        return m_mdb;
    }

    public void setMdb(int mdb) {
        m_mdb = mdb;
    }

    public int getMyDashboardId() {
        return m_myDashboardId;
    }

    public void setMyDashboardId(int myDashboardId) {
        m_myDashboardId = myDashboardId;
    }

    public int getRppa() {
        return m_rppa;
    }

    public void setRppa(int rppa) {
        m_rppa = rppa;
    }

    public boolean getDv0() {
        return m_dv0;
    }

    public void setDv0(boolean dv0) {
        m_dv0 = dv0;
    }

    public boolean getDv1() {
        return m_dv1;
    }

    public void setDv1(boolean dv1) {
        m_dv1 = dv1;
    }

    public boolean getDv2() {
        return m_dv2;
    }

    public void setDv2(boolean dv2) {
        m_dv2 = dv2;
    }

    public boolean getDv3() {
        return m_dv3;
    }

    public void setDv3(boolean dv3) {
        m_dv3 = dv3;
    }

    public boolean getDv4() {
        return m_dv4;
    }

    public void setDv4(boolean dv4) {
        m_dv4 = dv4;
    }

    public boolean getDv5() {
        return m_dv5;
    }

    public void setDv5(boolean dv5) {
        m_dv5 = dv5;
    }

    public int getVwm() {
        return m_vwm;
    }

    public void setVwm(int vwm) {
        m_vwm = vwm;
    }

    public int getZone() {
        return m_zone;
    }

    public void setZone(int zone) {
        m_zone = zone;
    }

    public String getLocale() {
        return m_locale;
    }
    
    public String getClientSessionEndMode() {
        return m_clientSessionEndMode;
    }
    
    public void setClientSessionEndMode(String clientSessionEndMode) {
        m_clientSessionEndMode = clientSessionEndMode;
    }
    
    public void setLocale(String locale) {
        m_locale = locale;
    }

    public String getFolderName() {
        return m_folderName;
    }

    public void setFolderName(String folderName) {
        m_folderName = folderName;
    }

    public String getCategoryName() {
        return m_categoryName;
    }

    public void setCategoryName(String categoryName) {
        m_categoryName = categoryName;
    }

    public String getDashboardName() {
        return m_dashboardName;
    }

    public void setDashboardName(String dashboardName) {
        m_dashboardName = dashboardName;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }
    
    public String getPersonalName() {
        return personalName;
    }

    public void setPersonalName(String personalName) {
        this.personalName = personalName;
    }
    
    public String getPersonalDashboardList() {
        return personalDashboardList;
    }

    public void setPersonalDashboardList(String personalDashboardList) {
        this.personalDashboardList = personalDashboardList;
    }

    public String getNdb() {
        return m_ndb;
    }

    public void setNdb(String ndb) {
        m_ndb = ndb;
    }

    public String getSerialized() {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try {
            ZipOutputStream zos = new ZipOutputStream(baos);
            // populate does not check this entry name; it reads whatever the first entry holds.
            zos.putNextEntry(new ZipEntry("preferencesForm"));
            DataOutputStream dos = new DataOutputStream(zos);
            writePreferences(dos);
            // Flushes the data stream into the zip stream so all field bytes are in the entry
            // before closeEntry compresses and ends it.
            dos.flush();
            zos.closeEntry();
            // finish writes the zip's closing records; without them populate could not read back a
            // complete archive.
            zos.finish();
            zos.close();
        } catch (IOException ie) {
            // Any IOException gives an empty string instead of an exception. A string whose
            // encoded form exceeds 65535 bytes makes writeUTF throw UTFDataFormatException, which
            // is an IOException, so it also ends up here.
            return "";
        }
        // Base64 turns the binary zip bytes into text that can be stored as a string.
        return EncodeUtils.base64Encode(baos.toByteArray());
    }

    /**
     * Layout: 2 ints, 6 booleans, 6 ints, then 10 UTF strings, each with a 2-byte length prefix. A
     * default form is 8×4 + 6 = 38 fixed bytes, plus 10×2 prefix bytes, plus "infoview" (8) and
     * "folder" (6), giving 72 bytes before compression.
     */
    public void writePreferences(DataOutputStream dos) throws IOException {
        dos.writeInt(getMdb());
        dos.writeInt(getMyDashboardId());
        dos.writeBoolean(getDv0());
        dos.writeBoolean(getDv1());
        dos.writeBoolean(getDv2());
        dos.writeBoolean(getDv3());
        dos.writeBoolean(getDv4());
        dos.writeBoolean(getDv5());
        dos.writeInt(getVwm());
        dos.writeInt(getFolderId());
        dos.writeInt(getCategoryId());
        dos.writeInt(getRppa());
        dos.writeInt(getView());
        dos.writeInt(getZone());
        dos.writeUTF(getLocale());
        
        dos.writeUTF(getClientSessionEndMode());
        
        dos.writeUTF(getCorpName());
        dos.writeUTF(getPersonalName());
        dos.writeUTF(getPersonalDashboardList());
        dos.writeUTF(getFolderName());
        dos.writeUTF(getCategoryName());
        dos.writeUTF(getDashboardName());
        dos.writeUTF(getNdb());
        dos.writeUTF(getDefaultnav());

    }

    public void populate(String serializedForm) {

        // Decoding happens outside the try block, so an error raised by base64Decode is not caught
        // by this method.
        ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(serializedForm));
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(bais);
            // Moves the stream to the start of the first entry's data; the returned entry is not
            // checked.
            zis.getNextEntry();
            DataInputStream dis = new DataInputStream(zis);
            setPreferences(dis);
        } catch (Exception e) {
        } finally {
            // zis is null only if the ZipInputStream constructor itself failed.
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ie) {
                }
            }
        }
    }

    /**
     * Must read in exactly the order writePreferences writes. A field added in one method but not
     * the other, or at a different position, shifts every later read and corrupts the values.
     */
    public void setPreferences(DataInputStream dis) throws Exception {
        setMdb(dis.readInt());
        setMyDashboardId(dis.readInt());
        setDv0(dis.readBoolean());
        setDv1(dis.readBoolean());
        setDv2(dis.readBoolean());
        setDv3(dis.readBoolean());
        setDv4(dis.readBoolean());
        setDv5(dis.readBoolean());
        setVwm(dis.readInt());
        setFolderId(dis.readInt());
        setCategoryId(dis.readInt());
        setRppa(dis.readInt());
        setView(dis.readInt());
        setZone(dis.readInt());
        setLocale(dis.readUTF());
        
        setClientSessionEndMode(dis.readUTF());
        
        setCorpName(dis.readUTF());
        setPersonalName(dis.readUTF());
        setPersonalDashboardList(dis.readUTF());
        setFolderName(dis.readUTF());
        setCategoryName(dis.readUTF());
        setDashboardName(dis.readUTF());
        setNdb(dis.readUTF());
        setDefaultnav(dis.readUTF());
    }
    
    /**
     * User data is already set. Next reset should not reset.
     */
    public void setDoNotReset() { 
        // Callers set this once the form already holds the user's data, so the next reset keeps
        // those values.
        m_bDoNotReset = true;
    }
}
