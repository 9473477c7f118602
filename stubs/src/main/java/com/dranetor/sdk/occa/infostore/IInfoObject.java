// Stand-in (stubs/) for the SDK's stored object. The server stand-in keeps every object as a
// property bag; these members read and write that bag.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.properties.IProperties;

public interface IInfoObject {
    int getID();

    String getCUID();

    String getTitle();

    void setTitle(String title);

    String getDescription();

    void setDescription(String description);

    String getKeyword();

    void setKeyword(String keyword);

    String getKind() throws SDKException;

    String getProgID() throws SDKException;

    int getParentID();

    void setParentID(int parentID);

    IInfoObject getParent() throws SDKException;

    boolean isInstance();

    boolean isMarkedAsRead() throws SDKException;

    void setMarkedAsRead(boolean read) throws SDKException;

    IProperties properties();

    IFiles getFiles() throws SDKException;

    ISchedulingInfo getSchedulingInfo();

    IProcessingInfo getProcessingInfo();

    ISecurityInfo getSecurityInfo();
}
