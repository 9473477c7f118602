// Stand-in (stubs/) for a publication object.
package com.torvevia.sdk.plugin.desktop.publication;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;

public interface IPublication extends IInfoObject {
    /** Whether the user is among the publication's subscribers. */
    boolean isSubscribed(int userID) throws SDKException;
}
