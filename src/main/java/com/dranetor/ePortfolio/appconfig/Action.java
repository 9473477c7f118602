/*
 * Holds one action definition that a configuration reader fills in key by key through setValue,
 * and exposes it through the IAction getters. DesktopPluginUtils uses the name, path and window
 * properties to build its resource map, and AbstractPluginHelper.checkActions uses getRight to
 * decide which security right to test. The declared right names are collected in m_rights and
 * resolved lazily into one integer mask, cached in m_intRight. All right entries should be added
 * before the first successful getRight call, because later additions do not change the cached
 * mask. Instances are serialized through writeExternal and readExternal, which must stay in step.
 */
package com.dranetor.ePortfolio.appconfig;

import com.dranetor.webapp.util.persistence.IPersistentSupport;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <code>Action</code> is a helper class used by <code>IAction</code>. For example, it is picking up each value from
 * the xml file and stores it as one of it variable in order to be used later.
 */
class Action implements IAction, IPersistentSupport, Externalizable
{
    private static final Logger LOG = Logger.getLogger(Action.class);
    /**
     * Loaded when the class initializes; classForName turns a missing class into
     * NoClassDefFoundError, so Action cannot be used at all without it. Bare right names are
     * resolved as public fields of this class first.
     */
    private static final Class s_securityIDClz = classForName("com.dranetor.sdk.occa.infostore.CeSecurityID$Right");

    /**
     * Externalizable requires a public no-argument constructor, which creates the instance before
     * readExternal restores its fields.
     */
    public Action()
    {
    }

    
    /**
     * Keys are matched exactly; unknown keys are silently ignored and a null key throws
     * NullPointerException from key.equals. Each key other than "right" overwrites the previous
     * value and casts it to String, so a non-String value throws ClassCastException here, while
     * right values are stored as given and only cast later in getRight.
     */
    public void setValue(String key, Object value)
    {
        if (key.equals("path"))
        {
            m_path = (String)value;
        }
        else if (key.equals("name"))
        {
            m_name = (String)value;
        }
        else if (key.equals("descriptionID"))
        {
            m_descriptionID = (String)value;
        }
        else if (key.equals("right"))
        {
            // Rights accumulate rather than overwrite, so one action can declare several, which
            // getRight ORs together.
            m_rights.add(value);
        }
        else if (key.equals("window"))
        {
            m_windowProps = (String)value;
        }
    }

    public String getDescriptionID()
    {
        return m_descriptionID;
    }

    public String getPath()
    {
        return m_path;
    }

    public String getName()
    {
        return m_name;
    }

    public String getWindowProps()
    {
        return m_windowProps;
    }

    /**
     * Package-private, so only code in this package can mark an action as the default one.
     */
    void setDefault(boolean b)
    {
        m_isDefault = b;
    }

    public boolean isDefault()
    {
        return m_isDefault;
    }

