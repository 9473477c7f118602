/*
 * Struts form bean that holds the state of the object package history page between requests: the
 * page and index position, the base64 result index, the sort order, the filter, the instance IDs
 * picked for an admin action, and the date-range search calendars. The history action reads and
 * rewrites these fields on each request. reset puts them back to their defaults. getSerialized and
 * populate turn the whole bean into a base64 string of a zipped, Java-serialized copy and back
 * again, with populate copying each field from the restored copy onto this instance.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.objectpackage;

import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.ePortfolio.framework.common.CalendarUtils;
import com.dranetor.ePortfolio.framework.common.FormStateInputStream;
import com.dranetor.webapp.util.persistence.ISerializableForm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

/**
 * Serializable is needed because getSerialized writes this instance with ObjectOutputStream, so
 * every non-transient field value, including whatever timeItems holds, must itself be serializable
 * or the write fails.
 */
public class ObjectPackageHistoryForm extends ActionForm implements ISerializableForm, Serializable {
    // holds the objectpackage's name
    private String m_objectpackageName = null;

    // holds the page number coming in on the request
    private String m_pageNum = "1";

    // holds the index number coming in on the request
    private String m_indexNum = "1";

    // holds the base64 encoded serialized index if data present
    private String m_indexString = null;

    // holds a history action command, if present
    private String m_action = null;

    // holds the sort order for the index
    private String m_sortOrder = null;

    // holds history action data
    private String[] m_objIds = null;

    // holds the obj id
    private String m_objId = null;

    // holds the history instance filter
    private String m_filter = null;

    // Calendar Items
    protected List timeItems;

    // True if the advanced calendar search should be applied.
    protected boolean useSearch;

    public String getObjectpackageName() {
        return m_objectpackageName;
    }

    public void setObjectpackageName(String objectpackageName) {
        m_objectpackageName = objectpackageName;
    }

    /**
     * Kept as text; the action runs Integer.parseInt on it, so a non-numeric value throws
     * NumberFormatException there, and an empty string means "go to the first row of the current
     * index".
     */
    public String getPageNum() {
        return m_pageNum;
    }

    public void setPageNum(String pageNum) {
        m_pageNum = pageNum;
    }

    public String getIndexNum() {
        return m_indexNum;
    }

    public void setIndexNum(String indexNum) {
        m_indexNum = indexNum;
    }

    /**
     * The action reuses the index only when this value equals the copy saved in the session under
     * objectPackageHistoryIndex.<objId>; any mismatch or empty value rebuilds the query index from
     * scratch.
     */
    public String getIndexString() {
        return m_indexString;
    }

    public void setIndexString(String indexString) {
        m_indexString = indexString;
    }

    public String getHistoryAction() {
        return m_action;
    }

    public void setHistoryAction(String historyAction) {
        m_action = historyAction;
    }

    public String getSortOrder() {
        return m_sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        m_sortOrder = sortOrder;
    }

    public String[] getObjIds() {
        return m_objIds;
    }

    /**
     * Setting null clears pending selections; the action does this after running an admin action
     * so a later request does not repeat it.
     */
    public void setObjIds(String[] objIds) {
        m_objIds = objIds;
    }

    public String getObjId() {
        return m_objId;
    }

    public void setObjId(String objId) {
        m_objId = objId;
    }

    /**
     * null means no filter chosen yet, in which case the action sets "all" or "completed" from the
     * user's right 21 on the object.
     */
    public String getFilter() {
        return m_filter;
    }

    public void setFilter(String filter) {
        m_filter = filter;
    }

    // Show only instances for the current user
    protected boolean onlyUserInstances = false;

    /** True once at least one instance has been found. */
    protected boolean hasInstances;

    /** The start date of the advanced calendar object. */
    protected CalendarUtils.JavascriptCalendar beginCal;

    /** The end date of the advanced calendar object. */
    protected CalendarUtils.JavascriptCalendar endCal;

    // Calendar accessors
    public void setBeginCal(CalendarUtils.JavascriptCalendar c) {
        beginCal = c;
    }

    public CalendarUtils.JavascriptCalendar getBeginCal() {
        return beginCal;
    }

    public void setEndCal(CalendarUtils.JavascriptCalendar c) {
        endCal = c;
    }

    public CalendarUtils.JavascriptCalendar getEndCal() {
        return endCal;
    }

