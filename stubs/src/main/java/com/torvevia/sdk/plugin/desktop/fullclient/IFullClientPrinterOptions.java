// Stand-in (stubs/) for the printing of a desktop-client document's output: the members of a report's.
package com.torvevia.sdk.plugin.desktop.fullclient;

import com.dranetor.sdk.plugin.desktop.common.IReportPrinterOptions;

public interface IFullClientPrinterOptions extends IReportPrinterOptions {
}
