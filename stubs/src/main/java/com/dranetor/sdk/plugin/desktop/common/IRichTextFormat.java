// Stand-in (stubs/) for the options of a paged output format (an IPageFormat).
package com.dranetor.sdk.plugin.desktop.common;

public interface IRichTextFormat extends IPageFormat {
}
