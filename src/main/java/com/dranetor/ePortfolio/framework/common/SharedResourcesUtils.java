package com.dranetor.ePortfolio.framework.common;

import java.io.InputStream;

/**
 * Helper methods to access the Shared Resources JAR.  These
 * methods can be used anywhere.
 */
public class SharedResourcesUtils
{
  /**
   * Returns the specified resource
   */
  public static InputStream getResourceAsStream(Class curClass, String name)
  {
    // The name is relative to the shared resources package; the result is null when no such
    // resource is found.
    return curClass.getClassLoader().getResourceAsStream("com/dranetor/sharedresources/" + name);
  }
}
