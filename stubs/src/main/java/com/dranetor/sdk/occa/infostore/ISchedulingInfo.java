// Stand-in (stubs/) for an object's schedule settings (SI_SCHEDULEINFO).
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.properties.IProperties;

public interface ISchedulingInfo {
    IProperties properties();

    int getStatus();
}
