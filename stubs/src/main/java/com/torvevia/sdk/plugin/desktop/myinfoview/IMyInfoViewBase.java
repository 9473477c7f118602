// Stand-in (stubs/) for the layout of a personal dashboard: its XML, kept in SI_LAYOUT_XML.
package com.torvevia.sdk.plugin.desktop.myinfoview;

public interface IMyInfoViewBase {
    String getLayoutXml();

    void setLayoutXml(String xml);
}