    public void setTimeItems(List l) {
        timeItems = l;
    }

    public List getTimeItems() {
        return timeItems;
    }

    public void setUseSearch(boolean b) {
        useSearch = b;
    }

    /**
     * When true, the action appends the date-range clause built from beginCal and endCal, so both
     * must be set.
     */
    public boolean getUseSearch() {
        return useSearch;
    }

    public void setOnlyUserInstances(boolean b) {
        onlyUserInstances = b;
    }

    public boolean getOnlyUserInstances() {
        return onlyUserInstances;
    }

    public void setHasInstances(boolean b) {
        hasInstances = b;
    }

    /**
     * Only ever switched to true by the action once a page returns rows; it goes back to false
     * only through reset.
     */
    public boolean getHasInstances() {
        return hasInstances;
    }

    // a reset just simply resets it to its initial state
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Struts calls reset before copying request parameters in, so any field missing from the
        // request ends up with these defaults; m_objId and m_objectpackageName are not touched
        // here.
        super.reset(mapping, request);
        m_pageNum = "1";
        m_indexNum = "1";
        m_indexString = null;
        m_action = null;
        m_sortOrder = null;
        m_objIds = null;
        m_filter = null;
        // Calendar resets
        timeItems = null;
        useSearch = false;
        onlyUserInstances = false;
        hasInstances = false;
        // New calendar objects keep getBeginCal and getEndCal non-null after a reset, because the
        // action's search builder calls getQueryDate on both with no null check.
        beginCal = new com.dranetor.ePortfolio.framework.common.CalendarUtils.JavascriptCalendar();
        endCal = new com.dranetor.ePortfolio.framework.common.CalendarUtils.JavascriptCalendar();
    }

    /**
     * Produces one zip entry named historyForm that holds the serialized bean, then base64-encodes
     * the zipped bytes; populate expects exactly this layout.
     */
    public String getSerialized() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ZipOutputStream zos = new ZipOutputStream(baos);
            zos.putNextEntry(new ZipEntry("historyForm"));
            ObjectOutputStream oos = new ObjectOutputStream(zos);
            oos.writeObject(this);
            oos.flush();
            zos.closeEntry();
            // finish writes the zip trailer; without it the bytes in baos would not form a
            // complete archive.
            zos.finish();
            zos.close();
        } catch (IOException ie) {
            // Any write failure yields an empty string instead of an exception.
            return "";
        }
        return EncodeUtils.base64Encode(baos.toByteArray());
    }

    /**
     * Undoes getSerialized: base64-decode, unzip the first entry, deserialize into a temporary
     * form, then copy its fields onto this one.
     */
    public void populate(String serializedForm) {
        ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(serializedForm));
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(bais);
            // Only the first entry is read, which matches the single entry written by
            // getSerialized.
            zis.getNextEntry();
            // FormStateInputStream is given the classes the saved bean is expected to contain:
            // this form, its ActionForm superclass, String arrays, ArrayList, LabelValueBean and
            // the calendar type.
            ObjectInputStream ois = new FormStateInputStream(zis, new Class[] {ObjectPackageHistoryForm.class, ActionForm.class,
                    String[].class, ArrayList.class, LabelValueBean.class, CalendarUtils.JavascriptCalendar.class});
            // If decoding or reading fails, the exception is swallowed below and the fields keep
            // their current values, since copying only starts after a successful readObject.
            ObjectPackageHistoryForm oldForm = (ObjectPackageHistoryForm) ois.readObject();
            // set all properties on self
            m_objectpackageName = oldForm.getObjectpackageName();
            m_objId = oldForm.getObjId();
            m_indexNum = oldForm.getIndexNum();
            m_indexString = oldForm.getIndexString();
            m_pageNum = oldForm.getPageNum();
            m_action = oldForm.getHistoryAction();
            m_sortOrder = oldForm.getSortOrder();
            m_objIds = oldForm.getObjIds();
            m_filter = oldForm.getFilter();
            // Calendar Properties
            timeItems = oldForm.getTimeItems();
            useSearch = oldForm.getUseSearch();
            onlyUserInstances = oldForm.getOnlyUserInstances();
            hasInstances = oldForm.getHasInstances();
            beginCal = oldForm.getBeginCal();
            endCal = oldForm.getEndCal();
        } catch (Exception e) {
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ie) {
                }
            }
        }

    }
}
