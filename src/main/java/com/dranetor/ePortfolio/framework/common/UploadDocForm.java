package com.dranetor.ePortfolio.framework.common;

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
import java.io.UnsupportedEncodingException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.DiskFile;

/**
 * Struts form for a document upload. getSerialized and populate turn it into a base64 string and
 * back, so the input can be restored after an error.
 */
public class UploadDocForm extends ActionForm implements ISerializableForm, Serializable {

  /** Holds value of property docName. */
  private String m_docName = null;

  /** Holds value of property description. */
  private String m_description = null;

  /** Holds value of property keywords. */
  private String m_keywords = null;

  /** Holds value of property filename. */
  private DiskFile m_filename = null;

  /** Holds value of property folderId. */
  private int m_folderId = 0;
  
  /** Holds value of property personalCategories. */
  private String m_personalCategories;
  /** Holds value of property corpCategories. */
  private String m_corpCategories;
  
  /** Holds value of property cmd. */
  private String m_cmd = null;
  
  /** Holds value of property progID. */
  private String m_progID = null;
  
  /** Holds value of property extension. */
  private String m_extension = null;


  /** Holds value of property retainData. Does the form store user input data for when errors occur? */
  private boolean m_retainData =false;
  
  /** Getter for property docName.
   * @return Value of property docName.
   */
  public String getDocName() {
    return m_docName;
  }

  /** Setter for property docName.
   * @param docName New value of property docName.
   */
  public void setDocName(String docName) {
    //needs to be unicoded...
    //we just decode this one straight through
    try {
      // we don't want to double trouble so we extract from ISO-8859-1 anyway
      m_docName = new String(docName.getBytes("ISO-8859-1"), "utf-8");
    } catch (UnsupportedEncodingException e) {
      // ISO-8859-1 and UTF-8 are charsets every JVM must support, so this branch is not expected
      // to run. A null docName throws NullPointerException, which is not caught.
      m_docName = docName;
    }
  }

  /** Getter for property description.
   * @return Value of property description.
   */
  public String getDescription() {
    return m_description;
  }

  /** Setter for property description.
   * @param description New value of property description.
   */
  public void setDescription(String description) {
    // The container decoded the request bytes as ISO-8859-1. Encoding them back gives the raw
    // bytes, which are then read as UTF-8: "Ã©" (bytes C3 A9) becomes "é". Calling this twice on
    // the same text garbles it.
    try {
      // we don't want to double trouble so we extract from ISO-8859-1 anyway
      m_description = new String(description.getBytes("ISO-8859-1"), "utf-8");
    } catch (UnsupportedEncodingException e) {
      m_description = description;
    }
  }

  /** Getter for property keywords.
   * @return Value of property keywords.
   */
  public String getKeywords() {
    return m_keywords;
  }

  /** Setter for property keywords.
   * @param keywords New value of property keywords.
   */
  public void setKeywords(String keywords) {
    try {
      // we don't want to double trouble so we extract from ISO-8859-1 anyway
      m_keywords = new String(keywords.getBytes("ISO-8859-1"), "utf-8");
    } catch (UnsupportedEncodingException e) {
      m_keywords = keywords;
    }
  }

  /** Getter for property folderId.
   * @return Value of property folderId.
   */
  public int getFolderId() {
    return m_folderId;
  }

  /** Setter for property folderId.
   * @param folderId New value of property folderId.
   */
  public void setFolderId(int folderId) {
    m_folderId = folderId;
  }

  /** Gets the Personal categories  */  
  public String getPersonalCategories() {
    return m_personalCategories;
  }

  /** Sets the Personal categories  */  
  public void setPersonalCategories(String personalCategories) {
    m_personalCategories = personalCategories;
  }

  /** Gets the Corporate categories  */  
  public String getCorpCategories() {
    return m_corpCategories;
  }

  /** Sets the Corporate categories*/  
  public void setCorpCategories(String corpCategories) {
    m_corpCategories = corpCategories;
  }

  /** Getter for property cmd.
   * @return Value of property cmd.
   */
  public String getCmd() {
    return m_cmd;
  }

  /** Setter for property cmd.
   * @param cmd New value of property cmd.
   */
  public void setCmd(String cmd) {
    m_cmd = cmd;
  }

  /** Getter for property filename.
   * @return Value of property filename.
   */
  public DiskFile getFilename() {
    return m_filename;
  }

