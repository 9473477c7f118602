// Stand-in (stubs/) for an object's processing settings (SI_PROCESSINFO).
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.properties.IProperties;

public interface IProcessingInfo {
    IProperties properties();
}
