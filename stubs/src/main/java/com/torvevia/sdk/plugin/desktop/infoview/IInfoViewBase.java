// Stand-in (stubs/) for the portal application object's settings, set by the administrator.
package com.torvevia.sdk.plugin.desktop.infoview;

public interface IInfoViewBase {
    int getLogoMode();

    String getLogoURL();

    boolean isHeaderColorUsed();

    String getTopHeaderColor();

    String getHeaderTextColor();

    String getStyleSheetFile();

    boolean isPreferencesShown();

    boolean isTypeListShown();

    boolean isAdvancedDHTMLShown();

    boolean isScheduleFiltersShown();

    int getPagesPerIndex();

    int getDefaultViewer();

    int getDefaultAction();

    int getDefaultNavigationView();
}
