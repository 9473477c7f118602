package com.dranetor.ePortfolio.plugin.crystalenterprise.applicationfoundation;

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

import org.apache.struts.action.ActionForm;

/**
 *
 * User preference settings.
 */
public class AFPreferencesForm extends ActionForm implements ISerializableForm

{
    private String defaultStyle = "";

    private String AF_GridSize = ""; // default is none

    private String AF_DefaultBrowsing = ""; // default is folder

    private String AF_SnapToGrid = ""; // true, false default

    private String AF_Enable508 = ""; // true, false default

    private String AF_InitViewMode = ""; // default is normal

    private String AF_DashboardScrollBar = ""; // true, false default is true.

    private String AF_LoginInfoChange = ""; // true, false default is false.

    private String AF_LoginName = ""; // login name

    private String AF_LoginPassword = ""; // login password

    private String AF_EnableFlash = "";

    private String backURL;







    /**
     * Gets the AF_DefaultBrowsing property value.
     *
     * @return
     * @pre none
     */
    public String getAF_DefaultBrowsing()
    {
        return (this.AF_DefaultBrowsing);
    }

    /**
     * Sets the AF_DefaultBrowsing property value.
     *
     * @param AF_DefaultBrowsing
     * @pre none
     */
    public void setAF_DefaultBrowsing(String AF_DefaultBrowsing)
    {
        this.AF_DefaultBrowsing = AF_DefaultBrowsing;
    }

    /**
     * Gets the AF_GridSize property value.
     *
     * @return
     * @pre none
     */
    public String getAF_GridSize()
    {
        return (this.AF_GridSize);
    }

    /**
     * Sets the AF_GridSize property value.
     *
     * @param AF_GridSize
     * @pre none
     */
    public void setAF_GridSize(String AF_GridSize)
    {
        this.AF_GridSize = AF_GridSize;
    }

    /**
     * Gets the AF_SnapToGrid property value.
     *
     * @return
     * @pre none
     */
    public String getAF_SnapToGrid()
    {
        return (this.AF_SnapToGrid);
    }

    /**
     * Sets the AF_SnapToGrid property value.
     *
     * @param AF_SnapToGrid
     * @pre none
     */
    public void setAF_SnapToGrid(String AF_SnapToGrid)
    {
        this.AF_SnapToGrid = AF_SnapToGrid;
    }

    /**
     * Gets the defaultStyle property value.
     *
     * @return
     * @pre none
     */
    public String getDefaultStyle()
    {
        return (this.defaultStyle);
    }

    /**
     * Sets the defaultStyle property value.
     *
     * @param defaultStyle
     * @pre none
     */
    public void setDefaultStyle(String defaultStyle)
    {
        this.defaultStyle = defaultStyle;
    }

    /**
     * Gets the AF_Enable508 property value.
     *
     * @return
     * @pre none
     */
    public String getAF_Enable508()
    {
        return (this.AF_Enable508);
    }

    /**
     * Sets the AF_Enable508 property value.
     *
     * @param AF_Enable508
     * @pre none
     */
    public void setAF_Enable508(String AF_Enable508)
    {
        this.AF_Enable508 = AF_Enable508;
    }

    /**
     * Gets the AF_EnableFlash property value.
     *
     * @return
     * @pre none
     */
    public String getAF_EnableFlash()
    {
        return (this.AF_EnableFlash);
    }

    /**
     * Sets the AF_EnableFlash property value.
     *
     * @param AF_EnableFlash
     * @pre none
     */
    public void setAF_EnableFlash(String AF_EnableFlash)
    {
        this.AF_EnableFlash = AF_EnableFlash;
    }

    /**
     * Gets the AF_InitViewMode property value.
     *
     * @return
     * @pre none
     */
    public String getAF_InitViewMode()
    {
        return (this.AF_InitViewMode);
    }

    /**
     * Sets the AF_InitViewMode property value.
     *
     * @param AF_InitViewMode
     * @pre none
     */
    public void setAF_InitViewMode(String AF_InitViewMode)
    {
        this.AF_InitViewMode = AF_InitViewMode;
    }

    /**
     * Gets the AF_DashboardScrollBar property value.
     *
     * @return
     * @pre none
     */
    public String getAF_DashboardScrollBar()
    {
        return (this.AF_DashboardScrollBar);
    }

