/*
 * A Struts form holding a user's Web Intelligence preferences: view mode, report panel, drill
 * options, Excel export, UCL use, content language and default universe. Defaults are set by the
 * constructor and again by reset. getSerialized writes every field in a fixed order into a single
 * zip entry and base64-encodes the archive, and populate decodes and reads them back in that same
 * order. Any field added or reordered must change both methods together, or stored strings will
 * read into the wrong fields.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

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

public class WebiPreferencesForm extends ActionForm
    implements ISerializableForm
{

    /**
     * The fields are package-private, so code in this package can read them without the getters.
     */
    String m_viewMode;
    String m_reportPanel;
    String m_drillSession;
    boolean m_drillPrompt;
    boolean m_drillSync;
    boolean m_hideDrillBar;
    String m_saveAsXLSOptimized;
    String m_useUCL;
    String m_contentLanguage;
    String m_defaultunvConn;
    String m_defaultunvName;

    public WebiPreferencesForm()
    {
        // These defaults must stay identical to those in reset.
        m_viewMode = "H";
        m_reportPanel = "J";
        m_drillSession = "existing";
        m_drillPrompt = false;
        m_drillSync = false;
        m_hideDrillBar = false;
        m_saveAsXLSOptimized = "Y";
        m_useUCL = "true";
        m_contentLanguage = "";
        m_defaultunvConn = "";
        m_defaultunvName = "";
    }

    /**
     * Restoring defaults before Struts copies request parameters in means booleans whose
     * checkboxes were not submitted end up false instead of keeping earlier values.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        m_viewMode = "H";
        m_reportPanel = "J";
        m_drillSession = "existing";
        m_drillPrompt = false;
        m_drillSync = false;
        m_hideDrillBar = false;
        m_saveAsXLSOptimized = "Y";
        m_useUCL = "true";
        m_contentLanguage = "";
        m_defaultunvConn = "";
        m_defaultunvName = "";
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

    public String getReportPanel()
    {
        return m_reportPanel;
    }

    public void setReportPanel(String reportPanel)
    {
        m_reportPanel = reportPanel;
    }

    public String getDrillSession()
    {
        return m_drillSession;
    }

    public void setDrillSession(String drillSession)
    {
        m_drillSession = drillSession;
    }

    public boolean getDrillPrompt()
    {
        return m_drillPrompt;
    }

    public void setDrillPrompt(boolean drillPrompt)
    {
        m_drillPrompt = drillPrompt;
    }

    public boolean getDrillSync()
    {
        return m_drillSync;
    }

    public void setDrillSync(boolean drillSync)
    {
        m_drillSync = drillSync;
    }

    public boolean getHideDrillBar()
    {
        return m_hideDrillBar;
    }

    public void setHideDrillBar(boolean hideDrillBar)
    {
        m_hideDrillBar = hideDrillBar;
    }

    public String getSaveAsXLSOptimized()
    {
        return m_saveAsXLSOptimized;
    }

    public void setSaveAsXLSOptimized(String saveAsXLSOptimized)
    {
        m_saveAsXLSOptimized = saveAsXLSOptimized;
    }

    public String getUseUCL()
    {
        return m_useUCL;
    }

    public void setUseUCL(String useUCL)
    {
        m_useUCL = useUCL;
    }

    public String getContentLanguage()
    {
        return m_contentLanguage;
    }

    public void setContentLanguage(String contentLanguage)
    {
        m_contentLanguage = contentLanguage;
    }

    public String getDefaultunvConnection()
    {
        return m_defaultunvConn;
    }

    public void setDefaultunvConnection(String unvConn)
    {
        m_defaultunvConn = unvConn;
    }

    public String getDefaultunvName()
    {
        return m_defaultunvName;
    }

    public void setDefaultunvName(String unvName)
    {
        m_defaultunvName = unvName;
    }

    /**
     * The stream layout is three UTF strings, three booleans, then five UTF strings. writeUTF
     * fails with an IOException for a string over 65535 encoded bytes, which makes this method
     * return "".
     */
    public String getSerialized()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            ZipOutputStream zos = new ZipOutputStream(baos);
            zos.putNextEntry(new ZipEntry("preferencesForm"));
            DataOutputStream ds = new DataOutputStream(zos);
            ds.writeUTF(getViewMode());
            ds.writeUTF(getReportPanel());
            ds.writeUTF(getDrillSession());
            ds.writeBoolean(getDrillPrompt());
            ds.writeBoolean(getDrillSync());
            ds.writeBoolean(getHideDrillBar());
            ds.writeUTF(getSaveAsXLSOptimized());
            ds.writeUTF(getUseUCL());
            ds.writeUTF(getContentLanguage());
            ds.writeUTF(getDefaultunvConnection());
            ds.writeUTF(getDefaultunvName());
            // The data stream is flushed into the open entry before closeEntry, finish and close
            // write the zip trailers. toByteArray is called only after them, so the archive is
            // complete.
            ds.flush();
            zos.closeEntry();
            zos.finish();
            zos.close();
        }
        catch(IOException ie)
        {
            // An I/O failure yields an empty string rather than an exception.
            return "";
        }
        return EncodeUtils.base64Encode(baos.toByteArray());
    }

    /**
     * The entry name is not checked; the first entry is read as the preference data.
     */
    public void populate(String serializedForm)
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(serializedForm));
        ZipInputStream zis = null;
        try
        {
            zis = new ZipInputStream(bais);
            zis.getNextEntry();
            DataInputStream ds = new DataInputStream(zis);
            // Setters run one at a time, so truncated or corrupt data leaves earlier fields
            // updated and later ones unchanged, with the exception swallowed.
            setViewMode(ds.readUTF());
            setReportPanel(ds.readUTF());
            setDrillSession(ds.readUTF());
            setDrillPrompt(ds.readBoolean());
            setDrillSync(ds.readBoolean());
            setHideDrillBar(ds.readBoolean());
            setSaveAsXLSOptimized(ds.readUTF());
            setUseUCL(ds.readUTF());
            setContentLanguage(ds.readUTF());
            setDefaultunvConnection(ds.readUTF());
            setDefaultunvName(ds.readUTF());
        }
        catch(Exception ie) { }
        finally
        {
            // zis is null only when the zip stream could not be created.
            if (zis != null)
            {
                try
                {
                    zis.close();
                }
                catch(IOException ioe)
                {
                }
            }
        }
    }
}
