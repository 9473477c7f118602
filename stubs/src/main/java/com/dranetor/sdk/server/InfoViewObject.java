// Stand-in (stubs/): the portal application object (kind InfoView) and its administrator settings.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.torvevia.sdk.plugin.desktop.infoview.IInfoView;

public class InfoViewObject extends InfoObject implements IInfoView {

    public InfoViewObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    public int getLogoMode() {
        return m_bag.getInt("SI_LOGO_MODE");
    }

    public String getLogoURL() {
        return m_bag.getString("SI_LOGO_URL");
    }

    public boolean isHeaderColorUsed() {
        return m_bag.getBoolean("SI_USE_HEADER_COLOR");
    }

    public String getTopHeaderColor() {
        return m_bag.getString("SI_TOP_HEADER_COLOR");
    }

    public String getHeaderTextColor() {
        return m_bag.getString("SI_HEADER_TEXT_COLOR");
    }

    public String getStyleSheetFile() {
        return m_bag.getString("SI_STYLESHEET_FILE");
    }

    public boolean isPreferencesShown() {
        return m_bag.getBoolean("SI_SHOW_PREFERENCES");
    }

    public boolean isTypeListShown() {
        return m_bag.getBoolean("SI_SHOW_TYPE_LIST");
    }

    public boolean isAdvancedDHTMLShown() {
        return m_bag.getBoolean("SI_SHOW_ADVANCED_DHTML");
    }

    public boolean isScheduleFiltersShown() {
        return m_bag.getBoolean("SI_SHOW_SCHEDULE_FILTERS");
    }

    public int getPagesPerIndex() {
        return m_bag.getInt("SI_PAGES_PER_INDEX");
    }

    public int getDefaultViewer() {
        return m_bag.getInt("SI_DEFAULT_VIEWER");
    }

    public int getDefaultAction() {
        return m_bag.getInt("SI_DEFAULT_ACTION");
    }

    public int getDefaultNavigationView() {
        return m_bag.getInt("SI_DEFAULT_NAVIGATION_VIEW");
    }
}
