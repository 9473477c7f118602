// Stand-in (stubs/) for the query-document application object and its settings.
package com.torvevia.sdk.plugin.desktop.webintelligence;

import com.dranetor.sdk.occa.infostore.IInfoObject;

public interface IWebIntelligence extends IInfoObject, IWebIntelligenceBase {
}
