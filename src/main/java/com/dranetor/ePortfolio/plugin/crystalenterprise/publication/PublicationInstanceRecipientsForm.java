package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.ePortfolio.framework.common.FormStateInputStream;
import com.dranetor.webapp.util.persistence.ISerializableForm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class PublicationInstanceRecipientsForm extends ActionForm implements ISerializableForm, Serializable
{
    public static final String CLSBUTTON_DISABLED = "clsButtonDisabled";
    public static final String CLSBUTTON_ENABLED  = "clsButton";
    
    // button values
    private String m_cmd = null;
    private String m_recipientsPanel_State = "open";
    
    private boolean m_showMainPage = true;  // shows if main publication instance page is displayed
    private boolean m_showSelectRecipients = false; // shows if select recipients page is displayed
    private boolean m_tooLate = false;
    
    private String m_instanceNameAndTime = null;
    
    private int m_instanceId = -1;          // instance id
    private int m_parentId = -1;            // Publication Id
    
    private String m_viewState = null;      // serialized view state
    
    private ArrayList m_includedGroups = null;  // User groups list
    private ArrayList m_includedUsers = null;   // Users list
    private ArrayList m_excludedUsers = null;   // Excluded Users list
    
    private String m_recipientType = null;
    private boolean m_tooManyPrincipals = false;
    
    private String m_searchRecipientsTextBox = null;

    private ArrayList m_availableRecipients = null;
    private ArrayList m_includedRecipients = null;
    private ArrayList m_excludedRecipients = null;
    
    private String m_addAllIncludedRecipientsClass = CLSBUTTON_ENABLED;
    private String m_removeAllIncludedRecipientsClass = CLSBUTTON_ENABLED;
    private String m_addAllExcludedRecipientsClass = CLSBUTTON_ENABLED;
    private String m_removeAllExcludedRecipientsClass = CLSBUTTON_ENABLED;
    
    /**
     * Get the command string for the UI.
     * @return command string
     */
    public String getCmd()
    {
        return m_cmd;
    }

    /**
     * Set the command string for the UI.
     * @param cmd
     */
    public void setCmd( String cmd )
    {
        m_cmd = cmd;
    }
    
    /**
     * Get the Recipients Panel State.
     * @return Panel State
     */
    public String getRecipientsPanel_State()
    {
        return m_recipientsPanel_State;
    }

    /**
     * Set the Recipients Panel State.
     * @param recipientsPanelState
     */
    public void setRecipientsPanel_State( String recipientsPanelState )
    {
        m_recipientsPanel_State = recipientsPanelState;
    }

    /**
     * Get the viewstate string.
     * @return viewstate string
     */
    public String getViewState()
    {
        return m_viewState;
    }

    /**
     * Set the viewstate string.
     * @param viewState
     */
    public void setViewState(String viewState)
    {
        m_viewState = viewState;
    }

    /**
     * Get the name and time of Pub Instance: the form caption.
     * @return Publication Instance name and time string
     */
    public String getInstanceNameAndTime()
    {
        return m_instanceNameAndTime;
    }

    /**
     * Set the Publication Instance name and time string.
     * @param instanceNameAndTime
     */
    public void setInstanceNameAndTime(String instanceNameAndTime)
    {
        m_instanceNameAndTime = instanceNameAndTime;
    }

    /**
     * Get the flag that shows if the main page of the Publication Instance Recipients is displayed.
     * @return true if it is displayed
     */
    public boolean isShowMainPage()
    {
        return m_showMainPage;
    }

    /**
     * Set the flag that shows if the main page of the Publication Instance Recipients is displayed.
     * @param showMainPage
     */
    public void setShowMainPage( boolean showMainPage )
    {
        m_showMainPage = showMainPage;
    }
    
    /**
     * Get the flag that shows if the Select Recipients page is displayed.
     * @return true if it is displayed
     */
    public boolean isShowSelectRecipients()
    {
        return m_showSelectRecipients;
    }

    /**
     * Set the flag that shows if the Select Recipients page is displayed.
     * @param showSelectRecipients
     */
    public void setShowSelectRecipients( boolean showSelectRecipients )
    {
        m_showSelectRecipients = showSelectRecipients;
    }
    
    /**
     * Get the Too Late flag.
     * @return true if too late
     */
    public boolean isTooLate()
    {
        return m_tooLate;
    }
    
    /**
     * Set the Too Late flag.
     * @param tooLate
     */
    public void setTooLate( boolean tooLate )
    {
        m_tooLate = tooLate;
    }
    
    /**
     * Get Publication Instance ID.
     * @return Publication Instance ID
     */
    public int getInstanceId()
    {
        return m_instanceId;
    }

    /**
     * Set Publication Instance ID.
     * @param instanceId
     */
    public void setInstanceId( int instanceId)
    {
        m_instanceId = instanceId;
    }

    /**
     * Get Publication ID.
     * @return Publication ID
     */
    public int getParentId()
    {
        return m_parentId;
    }

    /**
     * Set Publication ID.
     * @param parentId
     */
    public void setParentId( int parentId )
    {
        m_parentId = parentId;
    }

    /**
     * Get recipient type.
     * @return recipient type.
     */
    public String getRecipientType()
    {
        return m_recipientType;
    }

    /**
     * Set recipient type.
     * @param type
     */
    public void setRecipientType( String type )
    {
        m_recipientType = type;
    }
    
    /**
     * Get Search Recipients Text Box string.
     * @return Search string
     */
    public String getSearchRecipientsTextBox()
    {
        return m_searchRecipientsTextBox;
    }

    /**
     * Set the Search Recipients text Box string.
     * @param searchString
     */
    public void setSearchRecipientsTextBox( String searchString )
    {
        m_searchRecipientsTextBox = searchString;
    }
    
    /**
     * Get the Add All Inlcuded Recipients button class string.
     * @return Add All Inlcuded Recipients button class string
     */
    public String getAddAllIncludedRecipientsClass()
    {
        return m_addAllIncludedRecipientsClass;
    }

    /**
     * Set the Add All Inlcuded Recipients button class string.
     * @param string
     */
    public void setAddAllIncludedRecipientsClass( String string )
    {
        m_addAllIncludedRecipientsClass = string;
    }

    /**
     * Get the Remove All Inlcuded Recipients button class string.
     * @return the Remove All Inlcuded Recipients button class string
     */
    public String getRemoveAllIncludedRecipientsClass()
    {
        return m_removeAllIncludedRecipientsClass;
    }

    /**
     * Set the Remove All Inlcuded Recipients button class string.
     * @param string
     */
    public void setRemoveAllIncludedRecipientsClass( String string )
    {
        m_removeAllIncludedRecipientsClass = string;
    }

    /**
     * Get the Add All Exlcuded Recipients button class string.
     * @return the Add All Exlcuded Recipients button class string
     */
    public String getAddAllExcludedRecipientsClass()
    {
        return m_addAllExcludedRecipientsClass;
    }

    /**
     * Set the Add All Exlcuded Recipients button class string.
     * @param string
     */
    public void setAddAllExcludedRecipientsClass( String string )
    {
        m_addAllExcludedRecipientsClass = string;
    }
    
    /**
     * Get the Remove All Exlcuded Recipients button class string.
     * @return the Remove All Exlcuded Recipients button class string
     */
    public String getRemoveAllExcludedRecipientsClass()
    {
        return m_removeAllExcludedRecipientsClass;
    }

    /**
     * Set the Remove All Exlcuded Recipients button class string.
     * @param string
     */
    public void setRemoveAllExcludedRecipientsClass( String string )
    {
        m_removeAllExcludedRecipientsClass = string;
    }
    
    /**
     * Get the flag that indicates there are more recipients than allowed.
     * @return true if too many recipients
     */
    public boolean isTooManyPrincipals()
    {
        return m_tooManyPrincipals;
    }

    /**
     * Set the flag that indicates there are more recipients than allowed.
     * @param flag
     */
    public void setTooManyPrincipals( boolean flag )
    {
        m_tooManyPrincipals = flag;
    }
    
    /**
     * Get <code>includedGroups</code> list.
     * @return included groups list
     */
    public ArrayList getIncludedGroups()
    {
        return m_includedGroups;
    }

    /**
     * Set <code>includedGroups</code> list.
     * @param groups
     */
    public void setIncludedGroups(ArrayList groups)
    {
        m_includedGroups = groups;
    }
    
    /**
     * Get <code>includedUsers</code> list.
     * @return included users list
     */
    public ArrayList getIncludedUsers()
    {
        return m_includedUsers;
    }

    /**
     * Set <code>includedUsers</code> list.
     * @param users
     */
    public void setIncludedUsers(ArrayList users)
    {
        m_includedUsers = users;
    }
    
    /**
     * Get <code>excludedUsers</code> list.
     * @return excluded users list
     */
    public ArrayList getExcludedUsers()
    {
        return m_excludedUsers;
    }

    /**
     * Set <code>excludedUsers</code> list.
     * @param users
     */
    public void setExcludedUsers(ArrayList users)
    {
        m_excludedUsers = users;
    }

    /**
     * Get <code>availableRecipients</code> list.
     * @return available recipients list
     */
    public ArrayList getAvailableRecipients()
    {
        return m_availableRecipients;
    }

    /**
     * Set <code>availableRecipients</code> list.
     * @param recipients
     */
    public void setAvailableRecipients( ArrayList recipients )
    {
        m_availableRecipients = recipients;
    }
    
    /**
     * Get <code>includedRecipients</code> list.
     * @return included recipients list
     */
    public ArrayList getIncludedRecipients()
    {
        return m_includedRecipients;
    }

    /**
     * Set <code>includedRecipients</code> list.
     * @param recipients
     */
    public void setIncludedRecipients( ArrayList recipients )
    {
        m_includedRecipients = recipients;
    }
    
    /**
     * Get <code>excludedRecipients</code> list.
     * @return excluded recipients list
     */
    public ArrayList getExcludedRecipients()
    {
        return m_excludedRecipients;
    }

    /**
     * Set <code>excludedRecipients</code> list.
     * @param recipients
     */
    public void setExcludedRecipients( ArrayList recipients )
    {
        m_excludedRecipients = recipients;
    }

   /**
    * Resets the data members back to their default values.
    * 
    * @param mapping
    * @param request
    */
   public void reset( ActionMapping mapping, HttpServletRequest request )
   {
       super.reset( mapping, request );
       
       // the command
       m_cmd = null;
       
       m_recipientsPanel_State = "open";
       
       m_showMainPage = true;
       
       m_showSelectRecipients = false;
       
       m_tooLate = false;
       
       m_instanceNameAndTime = null;
       
       m_instanceId = -1;
       
       m_parentId = -1;
       
       m_viewState = null;
       
       m_includedGroups = null;
       
       m_includedUsers = null;
       
       m_excludedUsers = null;
       
       m_recipientType = null;

       m_tooManyPrincipals = false;
       
       m_searchRecipientsTextBox = null;

       m_addAllIncludedRecipientsClass = CLSBUTTON_ENABLED;
       
       m_removeAllIncludedRecipientsClass = CLSBUTTON_ENABLED;
       
       m_addAllExcludedRecipientsClass = CLSBUTTON_ENABLED;
       
       m_removeAllExcludedRecipientsClass = CLSBUTTON_ENABLED;

       m_availableRecipients = null;
       
       m_includedRecipients = null;
       
       m_excludedRecipients = null;
   }

    /**
    * Retrieves a serialized form of the object.
    * The object is serialized into a zip entry, and the zip data is then 
    * written out as a Base64 string and returned.
    * 
    * @return      The serialized form of the object.
    */
    public String getSerialized()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        
        // Write the serialized form of the object into a zip entry
        try
        {            
            // Create a zip output stream 
            ZipOutputStream zos = new ZipOutputStream(baos);
            zos.putNextEntry(new ZipEntry("historyForm"));
    
            // Create an object output stream that'll write to the zip output stream
            ObjectOutputStream oos = new ObjectOutputStream(zos);
            
            // Write this object to the object output stream
            oos.writeObject(this);
            oos.flush();
                        
            // Finish the zip data
            zos.closeEntry();
            zos.finish();
            zos.close();
    
        }
        catch(IOException ie)
        {
            return "";
        }

        // Encode the serialized data
        return EncodeUtils.base64Encode(baos.toByteArray());
    }
    

    /**
    * Sets the current object's data attributes from the serialized string.
    * 
    * @param    serializedForm    The serialized version of the form. This must 
    *                            be in the Base64 format
    */
    public void populate(String serializedForm)
    {
        PublicationInstanceRecipientsForm oldForm = null;
        
        ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(serializedForm));
    
        // The serialized for is stored as zip data so we need to unzip it first and 
        // then convert it into an object             
        ZipInputStream zis = null;
        try
        {
            // Create an stream to the zip file
            zis = new ZipInputStream(bais);
            zis.getNextEntry();
            
            // Create an object input stream to deserialize the object
            ObjectInputStream ois = new FormStateInputStream(zis, new Class[] {PublicationInstanceRecipientsForm.class,
                ActionForm.class, ArrayList.class, IdTitlePair.class});
            
            // Restore the object
            oldForm = (PublicationInstanceRecipientsForm) ois.readObject();
            
            // Now set this object's data members based on the restored object
            m_cmd = oldForm.getCmd();
            
            m_recipientsPanel_State = oldForm.getRecipientsPanel_State();
            
            m_showMainPage = oldForm.isShowMainPage();
            
            m_showSelectRecipients = oldForm.isShowSelectRecipients();
            
            m_tooLate = oldForm.isTooLate();
            
            m_instanceNameAndTime = oldForm.getInstanceNameAndTime();
            
            m_instanceId = oldForm.getInstanceId();
            
            m_parentId = oldForm.getParentId();
            
            m_viewState = oldForm.getViewState();
            
            m_includedGroups = oldForm.getIncludedGroups();
            
            m_includedUsers = oldForm.getIncludedUsers();
            
            m_excludedUsers = oldForm.getExcludedUsers();
            
            m_recipientType = oldForm.getRecipientType();

            m_tooManyPrincipals = oldForm.isTooManyPrincipals();
            
            m_searchRecipientsTextBox = oldForm.getSearchRecipientsTextBox();

            m_addAllIncludedRecipientsClass = oldForm.getAddAllIncludedRecipientsClass();
            
            m_removeAllIncludedRecipientsClass = oldForm.getRemoveAllIncludedRecipientsClass();
            
            m_addAllExcludedRecipientsClass = oldForm.getAddAllExcludedRecipientsClass();
            
            m_removeAllExcludedRecipientsClass = oldForm.getRemoveAllExcludedRecipientsClass();

            m_availableRecipients = oldForm.getAvailableRecipients();
            
            m_includedRecipients = oldForm.getIncludedRecipients();
            
            m_excludedRecipients = oldForm.getExcludedRecipients();
        }
        catch(Exception e)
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
                catch(IOException ie)
                {
                }
            }
        }
    }
    
    /**
     * Serialize big lists into viewstate between requests 
     * 
     */
    public void serializeViewState()
    {
        Hashtable inputHash = new Hashtable();
        
        if( null != m_includedGroups )
        {    
            inputHash.put( "includedGroups", m_includedGroups );
        }
        
        if( null != m_includedUsers )
        {    
            inputHash.put( "includedUsers", m_includedUsers );
        }

        if( null != m_excludedUsers )
        {    
            inputHash.put( "excludedUsers", m_excludedUsers );
        }
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {            
            // Create a zip output stream 
            ZipOutputStream zos = new ZipOutputStream(baos);
            zos.putNextEntry(new ZipEntry("viewstate"));
    
            // Create an object output stream that'll write to the zip output stream
            ObjectOutputStream oos = new ObjectOutputStream(zos);
            
            // Write the lists to the object output stream
            oos.writeObject(inputHash);
            oos.flush();
                        
            // Finish the zip data
            zos.closeEntry();
            zos.finish();
            zos.close();
            
            m_viewState = EncodeUtils.base64Encode(baos.toByteArray());
        }
        catch(IOException ie)
        {
            m_viewState = "";
        }
    }
    
    /**
     * Deserialize the viewstate data into object
     */
    public void deserializeViewState()
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(m_viewState));
        Hashtable outputHash = null;
        ZipInputStream zis = null;
        try
        {
            // Create an stream to the zip file
            zis = new ZipInputStream(bais);
            zis.getNextEntry();
            
            // Create an object input stream to deserialize the object
            ObjectInputStream ois = new FormStateInputStream( zis, new Class[] {Hashtable.class, ArrayList.class, IdTitlePair.class} );
            
            outputHash = (Hashtable) ois.readObject();
            
            m_includedGroups = (ArrayList) outputHash.get("includedGroups");

            m_includedUsers = (ArrayList) outputHash.get( "includedUsers" );

            m_excludedUsers = (ArrayList) outputHash.get( "excludedUsers" );
        }
        catch(Exception e)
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
                catch(IOException ie)
                {
                }
            }
        }
    }

    public static class IdTitlePair implements Serializable
    {
        private int m_id;
        private String m_title;
        
        public IdTitlePair (int id, String title)
        {
            m_id = id;
            m_title = title;
        }
        
        public int getId()
        {
            return m_id;
        }
        
        public String getTitle()
        {
            return m_title;
        }
    }
}
