package com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient;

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
 * Supports history display for FullClient scheduled objects.
 */
public class FullClientHistoryForm extends ActionForm implements ISerializableForm, Serializable {


    private String m_FullClientName =null;
    private String m_pageNum  = "1";
    private String m_indexNum = "1";
    private String m_indexString = null;
    private String m_action = null;
    private String m_sortOrder = null;
    private String[] m_objIds = null;
    private String  m_objId = null;
    private String m_filter = null;
    protected List timeItems;
    protected boolean useSearch;
    protected boolean onlyUserInstances = false;
    protected boolean hasInstances;
    protected CalendarUtils.JavascriptCalendar beginCal;
    protected CalendarUtils.JavascriptCalendar endCal;

    /**
     * JavascriptCalendar accessor.
     */
    public void setBeginCal(CalendarUtils.JavascriptCalendar c) {
	beginCal = c;
    }

    /**
     * JavascriptCalendar accessor.
     */
    public CalendarUtils.JavascriptCalendar getBeginCal() {
	return beginCal;
    }

    /**
     * JavascriptCalendar accessor.
     */
    public void setEndCal(CalendarUtils.JavascriptCalendar c) {
	endCal = c;
    }

    /**
     * JavascriptCalendar accessor.
     */
    public CalendarUtils.JavascriptCalendar getEndCal() {
	return endCal;
    }

    /**
     * Locale and Java text items for use with calendar hover
     * text items.
     */
    public void setTimeItems(List l) {
	timeItems = l;
    }

    /**
     * Locale and Java text items for use with calendar hover
     * text items.
     */
    public List getTimeItems() {
	return timeItems;
    }

    /**
     * Whether or not the date search is applied.
     */
    public void setUseSearch(boolean b) {
	useSearch = b;
    }

    /**
     * Whether or not the date search is applied.
     */
    public boolean getUseSearch() {
	return useSearch;
    }

    /**
     * Whether o not we are viewing only this users instances.
     */
    public void setOnlyUserInstances(boolean b) {
	onlyUserInstances = b;
    }

    /**
     * Whether o not we are viewing only this users instances.
     */
    public boolean getOnlyUserInstances() {
	return onlyUserInstances;
    }

    /**
     * Whether or not there are any instances of this object.
     */
    public void setHasInstances(boolean b) {
	hasInstances = b;
    }

    /**
     * Whether or not there are any instances of this object.
     */
    public boolean getHasInstances() {
	return hasInstances;
    }


    /**
     * Gets the full client name for this report.
     *
     * @return  The Full Client name.
     */
    public String getFullClientName() {
        return m_FullClientName;
    }

    /**
     * Sets the Full Client name for this report.
     *
     * @param FullClientName  The report name.
     */
    public void setFullClientName(String FullClientName) {
        m_FullClientName = FullClientName;
    }

    /**
     * Gets the paging index for display.
     *
     * @return The paging index.
     */
    public String getPageNum() {
        return m_pageNum;
    }

    /**
     * Sets the paging index for display.
     *
     * @param pageNum The paging index.
     */
    public void setPageNum(String pageNum) {
        m_pageNum = pageNum;
    }

    /**
     * Gets the ondex num for display.
     *
     * @return The index num.
     */
    public String getIndexNum() {
        return m_indexNum;
    }

    /**
     * Sets the index num for display.
     *
     * @param indexNum The index string.
     */
    public void setIndexNum(String indexNum) {
        m_indexNum = indexNum;
    }

    /**
     * Gets the serializable string of the Index that relates to the
     * report list currently being viewed by the user.
     *
     * @return The serializable string of the report's Index.
     */
    public String getIndexString() {
        return m_indexString;
    }

    /**
     * Sets the serializable string of the Index.
     *
     * @param indexString The serializable string of the Index.
     */
    public void setIndexString(String indexString) {
        m_indexString = indexString;
    }

    /**
     * Gets the history display action indicator.
     *
     * @return The history action.
     */
    public String getHistoryAction() {
        return m_action;
    }

    /**
     * Sets the history display action indicator.
     *
     * @param historyAction The history action.
     */
    public void setHistoryAction(String historyAction) {
        m_action = historyAction;
    }

    /**
     * Gets the current sort order.
     *
     * @return The sort order.
     */
    public String getSortOrder() {
        return m_sortOrder;
    }

