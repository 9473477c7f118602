// Stand-in (stubs/) for an analytic object.
package com.torvevia.sdk.plugin.desktop.analytic;

import com.dranetor.sdk.occa.infostore.IInfoObject;

public interface IAnalytic extends IInfoObject {
}
