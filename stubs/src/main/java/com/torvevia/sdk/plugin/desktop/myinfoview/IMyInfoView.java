// Stand-in (stubs/) for a personal dashboard object.
package com.torvevia.sdk.plugin.desktop.myinfoview;

import com.dranetor.sdk.occa.infostore.IInfoObject;

public interface IMyInfoView extends IInfoObject {
}