    /**
     * Sets the AF_DashboardScrollBar property value.
     *
     * @param AF_DashboardScrollBar
     * @pre none
     */
    public void setAF_DashboardScrollBar(String AF_DashboardScrollBar)
    {
        this.AF_DashboardScrollBar = AF_DashboardScrollBar;
    }

    /**
     * Gets the AF_LoginInfoChange property value.
     *
     * @return
     * @pre none
     */
    public String getAF_LoginInfoChange()
    {
        return (this.AF_LoginInfoChange);
    }

    /**
     * Sets the AF_LoginInfoChange property value.
     *
     * @param AF_LoginInfoChange
     * @pre none
     */
    public void setAF_LoginInfoChange(String AF_LoginInfoChange)
    {
        this.AF_LoginInfoChange = AF_LoginInfoChange;
    }

    /**
     * Gets the AF_LoginName property value.
     *
     * @return
     * @pre none
     */
    public String getAF_LoginName()
    {
        return (this.AF_LoginName);
    }

    /**
     * Sets the AF_LoginName property value.
     *
     * @param AF_LoginName
     * @pre none
     */
    public void setAF_LoginName(String AF_LoginName)
    {
        this.AF_LoginName = AF_LoginName;
    }

    /**
     * Gets the AF_LoginPassword property value.
     *
     * @return
     * @pre none
     */
    public String getAF_LoginPassword()
    {
        return (this.AF_LoginPassword);
    }

    /**
     * Sets the AF_LoginPassword property value.
     *
     * @param AF_LoginPassword
     * @pre none
     */
    public void setAF_LoginPassword(String AF_LoginPassword)
    {
        this.AF_LoginPassword = AF_LoginPassword;
    }

    /**
     * Gets the backURL property value.
     *
     * @return
     * @pre none
     */
    public String getBackURL()
    {
        return (this.backURL);
    }

    /**
     * Sets the backURL property value.
     *
     * @param backURL
     * @pre none
     */
    public void setBackURL(String backURL)
    {
        this.backURL = backURL;
    }

    public String getSerialized() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      // first, zip up the data.
      ZipOutputStream zos = new ZipOutputStream(baos);
      zos.putNextEntry(new ZipEntry("preferencesForm"));
      DataOutputStream dos = new DataOutputStream(zos);
      dos.writeUTF(getAF_DefaultBrowsing());
                dos.writeUTF(getAF_Enable508());
                dos.writeUTF(getAF_GridSize());
                dos.writeUTF(getAF_SnapToGrid());
                dos.writeUTF(getDefaultStyle());
                dos.writeUTF(getAF_InitViewMode());
                dos.writeUTF(getAF_DashboardScrollBar());
                dos.writeUTF(getAF_LoginInfoChange());
                dos.writeUTF(getAF_LoginName());
                dos.writeUTF(getAF_LoginPassword());
      dos.writeUTF(getAF_EnableFlash());

      dos.flush();
      zos.closeEntry();
      zos.finish();
      zos.close();
    }
    catch (IOException ie) {
      //error, we cant serialize this form. just return an empty string.
      return "";
    }
    // then encode it using base64
    return EncodeUtils.base64Encode(baos.toByteArray());
  }

  // Deserialize a base64-encoded zip file into the corresponding properties in this class
  public void populate(String serializedForm) {
    ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(serializedForm));

    ZipInputStream zis = null;
    try {
      zis = new ZipInputStream(bais);
      zis.getNextEntry();
      DataInputStream dis = new DataInputStream(zis);

      setAF_DefaultBrowsing(dis.readUTF());
      setAF_Enable508(dis.readUTF());
      setAF_GridSize(dis.readUTF());
            setAF_SnapToGrid(dis.readUTF());
                setDefaultStyle(dis.readUTF());
                setAF_InitViewMode(dis.readUTF());
                setAF_DashboardScrollBar(dis.readUTF());
                setAF_LoginInfoChange(dis.readUTF());

            setAF_LoginName(dis.readUTF());
            setAF_LoginPassword(dis.readUTF());
      setAF_EnableFlash(dis.readUTF());
    }
    catch (Exception e) {
      //error!  stop populating
    }
    finally {
      if (zis != null) {
        try {
          zis.close();
        }
        catch (IOException ie) {
        }
      }
    }
  }

}