    /**
     * The write order is a format contract that readExternal must mirror exactly. writeUTF does
     * not accept null, so name, path and descriptionID must have been set before writing; the
     * window properties start as an empty string. The cached m_intRight is not written.
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeBoolean(m_isDefault);
        out.writeUTF(m_windowProps);
        out.writeUTF(m_name);
        out.writeUTF(m_path);
        out.writeUTF(m_descriptionID);
        out.writeObject(m_rights);
    }

    /**
     * Reads the fields in the same order writeExternal wrote them. m_intRight is not restored, so
     * on a freshly constructed instance it stays null and getRight recomputes the mask from the
     * restored m_rights list.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        m_isDefault = in.readBoolean();
        m_windowProps = in.readUTF();
        m_name = in.readUTF();
        m_path = in.readUTF();
        m_descriptionID = in.readUTF();
        m_rights = (List)in.readObject();
    }

    /**
     * Returns the OR of all declared rights, or null when none are declared or when any entry
     * fails to resolve. A null result makes checkActions treat the action as granted without a
     * rights check. Synchronized so the lazy computation and the cache write cannot interleave
     * between threads.
     */
    public synchronized Integer getRight()
    {
        if (m_intRight == null && m_rights.size() != 0)
        {
            try
            {
                // Example: if two declared fields hold 1 and 4, the loop yields 1 | 4 = 5.
                int right = 0;
                // This wonderful little block of code checks for multiple rights declarations in
                // the XML and ORs them
                // all together to form a single right that we can use to check the user's
                // permissions to look.
                for (int i = 0; i < m_rights.size(); i++)
                {
                    String rightStr = (String)m_rights.get(i);
                    Field rightField = null;
                    try
                    {
                        // First tries the entry as a bare field name on the security right class.
                        rightField = s_securityIDClz.getField(rightStr);
                    }
                    catch (NoSuchFieldException e)
                    {
                        // Fallback for fully qualified entries: "pkg.Cls.FIELD" splits at the last
                        // dot into class "pkg.Cls" and field "FIELD". An entry with no dot cannot
                        // be resolved this way.
                        int delim = rightStr.lastIndexOf('.');
                        if (delim != -1)
                        {
                            String clazzName = rightStr.substring(0, delim);
                            String fieldName = rightStr.substring(delim + 1);
                            // Loads through the thread's context class loader, so the class must
                            // be visible to the calling thread rather than only to this class's
                            // loader.
                            final Class clazz = Thread.currentThread()
                                                      .getContextClassLoader()
                                                      .loadClass(clazzName);
                            rightField = clazz.getField(fieldName);
                        }
                        else
                        {
                            // The entry cannot be resolved, so the original exception is rethrown
                            // and handled by the catch below.
                            LOG.assertLog(false, "getRight(): ");
                            throw e;
                        }
                    }
                    // getInt(null) reads a static field's value; the field must be an
                    // int-compatible constant.
                    right |= rightField.getInt(null);
                }
                // The cache is written only after every entry resolves, so a single failure leaves
                // m_intRight null and the whole resolution is retried on the next call.
                m_intRight = new Integer(right);
            }
            catch (NoSuchFieldException e)
            {
                // Resolution failures are logged and swallowed; the method then returns the
                // still-null cache.
                LOG.error("getRight(): ", e);
            }
            catch (SecurityException e)
            {
                LOG.error("getRights(): ", e);
            }
            catch (IllegalArgumentException e)
            {
                LOG.error("getRights(): ", e);
            }
            catch (IllegalAccessException e)
            {
                LOG.error("getRights(): ", e);
            }
            catch (ClassNotFoundException e)
            {
                LOG.error("getRight(): ", e);
            }
        }
        return m_intRight;
    }

    public String toString()
    {
        StringBuffer temp = new StringBuffer();
        // Includes the static logger and the right class as well as the instance fields, and shows
        // m_intRight as null until getRight has succeeded.
        temp.append("Action[").append("LOG=").append(LOG).append(",").append("s_securityIDClz=").append(
                                                                                                         s_securityIDClz).append(",").append(
                                                                                                                                             "m_descriptionID=").append(
                                                                                                                                                                        m_descriptionID).append(
                                                                                                                                                                                                ",").append(
                                                                                                                                                                                                            "m_path=").append(
                                                                                                                                                                                                                              m_path).append(
                                                                                                                                                                                                                                             ",").append(
                                                                                                                                                                                                                                                         "m_name=").append(
                                                                                                                                                                                                                                                                           m_name).append(
                                                                                                                                                                                                                                                                                                          ",").append(
                                                                                                                                                                                                                                                                                                                      "m_windowProps=").append(
                                                                                                                                                                                                                                                                                                                                               m_windowProps).append(
                                                                                                                                                                                                                                                                                                                                                                     ",").append(
                                                                                                                                                                                                                                                                                                                                                                                 "m_isDefault=").append(
                                                                                                                                                                                                                                                                                                                                                                                                        m_isDefault).append(
                                                                                                                                                                                                                                                                                                                                                                                                                            ",").append(
                                                                                                                                                                                                                                                                                                                                                                                                                                        "m_rights=").append(
                                                                                                                                                                                                                                                                                                                                                                                                                                                            m_rights).append(
                                                                                                                                                                                                                                                                                                                                                                                                                                                                             ",").append(
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                         "m_intRight=").append(
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               m_intRight).append(
                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                  "]");
        return temp.toString();
    }

    private String m_descriptionID;
    private String m_path;
    private String m_name;
    /**
     * Defaults to an empty string, so DesktopPluginUtils stores a ".windowProps" entry for every
     * action unless a null window value was set.
     */
    private String m_windowProps = "";
    private boolean m_isDefault = false;
    /**
     * Holds the raw right entries in declaration order; each must be a String naming a field as
     * getRight expects.
     */
    private List m_rights = new ArrayList();
    /**
     * Lazily computed mask; null means either not yet computed or not resolvable.
     */
    private Integer m_intRight;

    /**
     * Used during static initialization, where a checked exception cannot propagate, hence the
     * conversion to an Error.
     */
    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new java.lang.NoClassDefFoundError(e.getMessage());
        }
    }

}
