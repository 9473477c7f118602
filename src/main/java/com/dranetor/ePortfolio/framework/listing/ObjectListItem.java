package com.dranetor.ePortfolio.framework.listing;

import com.dranetor.sdk.occa.infostore.IInfoObject;

import java.util.Date;

/**
 * ObjectListItem define the object data in the ObjectList
 *
 */
public class ObjectListItem
{
    /**
     * m_obj the InfoObject
     */
    protected IInfoObject m_obj;
    
    /**
     * m_id the InfoObject ID
     */
    protected int m_id;

    /**
     * m_shortcutId The shortcut's ID for pointing to this object
     */
    protected int m_shortcutId;

    /**
     * m_name the name of the InfoObject
     */
    protected String m_name;

    /**
     * m_description the description of the InfoObject
     */
    protected String m_description;

    /**
     * m_type the type of the InfoObject
     */
    protected String m_type;

    /**
     * m_owner the owner of the InfoObject
     */
    protected String m_owner;

    /**
     * m_numInstances the number of instances of the InfoObject
     */
    protected int m_numInstances;

    /**
     * m_date the date of the InfoObject
     */
    protected Date m_date;

    /**
     * m_size the size of the InfoObject
     */
    protected int m_size;
    
    /** 
     * m_markedAsRead mark as read value of the InfoObject 
     */
    protected boolean m_markedAsRead;

    /**
     * m_sentdate the date/time that this object was sent to us
     */
    protected Date m_sentdate;

    /**
     * m_from the sender of the InfoObject
     */
    protected String m_from;
    
    /**
     * m_folder the folder display alias the InfoObject is residing in
     */
    protected String m_folder;
    
    /**
     * m_lastInstanceId the ID of the last instance of the InfoObject
     */
    protected int  m_lastInstanceId;

    /**
     * Constructor of ObjectListItem
     */
    public ObjectListItem()
    {
    }

    /**
     * Get the object with this ObjectListItem
     * @return the object with this ObjectListItem
     */
    public IInfoObject getObj()
    {
        // Null until setObj is called. The id, name and other fields are set separately and are
        // not taken from this object, so they can disagree with it.
        return m_obj;
    }
    
    /**
     * Set the object to this ObjectListItem
     * @param obj the object to this ObjectListItem
     */
    public void setObj(IInfoObject obj)
    {
        m_obj = obj;
    }

    /**
     * Get the object ID
     * @return the object ID
     */
    public int getId()
    {
        return m_id;
    }

    /**
     * Set the object ID to this ObjectListItem
     * @param id the object ID to this ObjectListItem
     */
    public void setId(int id)
    {
        m_id = id;
    }

    /**
     * Get the shortcut ID
     * @return the shortcut ID
     */
    public int getShortcutId()
    {
        return m_shortcutId;
    }

    /**
     * Set the shortcut ID to this ObjectListItem
     * @param shortcutId the shortcut ID to this ObjectListItem
     */
    public void setShortcutId(int shortcutId)
    {
        // Kept apart from the object ID; nothing here links the two.
        m_shortcutId = shortcutId;
    }


    /**
     * Get the object name
     * @return the object name
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Set the object name to this ObjectListItem
     * @param name the object name to this ObjectListItem
     */
    public void setName(String name)
    {
        m_name = name;
    }

    /**
     * Get the object description
     * @return the object description
     */
    public String getDescription()
    {
        return m_description;
    }

    /**
     * Set the object description to this ObjectListItem
     * @param description the object description to this ObjectListItem
     */
    public void setDescription(String description)
    {
        m_description = description;
    }

    /**
     * Get the object type
     * @return the object type
     */
    public String getType()
    {
        return m_type;
    }

    /**
     * Set the object type to this ObjectListItem
     * @param type the object type to this ObjectListItem
     */
    public void setType(String type)
    {
        m_type = type;
    }


    /**
     * Get the object owner
     * @return the object owner
     */
    public String getOwner()
    {
        return m_owner;
    }

    /**
     * Set the object owner to this ObjectListItem
     * @param owner the object owner to this ObjectListItem
     */
    public void setOwner(String owner)
    {
        m_owner = owner;
    }

    /**
     * Get the object folder
     * @return the object folder
     */
    public String getFolder()
    {
        return m_folder;
    }
    
    /**
     * Set the object folder to this ObjectListItem
     * @param folder the object folder to this ObjectListItem
     */
    public void setFolder(String folder)
    {
        m_folder = folder;
    }


    /**
     * Get the object number of instances
     * @return the object number of instances
     */
    public int getNumInstances()
    {
        return m_numInstances;
    }

    /**
     * Set the object number of instances to this ObjectListItem
     * @param numInstances the object number of instances to this ObjectListItem
     */
    public void setNumInstances(int numInstances)
    {
        m_numInstances = numInstances;
    }



    /**
     * Get the object date
     * @return the object date
     */
    public Date getDate()
    {
        return m_date;
    }

    /**
     * Set the object date to this ObjectListItem
     * @param date the object date to this ObjectListItem
     */
    public void setDate(Date date)
    {
        // The Date is stored as given, not copied, so later changes by the caller show through
        // getDate; the same holds for setSentDate.
        m_date = date;
    }

    /**
     * Get the object size
     * @return the object size
     */
    public int getSize()
    {
        return m_size;
    }

    /**
     * Set the object size to this ObjectListItem
     * @param size the object size to this ObjectListItem
     */
    public void setSize(int size)
    {
        m_size = size;
    }
    
    /**
     * Get the object marked as read value
     * @return marked as read value
     */
    public boolean getMarkedAsRead()
    {
        return m_markedAsRead;
    }

    /**
     * Set the marked as read value to this object
     * @param b markd as read boolean value
     */
    public void setMarkedAsRead(boolean b)
    {
        m_markedAsRead = b;
    }

    /**
     * Get the send date
     * @return the send date
     */
    public Date getSentDate()
    {
        return m_sentdate;
    }

    /**
     * Set the send date for this object
     * @param d the send date
     */
    public void setSentDate(Date d)
    {
        m_sentdate = d;
    }

    /**
     * Get the from value
     * @return the from value
     */
    public String getFrom()
    {
        return m_from;
    }

    /**
     * Set the from value for this object
     * @param s the from value
     */
    public void setFrom(String s)
    {
        m_from = s;
    }

    /**
     * Get the last instance id
     * @return the last instance id
     */
    public int getLastInstanceId()
    {
        return m_lastInstanceId;
    }

    /**
     * set the last instance id for this object
     * @param id instance id 
     */
    public void setLastInstanceId(int id)
    {
        // Stays 0 until set, like every int field in this holder.
        m_lastInstanceId = id;
    }
}
