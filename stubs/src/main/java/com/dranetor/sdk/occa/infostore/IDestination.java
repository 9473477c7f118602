// Stand-in (stubs/) for one destination: its plugin's prog id and the options (SI_DEST_SCHEDULEOPTIONS)
// it was given; without options the plugin's defaults apply.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.properties.IProperties;

public interface IDestination {
    String getName();

    void setName(String plugin) throws SDKException;

    IProperties properties();

    /** Whether the plugin's defaults apply. */
    boolean isSystemDefaultOptionsUsed();

    /** Drops the options: the plugin's defaults apply. */
    void clear();

    /** Takes the options the plugin holds. */
    void setFromPlugin(IDestinationPlugin plugin) throws SDKException;

    /** Gives the plugin the options this destination holds. */
    void copyToPlugin(IDestinationPlugin plugin) throws SDKException;

    boolean isDeliverPerUser();

    void setDeliverPerUser(boolean deliverPerUser);
}
