// Stand-in (stubs/): the printing of a report's output, in its SI_PRINTER_INFO bag.
// A desktop-client document keeps its printing the same way.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.plugin.desktop.common.IReportPrinterOptions;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientPrinterOptions;

class ReportPrinterOptions extends BagList.BagView implements IReportPrinterOptions, IFullClientPrinterOptions {

    ReportPrinterOptions(PropertyBag bag) {
        super(bag);
    }

    public boolean isEnabled() {
        return m_bag.getBoolean("SI_ENABLED");
    }

    public void setEnabled(boolean enabled) {
        m_bag.setProperty("SI_ENABLED", enabled);
    }

    public String getPrinterName() {
        return string("SI_PRINTER_NAME");
    }

    public void setPrinterName(String name) {
        m_bag.setProperty("SI_PRINTER_NAME", name);
    }

    public int getCopies() {
        return m_bag.getInt("SI_COPIES");
    }

    public void setCopies(int copies) {
        m_bag.setProperty("SI_COPIES", copies);
    }

    public int getFromPage() {
        return m_bag.getInt("SI_FROM_PAGE");
    }

    public void setFromPage(int page) {
        m_bag.setProperty("SI_FROM_PAGE", page);
    }

    public int getToPage() {
        return m_bag.getInt("SI_TO_PAGE");
    }

    public void setToPage(int page) {
        m_bag.setProperty("SI_TO_PAGE", page);
    }

    public int getPageLayout() {
        return m_bag.getInt("SI_PAGE_LAYOUT");
    }

    public void setPageLayout(int layout) {
        m_bag.setProperty("SI_PAGE_LAYOUT", layout);
    }

    public boolean isLandscapeMode() {
        return m_bag.getBoolean("SI_LANDSCAPE");
    }

    public void setLandscapeMode(boolean landscape) {
        m_bag.setProperty("SI_LANDSCAPE", landscape);
    }

    public int getPageSize() {
        return m_bag.getInt("SI_PAGE_SIZE");
    }

    public void setPageSize(int size) {
        m_bag.setProperty("SI_PAGE_SIZE", size);
    }

    public short getPageWidth() {
        return (short) m_bag.getInt("SI_PAGE_WIDTH");
    }

    public void setPageWidth(short width) {
        m_bag.setProperty("SI_PAGE_WIDTH", (int) width);
    }

    public short getPageHeight() {
        return (short) m_bag.getInt("SI_PAGE_HEIGHT");
    }

    public void setPageHeight(short height) {
        m_bag.setProperty("SI_PAGE_HEIGHT", (int) height);
    }

    public int getPrintCollationType() {
        return m_bag.getInt("SI_COLLATION");
    }

    public void setPrintCollationType(int type) {
        m_bag.setProperty("SI_COLLATION", type);
    }
}
