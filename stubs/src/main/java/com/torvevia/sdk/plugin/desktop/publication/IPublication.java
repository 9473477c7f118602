// Stand-in (stubs/) for a publication object.
package com.torvevia.sdk.plugin.desktop.publication;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IProcessingInfo;

public interface IPublication extends IInfoObject, IPublicationBase {
    /** Whether the user is among the publication's subscribers. */
    boolean isSubscribed(int userID) throws SDKException;

    /** Makes the user a recipient. */
    void subscribe(int userID) throws SDKException;

    /** Makes the user no recipient. */
    void unsubscribe(int userID) throws SDKException;

    /** Takes the processing settings of a document (those of its first document before it runs). */
    void refreshProcessingInfo(IProcessingInfo info) throws SDKException;
}