  /** Setter for property filename.
   * @param filename New value of property filename.
   */
  public void setFilename(DiskFile filename) {
    m_filename = filename;

    try {
      // A missing upload or a file without a name is stored as is. The name is rewritten on the
      // passed DiskFile itself, so the caller's object changes too.
      if ((m_filename != null) && (m_filename.getFileName() != null)) {
        m_filename.setFileName(new String(m_filename.getFileName().getBytes("ISO-8859-1"), "utf-8"));
      }
    } catch (UnsupportedEncodingException e) {
      // keep the file name as it was
    }
  }

  /** Getter for property progID.
   * @return Value of property progID.
   */
  public String getProgID() {
    return m_progID;
  }

  /** Setter for property progID.
   * @param progID New value of property progID.
   */
  public void setProgID(String progID) {
    m_progID = progID;
  }

  /** Getter for property extension.
   * @return Value of property extension.
   */
  public String getExtension() {
    return m_extension;
  }

  /** Setter for property extension.
   * @param extension New value of property extension.
   */
  public void setExtension(String extension) {
    m_extension = extension;
  }


  /** Getter for property retainData.
   * @return Value of property retainData.
   */
  public boolean isRetainData() {
    return m_retainData;
  }
  
  /** Setter for property retainData.
   * @param b New value of property retainData.
   */
  public void setRetainData(boolean b) {
    this.m_retainData = b;
  }

  /** Clears the user input; the uploaded DiskFile is set to null.
   * @param mapping The ActionMapping used to select this instance.
   * @param request The HTTP Request we are processing.
   */  
  public void reset(ActionMapping mapping, HttpServletRequest request) {
    // cmd, progID, extension and retainData are not cleared here and keep their values across a
    // reset.
    super.reset(mapping, request);
    m_docName = null;
    m_description = null;
    m_keywords = null;
    m_folderId = 0;
    m_filename = null;
    m_personalCategories = null;
    m_corpCategories = null;
  }
  
  /**
   * Serializes the form bean to a string
   * @return String
   */
  public String getSerialized() {
    // Layout is a zip with a single entry "historyForm" holding the Java-serialized form, then
    // base64. populate expects exactly this layout.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      ZipOutputStream zos = new ZipOutputStream(baos);
      zos.putNextEntry(new ZipEntry("historyForm"));
      ObjectOutputStream oos = new ObjectOutputStream(zos);
      oos.writeObject(this);
      oos.flush();
      // closeEntry flushes the deflated data and finish writes the archive trailer. Both must run
      // before toByteArray or the bytes are cut short.
      zos.closeEntry();
      zos.finish();
      zos.close();
    } catch (IOException ie) {
      // Callers get an empty string instead of an exception.
      return "";
    }
    return EncodeUtils.base64Encode(baos.toByteArray());
  }
  
  
  /**
   * Takes a string and recreates the history form bean from it
   * @param serializedForm A string containing a serialized form bean
   */
  public void populate(String serializedForm) {
    // This decode runs outside the try, so an exception from base64Decode reaches the caller.
    ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(serializedForm));
    ZipInputStream zis = null;
    try {
      zis = new ZipInputStream(bais);
      // Only the first entry is read and its name is not checked.
      zis.getNextEntry();
      ObjectInputStream ois = new ObjectInputStream(zis) {
        // Only these three class names may be resolved, so any other class in the stream fails
        // with InvalidClassException, subclasses of this form included. A new field of another
        // serializable type needs its class added here, or every populate silently does nothing.
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          String name = desc.getName();
          if (!name.equals(UploadDocForm.class.getName())
              && !name.equals(ActionForm.class.getName())
              && !name.equals(DiskFile.class.getName())) {
            throw new InvalidClassException(name, "Unexpected class in serialized form");
          }
          return super.resolveClass(desc);
        }
      };
      // Getters are used instead of setters, because the setters would decode the already decoded
      // text a second time. progID and extension are not copied. If readObject fails, every field
      // keeps its current value.
      UploadDocForm oldForm = (UploadDocForm) ois.readObject();
      m_docName = oldForm.getDocName();
      m_description = oldForm.getDescription();
      m_keywords = oldForm.getKeywords();
      m_cmd = oldForm.getCmd();
      m_personalCategories = oldForm.getPersonalCategories();
      m_corpCategories = oldForm.getCorpCategories();  
      m_folderId = oldForm.getFolderId();
      m_filename = oldForm.getFilename();
      m_retainData = oldForm.isRetainData();
    } catch (Exception e) {
      // an unreadable form leaves the current values in place
    } finally {
      if (zis != null) {
        try {
          zis.close();
        } catch (IOException ie) {
        }
      }
    }
  }

  
}
