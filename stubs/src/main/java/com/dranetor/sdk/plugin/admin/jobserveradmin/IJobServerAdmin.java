// Stand-in (stubs/) for the administration of a job server: the destinations it delivers to.
package com.dranetor.sdk.plugin.admin.jobserveradmin;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoStore;

public interface IJobServerAdmin {
    IJobServerDestination[] getDestinations(IInfoStore store) throws SDKException;
}
