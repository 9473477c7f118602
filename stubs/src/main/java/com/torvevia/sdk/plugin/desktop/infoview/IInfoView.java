// Stand-in (stubs/) for the portal application object.
package com.torvevia.sdk.plugin.desktop.infoview;

import com.dranetor.sdk.occa.infostore.IInfoObject;

public interface IInfoView extends IInfoObject, IInfoViewBase {
}
