// Stand-in (stubs/) for an object filled from an XML file: one call per element, see XMLPersistentMgr.
package com.dranetor.webapp.util.persistence;

public interface IPersistentSupport {
    void setValue(String path, Object value);
}
