// Stand-in (stubs/) for a report object.
package com.dranetor.sdk.plugin.desktop.report;

import com.dranetor.sdk.occa.infostore.IInfoObject;

public interface IReport extends IInfoObject {
}