    /**
     * Sets the sort order in use.
     *
     * @param sortOrder The sort order.
     */
    public void setSortOrder(String sortOrder) {
        m_sortOrder = sortOrder;
    }

    /**
     * Gets the objIds array.
     *
     * @return The objIds.
     */
    public String[] getObjIds() {
        return m_objIds;
    }

    /**
     * Sets the objIds array.
     *
     * @param objIds The objIds array.
     */
    public void setObjIds(String[] objIds) {
        m_objIds = objIds;
    }

    /**
     * Gets the objId identifier to ensure same report used in
     * all actions.
     *
     * @return The objId identifier.
     */
    public String getObjId() {
        return m_objId;
    }

    /**
     * Sets the objId identifier string.
     *
     * @param objId The objId identifier.
     */
    public void setObjId(String objId) {
        m_objId = objId;
    }

    /**
     * Gets the filter used to determine which instances to display
     * pending, recurring, etc.
     *
     * @return The filter.
     */
    public String getFilter() {
        return m_filter;
    }

    /**
     * Sets the filter used to determine which instances to display
     * pending, recurring, etc.
     *
     * @param filter The filter.
     */
    public void setFilter(String filter) {
        m_filter = filter;
    }




    /**
     * Resets the fields of this form to the initial state.
     *
     * @param mapping The mapping used to select this instance.
     * @param request The servlet request we are processing.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
       super.reset(mapping, request);
       m_pageNum    = "1";
       m_indexNum    = "1";
       m_indexString = null;
       m_action = null;
       m_sortOrder = null;
       m_objIds = null;
       m_filter = null;
       timeItems = null;
       useSearch = false;
       onlyUserInstances = false;
       hasInstances = false;
       beginCal = new CalendarUtils.JavascriptCalendar();
       endCal = new CalendarUtils.JavascriptCalendar();

    }

    /**
     * Default constructor.
     */
    public FullClientHistoryForm() {

    }

    ///////////////////////////////////////////////////////////////////////////
    // Support for serialization of this ActionForm.
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Gets the serialized form of this instance.
     *
     * @return The serialized form of this instance.
     */
    public String getSerialized() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
          ZipOutputStream zos = new ZipOutputStream(baos);
          ZipEntry zipentry = new ZipEntry("historyForm");
          zos.putNextEntry(zipentry);
          ObjectOutputStream oos = new ObjectOutputStream(zos);

          oos.writeObject(this);
          oos.flush();

          zos.closeEntry();
          zos.finish();
          zos.close();
        }
        catch (IOException ie) {
          return "";
        }
        return EncodeUtils.base64Encode(baos.toByteArray());
    }

    /**
     * Populate the fields of this instance with the contents of the supplied
     * serialized form.
     *
     * @param serializedForm The serialized form of a FullClientHistoryForm instance.
     */
    public void populate(String serializedForm) {
        ByteArrayInputStream bais = new ByteArrayInputStream(
            EncodeUtils.base64Decode(serializedForm));
        ZipInputStream tmpZipIns = null;
        try {
            tmpZipIns = new ZipInputStream(bais);
            tmpZipIns.getNextEntry();
            ObjectInputStream ois = new FormStateInputStream(tmpZipIns, new Class[] {FullClientHistoryForm.class, ActionForm.class,
                    String[].class, ArrayList.class, LabelValueBean.class, CalendarUtils.JavascriptCalendar.class});
            FullClientHistoryForm oldForm = (FullClientHistoryForm)ois.readObject();

            m_objId = oldForm.getObjId();
            m_FullClientName = oldForm.getFullClientName();
            m_indexNum    = oldForm.getIndexNum();
            m_indexString = oldForm.getIndexString();
            m_pageNum     = oldForm.getPageNum();
            m_action = oldForm.getHistoryAction();
            m_sortOrder = oldForm.getSortOrder();
            m_objIds = oldForm.getObjIds();
            m_filter = oldForm.getFilter();
	    timeItems = oldForm.getTimeItems();
	    useSearch = oldForm.getUseSearch();
	    onlyUserInstances = oldForm.getOnlyUserInstances();
	    hasInstances = oldForm.getHasInstances();
	    beginCal = oldForm.getBeginCal();
	    endCal = oldForm.getEndCal();
        }
        catch (Exception e) {
        }
        finally {
            if (tmpZipIns != null) {
                try {
                    tmpZipIns.close();
                }
                catch (IOException ie) {
                }
            }
        }
    }

}
