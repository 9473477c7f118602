/*
 * Holds the full-client view-mode preference, which defaults to H, and converts it to and from a
 * string for storage. getSerialized writes the value with writeUTF into a single zip entry and
 * base64-encodes the archive. populate decodes, unzips and reads the value back in the same order.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient;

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
 * Preferences form
 */
public class FullClientPreferencesForm extends ActionForm implements ISerializableForm
{
    String m_viewMode = "H";
    
    /**
     * Restores the default H before delegating to the superclass.
     */
    public void reset(ActionMapping mapping,  HttpServletRequest request)
                                                {
                            m_viewMode = "H";
        super.reset(mapping, request);
    }


    public String getViewMode()
	{
		return m_viewMode;
	}

	public void setViewMode(String viewFormat)
	{
		m_viewMode = viewFormat;
	}

    /**
     * Returns an empty string if writing the zip fails.
     */
    public String getSerialized ()
	{
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
	    try {
		ZipOutputStream zos = new ZipOutputStream(baos);

		zos.putNextEntry(new ZipEntry("preferencesForm"));
		DataOutputStream dos = new DataOutputStream(zos);
			dos.writeUTF(getViewMode());
		// Flushing before closeEntry puts every byte written through the data stream into the
		// entry; finish and close then write the zip trailer.
		dos.flush();
		zos.closeEntry();
		zos.finish();
		zos.close();

	    } catch (IOException ie) {
		return "";
	    }
	    return EncodeUtils.base64Encode(baos.toByteArray());
	}


    /**
     * Failures while unzipping or reading are swallowed and leave the view mode as it was. The zip
     * stream is closed once it has been opened.
     */
    public void populate (String serializedForm)
	{
	    ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(serializedForm));
	    ZipInputStream zis = null;
	    try {
		zis = new ZipInputStream(bais);
		
			// Only the first entry is read, which matches the single entry that getSerialized
			// writes.
			zis.getNextEntry();
			DataInputStream dis = new DataInputStream(zis);
			setViewMode(dis.readUTF());
	    } catch (Exception e) {

		// catch the exception quietly...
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
