// Stand-in (stubs/) for one destination of a job server: the destination plugin's prog id and
// whether the server delivers to it.
package com.dranetor.sdk.plugin.admin.jobserveradmin;

public interface IJobServerDestination {
    String getName();

    boolean isEnabled();
}
