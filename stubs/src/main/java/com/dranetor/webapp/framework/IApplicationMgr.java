// Stand-in (stubs/) for the manager of the configured web applications.
package com.dranetor.webapp.framework;

import com.dranetor.webapp.exception.WebException;

public interface IApplicationMgr {
    IApplication getApplication(String name) throws WebException;
}
