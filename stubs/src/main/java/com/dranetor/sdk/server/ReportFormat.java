// Stand-in (stubs/): a report's output format and the options of that format, all in its
// SI_FORMAT_INFO bag (SI_FORMAT, SI_USE_REPORT_EXPORT_OPTIONS, one property per option).
// A desktop-client document keeps its format the same way.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.plugin.desktop.common.IExcelDataOnlyFormat;
import com.dranetor.sdk.plugin.desktop.common.IExcelFormat;
import com.dranetor.sdk.plugin.desktop.common.IPDFFormat;
import com.dranetor.sdk.plugin.desktop.common.IReportFormatOptions;
import com.dranetor.sdk.plugin.desktop.common.IRichTextFormat;
import com.dranetor.sdk.plugin.desktop.common.IRichTextFormatEditable;
import com.dranetor.sdk.plugin.desktop.common.ITextFormatCharacterSeparated;
import com.dranetor.sdk.plugin.desktop.common.ITextFormatPaginated;
import com.dranetor.sdk.plugin.desktop.common.ITextFormatPlain;
import com.dranetor.sdk.plugin.desktop.common.IWordFormat;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientFormatOptions;

class ReportFormat extends BagList.BagView implements IReportFormatOptions, IExcelFormat, IExcelDataOnlyFormat,
        IPDFFormat, IRichTextFormat, IRichTextFormatEditable, IWordFormat, ITextFormatPlain, ITextFormatPaginated,
        ITextFormatCharacterSeparated, IFullClientFormatOptions {

    ReportFormat(PropertyBag bag) {
        super(bag);
    }

    public int getFormat() {
        return m_bag.getInt("SI_FORMAT");
    }

    public void setFormat(int format) {
        m_bag.setProperty("SI_FORMAT", format);
    }

    public boolean isUseExportOptionsInReport() {
        return m_bag.getBoolean("SI_USE_REPORT_EXPORT_OPTIONS");
    }

    public void setUseExportOptionsInReport(boolean use) {
        m_bag.setProperty("SI_USE_REPORT_EXPORT_OPTIONS", use);
    }

    /** The options of every format are this one bag's. */
    public Object getFormatInterface() {
        return this;
    }

    public boolean isAllPagesExported() {
        return m_bag.getValue("SI_ALL_PAGES") == null || m_bag.getBoolean("SI_ALL_PAGES");
    }

    public void setAllPageExported(boolean all) {
        m_bag.setProperty("SI_ALL_PAGES", all);
    }

    public double getConstColWidth() {
        Object value = m_bag.getValue("SI_CONST_COL_WIDTH");
        return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public void setConstColWidth(double width) {
        m_bag.setProperty("SI_CONST_COL_WIDTH", Double.valueOf(width));
    }

    public short getBaseAreaGroupNum() {
        return (short) m_bag.getInt("SI_BASE_AREA_GROUP");
    }

    public void setBaseAreaGroupNum(short group) {
        m_bag.setProperty("SI_BASE_AREA_GROUP", (int) group);
    }

    public boolean isConstColWidthUsed() {
        return m_bag.getBoolean("SI_CONST_COL_WIDTH_USED");
    }

    public void setConstColWidthUsed(boolean value) {
        m_bag.setProperty("SI_CONST_COL_WIDTH_USED", value);
    }

    public boolean isPageBreakCreated() {
        return m_bag.getBoolean("SI_PAGE_BREAK_CREATED");
    }

    public void setPageBreakCreated(boolean value) {
        m_bag.setProperty("SI_PAGE_BREAK_CREATED", value);
    }

    public boolean isDateConvertedToString() {
        return m_bag.getBoolean("SI_DATE_CONVERTED_TO_STRING");
    }

    public void setDateConvertedToString(boolean value) {
        m_bag.setProperty("SI_DATE_CONVERTED_TO_STRING", value);
    }

    public boolean isGridlineShown() {
        return m_bag.getBoolean("SI_GRIDLINE_SHOWN");
    }

    public void setGridlineShown(boolean value) {
        m_bag.setProperty("SI_GRIDLINE_SHOWN", value);
    }

    public boolean isCreateBookmarksFromGroupTree() {
        return m_bag.getBoolean("SI_BOOKMARKS_FROM_GROUP_TREE");
    }

    public void setCreateBookmarksFromGroupTree(boolean value) {
        m_bag.setProperty("SI_BOOKMARKS_FROM_GROUP_TREE", value);
    }

    public boolean isPageBreakAfterEachReportPage() {
        return m_bag.getBoolean("SI_PAGE_BREAK_AFTER_EACH_PAGE");
    }

    public void setPageBreakAfterEachReportPage(boolean value) {
        m_bag.setProperty("SI_PAGE_BREAK_AFTER_EACH_PAGE", value);
    }

    public boolean isPageHeaderExported() {
        return m_bag.getBoolean("SI_PAGE_HEADER_EXPORTED");
    }

    public void setPageHeaderExported(boolean value) {
        m_bag.setProperty("SI_PAGE_HEADER_EXPORTED", value);
    }

    public boolean isPageHeaderSimplified() {
        return m_bag.getBoolean("SI_PAGE_HEADER_SIMPLIFIED");
    }

    public void setPageHeaderSimplified(boolean value) {
        m_bag.setProperty("SI_PAGE_HEADER_SIMPLIFIED", value);
    }

    public boolean isShowGroupOutlines() {
        return m_bag.getBoolean("SI_SHOW_GROUP_OUTLINES");
    }

    public void setShowGroupOutlines(boolean value) {
        m_bag.setProperty("SI_SHOW_GROUP_OUTLINES", value);
    }

    public boolean isWorksheetFuncUsed() {
        return m_bag.getBoolean("SI_WORKSHEET_FUNC_USED");
    }

    public void setWorksheetFuncUsed(boolean value) {
        m_bag.setProperty("SI_WORKSHEET_FUNC_USED", value);
    }

    public boolean isRelativeObjPositionMaintained() {
        return m_bag.getBoolean("SI_RELATIVE_OBJ_POSITION");
    }

    public void setRelativeObjPositionMaintained(boolean value) {
        m_bag.setProperty("SI_RELATIVE_OBJ_POSITION", value);
    }

    public boolean isFormatUsed() {
        return m_bag.getBoolean("SI_FORMAT_USED");
    }

    public void setFormatUsed(boolean value) {
        m_bag.setProperty("SI_FORMAT_USED", value);
    }

    public boolean isColAlignmentMaintained() {
        return m_bag.getBoolean("SI_COL_ALIGNMENT_MAINTAINED");
    }

    public void setColAlignmentMaintained(boolean value) {
        m_bag.setProperty("SI_COL_ALIGNMENT_MAINTAINED", value);
    }

    public boolean isImageExported() {
        return m_bag.getBoolean("SI_IMAGE_EXPORTED");
    }

    public void setImageExported(boolean value) {
        m_bag.setProperty("SI_IMAGE_EXPORTED", value);
    }

    public int getBaseAreaType() {
        return m_bag.getInt("SI_BASE_AREA_TYPE");
    }

    public void setBaseAreaType(int value) {
        m_bag.setProperty("SI_BASE_AREA_TYPE", value);
    }

    public int getExportPageHeaderFooter() {
        return m_bag.getInt("SI_EXPORT_PAGE_HEADER_FOOTER");
    }

    public void setExportPageHeaderFooter(int value) {
        m_bag.setProperty("SI_EXPORT_PAGE_HEADER_FOOTER", value);
    }

    public int getStartPageNumber() {
        return m_bag.getInt("SI_START_PAGE");
    }

    public void setStartPageNumber(int value) {
        m_bag.setProperty("SI_START_PAGE", value);
    }

    public int getEndPageNumber() {
        return m_bag.getInt("SI_END_PAGE");
    }

    public void setEndPageNumber(int value) {
        m_bag.setProperty("SI_END_PAGE", value);
    }

    public int getCharactersPerInch() {
        return m_bag.getInt("SI_CHARACTERS_PER_INCH");
    }

    public void setCharactersPerInch(int value) {
        m_bag.setProperty("SI_CHARACTERS_PER_INCH", value);
    }

    public int getLinesPerPage() {
        return m_bag.getInt("SI_LINES_PER_PAGE");
    }

    public void setLinesPerPage(int value) {
        m_bag.setProperty("SI_LINES_PER_PAGE", value);
    }

    public int getExportMode() {
        return m_bag.getInt("SI_EXPORT_MODE");
    }

    public void setExportMode(int value) {
        m_bag.setProperty("SI_EXPORT_MODE", value);
    }

    public int getReportSectionsOption() {
        return m_bag.getInt("SI_REPORT_SECTIONS");
    }

    public void setReportSectionsOption(int value) {
        m_bag.setProperty("SI_REPORT_SECTIONS", value);
    }

    public int getGroupSectionsOption() {
        return m_bag.getInt("SI_GROUP_SECTIONS");
    }

    public void setGroupSectionsOption(int value) {
        m_bag.setProperty("SI_GROUP_SECTIONS", value);
    }

    public String getSeparator() {
        return string("SI_SEPARATOR");
    }

    public void setSeparator(String value) {
        m_bag.setProperty("SI_SEPARATOR", value);
    }

    public String getDelimiter() {
        return string("SI_DELIMITER");
    }

    public void setDelimiter(String value) {
        m_bag.setProperty("SI_DELIMITER", value);
    }
}
