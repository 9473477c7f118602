package com.dranetor.ePortfolio.plugin.crystalenterprise.report;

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
 * Provides form capability for the Report plugin's preferences page. Contains the
 * following fields:
 * <ul>
 * <li>vwr: int to indicate default report viewer type</li>
 * <li>unit: Format measurements in inches or centimeters</li>
 * <li>dvprint: String indicating whether to use javascript, activeX, or java</li>
 * </ul>
 * 
 */
public class ReportPreferencesForm extends ActionForm implements ISerializableForm
{
    // Default values
    int m_vwr = 1;
    /**
     * The value of dvprint is never written by getSerialized, so after populate it keeps whatever
     * value it already had.
     */
    String m_unit = "inch";
    String m_dvprint = "actx";
    String m_userID = "";
    String m_userName = "";
    int m_dpi = 96;

    /** Reset the form to its initial values. */
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        super.reset(mapping, request);
        m_vwr = 1;
        m_unit = "inch";
        m_dvprint = "actx";
        m_userID = "";
        m_userName = "";
        m_dpi = 96;
    }

    // Getters/Setters
    public int getVwr()
    {
        return m_vwr;
    }

    public void setVwr( int vwr )
    {
        m_vwr = vwr;
    }

    public String getUnit()
    {
        return m_unit;
    }

    public void setUnit( String unit )
    {
        m_unit = unit;
    }

    public String getDvprint()
    {
        return m_dvprint;
    }

    public void setDvprint( String dvprint )
    {
        m_dvprint = dvprint;
    }

    public String getUserID()
    {
        return m_userID;
    }
    
    public void setUserID(String userID)
    {
        m_userID = userID;
    }
    public String getUserName()
    {
        return m_userName;
    }
    
    public void setUserName(String userName)
    {
        m_userName = userName;
    }

    public int getDpi()
    {
    	return m_dpi;
    }
    
    public void setDpi(int dpi)
    {
    	m_dpi = dpi;
    }
    // S e r i a l i z a t i o n M e t h o d s

    /**
     * required for session serialization compacting.
     */
    public String getSerialized()
    {
        // The layout is one zip entry holding vwr (int), unit, userID, userName (UTF strings) and
        // dpi (int). populate reads the fields back in this same order, so any change must be made
        // in both methods.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        try
        {
            ZipOutputStream zos = new ZipOutputStream( baos );
            zos.putNextEntry( new ZipEntry( "preferencesForm" ) );
            DataOutputStream dos = new DataOutputStream( zos );

            dos.writeInt( getVwr() );
            // writeUTF needs a non-null string and fails on an encoded length over 65535 bytes.
            // The length failure is an IOException and ends in the empty result below.
            dos.writeUTF( getUnit() );
            dos.writeUTF( getUserID() );
            dos.writeUTF( getUserName() );
            dos.writeInt( getDpi());

            dos.flush();
            zos.closeEntry();
            // finish completes the zip data without closing the byte stream, so toByteArray below
            // still sees every byte.
            zos.finish();
            zos.close();
        }
        catch ( IOException ie )
        {
            // Any write failure gives an empty string instead of a partial encoding.
            return "";
        }

        return EncodeUtils.base64Encode( baos.toByteArray() );
    }

    public void populate( String serializedForm )
    {
        ByteArrayInputStream bais = new ByteArrayInputStream( EncodeUtils
                .base64Decode( serializedForm ) );

        ZipInputStream zis = null;
        try
        {
            zis = new ZipInputStream( bais );
            // If there is no entry, the first read fails and the catch below handles it.
            zis.getNextEntry();

            DataInputStream dis = new DataInputStream( zis );

            // Setters run one by one. If a later read fails, the fields set before it keep their
            // new values and the rest keep their current ones.
            setVwr( dis.readInt() );
            setUnit( dis.readUTF() );
            setUserID( dis.readUTF() );
            setUserName( dis.readUTF() );
            setDpi(dis.readInt());
        }
        catch ( Exception e )
        {
            // Just leave the defaults as they are.
        }
        finally
        {
            if ( zis != null )
            {
                try
                {
                    zis.close();
                }
                catch ( IOException ie )
                {
                }
            }
        }
    }
}
