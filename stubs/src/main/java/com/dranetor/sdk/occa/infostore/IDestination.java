// Stand-in (stubs/) for the destination of a schedule (SI_SCHEDULEINFO.SI_DESTINATION).
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;

public interface IDestination {
    /** The prog id of the destination plugin, e.g. CrystalEnterprise.Smtp. */
    String getName();

    void copyToPlugin(IDestinationPlugin plugin) throws SDKException;
}
