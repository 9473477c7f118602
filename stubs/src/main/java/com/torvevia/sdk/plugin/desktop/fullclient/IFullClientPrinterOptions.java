// Stand-in (stubs/) for the printing of a desktop-client document's output.
package com.torvevia.sdk.plugin.desktop.fullclient;

public interface IFullClientPrinterOptions {
    boolean isEnabled();

    void setEnabled(boolean enabled);

    String getPrinterName();

    void setPrinterName(String name);

    int getCopies();

    void setCopies(int copies);

    /** From page 0 to page 0: all pages. */
    int getFromPage();

    void setFromPage(int page);

    int getToPage();

    void setToPage(int page);

    /** 0 the document's layout, 1 and 3 the printer's, 2 and 4 custom. */
    int getPageLayout();

    void setPageLayout(int layout);

    boolean isLandscapeMode();

    void setLandscapeMode(boolean landscape);

    /** 0 custom (page width and height). */
    int getPageSize();

    void setPageSize(int size);

    short getPageWidth();

    void setPageWidth(short width);

    short getPageHeight();

    void setPageHeight(short height);

    int getPrintCollationType();

    void setPrintCollationType(int type);
}
