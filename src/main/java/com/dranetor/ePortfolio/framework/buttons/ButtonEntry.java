/*
 * Holds one header button's settings, filled field by field through setValue with paths relative
 * to a button element, and builds the helper object named by the "class" value on demand.
 * ButtonConfig strips the "buttons/button/" prefix before calling setValue, so the paths here are
 * bare element names. Unrecognised paths are ignored, and fields that never appear stay null,
 * except the window name. getClassObject loads the helper through the thread's context class
 * loader, creates it once and returns the same instance afterwards, or returns null when no class
 * was configured.
 */
package com.dranetor.ePortfolio.framework.buttons;

import com.dranetor.webapp.exception.WebException;
import com.dranetor.webapp.util.persistence.IPersistentSupport;

// Represents a header button entry in a buttons configuration file.
public class ButtonEntry implements IPersistentSupport {
  private String m_id;
  private String m_resourceBundle;
  private String m_resourceKey;
  private String m_image;
  private String m_imageKey;
  private String m_url;
  private String m_urlKey;
  private String m_helperClass;
  private String m_windowProps;
  /**
   * Defaults to an empty string, so getWindowName returns "" when the file has no windowname
   * element.
   */
  private String m_windowName = "";
  private IButtonHelper m_helper;

  /**
   * Every value is cast to String, and a repeated element overwrites the earlier value.
   */
  public void setValue(String xmlPath, Object value) {
    if (xmlPath.equals("id")) {
      m_id = (String)value;
    } else if (xmlPath.equals("resourcebundle")) {
      m_resourceBundle = (String)value;
    } else if (xmlPath.equals("resourcekey")) {
      m_resourceKey = (String)value;
    } else if (xmlPath.equals("image")) {
      m_image = (String)value;
    } else if (xmlPath.equals("imagekey")) {
      m_imageKey = (String)value;
    } else if (xmlPath.equals("url")) {
      m_url = (String)value;
    } else if (xmlPath.equals("urlkey")) {
      m_urlKey = (String)value;
    } else if (xmlPath.equals("class")) {
      m_helperClass = (String)value;
    } else if (xmlPath.equals("windowprops")) {
      m_windowProps = (String)value;
    } else if (xmlPath.equals("windowname")) {
      m_windowName = (String)value;
    }
  }

  public String getId() {
    return m_id;
  }

  public String getResourceBundle() {
    return m_resourceBundle;
  }

  public String getResourceKey() {
    return m_resourceKey;
  }

  public String getUrl() {
    return m_url;
  }

  public String getUrlKey() {
    return m_urlKey;
  }

  public String getImage()
  {
      return m_image;
  }
  public String getImageKey()
  {
      return m_imageKey;
  }  
  public String getWindowProps() {
    return m_windowProps;
  }

  public String getWindowName() {
    return m_windowName;
  }

  public IButtonHelper getClassObject()
      throws WebException {
    // The helper is created only on the first call, then cached and shared by every later caller
    // of this entry.
    if (m_helper == null && m_helperClass != null) {
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      try {
        Class clazz = loader.loadClass(m_helperClass);
        // newInstance needs an accessible no-argument constructor, and the cast throws
        // ClassCastException if the class does not implement IButtonHelper.
        m_helper = (IButtonHelper)clazz.newInstance();
      } catch (ClassNotFoundException  e) {
        // Each loading failure is wrapped, with its cause, as a configuration error.
        throw new WebException.ConfigurationError(e);
      } catch (InstantiationException  e) {
        throw new WebException.ConfigurationError(e);
      } catch (IllegalAccessException  e) {
        throw new WebException.ConfigurationError(e);
      }

    }
    return m_helper;
  }
}
