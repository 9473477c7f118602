package com.dranetor.ePortfolio.plugin.crystalenterprise.program;

import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.ePortfolio.framework.common.CalendarUtils;
import com.dranetor.webapp.util.persistence.ISerializableForm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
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
 * Stores form data associated with the history page.
 * 
 */
public class ProgramHistoryForm extends ActionForm implements ISerializableForm, Serializable {
    private String m_programName = null;
    private String m_pageNum = "1";
    private String m_indexNum = "1";
    private String m_indexString = null;

    private String m_action = null;
    private String m_sortOrder = null;
    private String[] m_objIds = null;
    private String m_objId = null;
    private String m_filter = null;

    protected java.util.List timeItems;

    protected boolean useSearch;

    /**
     * Get the name of the program
     * 
     * @return programName
     */
    public String getProgramName() {
        return this.m_programName;
    }

    /**
     * Set the program name
     * 
     * @param programName
     */
    public void setProgramName(String programName) {
        this.m_programName = programName;
    }

    /**
     * Get the current page number
     * 
     * @return String representing the current page number
     */
    public String getPageNum() {
        return this.m_pageNum;
    }

    /**
     * Set the current page number
     * 
     * @param pageNum
     */
    public void setPageNum(String pageNum) {
        this.m_pageNum = pageNum;
    }

    /**
     * Get the current index number
     * 
     * @return String representing the index number
     */
    public String getIndexNum() {
        return this.m_indexNum;
    }

    /**
     * Set the current index number
     * 
     * @param indexNum
     */
    public void setIndexNum(String indexNum) {
        this.m_indexNum = indexNum;
    }

    /**
     * Get the serialized index string for this object
     * 
     * @return String representing the index string
     */
    public String getIndexString() {
        return this.m_indexString;
    }

    /**
     * Set the serialized index string for this object
     * 
     * @param indexString
     *            String representing the index string
     */
    public void setIndexString(String indexString) {
        this.m_indexString = indexString;
    }

    /**
     * Get the action type of this request
     * 
     * @return String: one of pause/resume/delete/(null)
     */
    public String getHistoryAction() {
        return this.m_action;
    }

    /**
     * Set the action type of this request
     * 
     * @param historyAction
     *            String representing the request type
     */
    public void setHistoryAction(String historyAction) {
        this.m_action = historyAction;
    }

    /**
     * Get the sort order here
     * 
     * @return String representing the current sort order
     */
    public String getSortOrder() {
        return this.m_sortOrder;
    }

    /**
     * Set the sort order
     * 
     * @param sortOrder
     *            String representing the current sort order
     */
    public void setSortOrder(String sortOrder) {
        this.m_sortOrder = sortOrder;
    }

    /**
     * Helper accessor method for struts
     * 
     * @return String array of object ids
     */
    public String[] getObjIds() {
        return this.m_objIds;
    }

    /**
     * Helper mutator method for struts
     * 
     * @param objIds
     *            String array of object ids
     */
    public void setObjIds(String[] objIds) {
        this.m_objIds = objIds;
    }

    /**
     * Get the object id
     * 
     * @return String representing the object id
     */
    public String getObjId() {
        return this.m_objId;
    }

    /**
     * Set the object id
     * 
     * @param objId
     *            String representing the object id
     */
    public void setObjId(String objId) {
        this.m_objId = objId;
    }

    /**
     * Get the status filter
     * 
     * @return String: all/completed/(null)
     */
    public String getFilter() {
        return this.m_filter;
    }

    /**
     * Set the status filter
     * 
     * @param filter
     *            String representing the filter type
     */
    public void setFilter(String filter) {
        this.m_filter = filter;
    }

    /**
     * Reset the ActionForm
     * 
     * @param mapping
     * @param request
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        this.m_pageNum = "1";
        this.m_indexNum = "1";
        this.m_indexString = null;
        this.m_action = null;
        this.m_sortOrder = null;
        this.m_objIds = null;
        this.m_filter = null;
        this.timeItems = null;
        this.useSearch = false;
        this.onlyUserInstances = false;
        this.hasInstances = false;
        this.beginCal = new CalendarUtils.JavascriptCalendar();
        this.endCal = new CalendarUtils.JavascriptCalendar();
    }

    public String getSerialized() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ZipOutputStream zos = new ZipOutputStream(baos);
            zos.putNextEntry(new ZipEntry("historyForm"));
            ObjectOutputStream oos = new ObjectOutputStream(zos);
            oos.writeObject(this);
            oos.flush();
            zos.closeEntry();
            zos.finish();
            zos.close();
        } catch (IOException ie) {
            return "";
        }
        return EncodeUtils.base64Encode(baos.toByteArray());
    }

    public void populate(String serializedForm) {
        ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(serializedForm));
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(bais);
            // Position the stream at the serialized form entry
            zis.getNextEntry();
            ObjectInputStream ois = new ObjectInputStream(zis) {
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isPermittedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Unexpected class in serialized form");
                    }
                    return super.resolveClass(desc);
                }

                protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Unexpected proxy class in serialized form");
                }
            };
            ProgramHistoryForm oldForm = (ProgramHistoryForm) ois.readObject();
            this.m_objId = oldForm.getObjId();
            this.m_programName = oldForm.getProgramName();
            this.m_indexNum = oldForm.getIndexNum();
            this.m_indexString = oldForm.getIndexString();
            this.m_pageNum = oldForm.getPageNum();
            this.m_action = oldForm.getHistoryAction();
            this.m_sortOrder = oldForm.getSortOrder();
            this.m_objIds = oldForm.getObjIds();
            this.m_filter = oldForm.getFilter();
            this.timeItems = oldForm.getTimeItems();
            this.useSearch = oldForm.getUseSearch();
            this.onlyUserInstances = oldForm.getOnlyUserInstances();
            this.hasInstances = oldForm.getHasInstances();

            this.beginCal = oldForm.getBeginCal();
            this.endCal = oldForm.getEndCal();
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

    /**
     * Checks whether a class may appear in a serialized history form.
     * 
     * @param name
     *            the class name as given in the stream
     * @return true if the class belongs to the form's own object graph
     */
    private static boolean isPermittedClass(String name) {
        return name.equals(ProgramHistoryForm.class.getName()) || name.equals(ActionForm.class.getName())
                || name.equals(String[].class.getName()) || name.equals(ArrayList.class.getName())
                || name.equals(LabelValueBean.class.getName())
                || name.equals(CalendarUtils.JavascriptCalendar.class.getName());
    }

    protected boolean onlyUserInstances = false;

    protected boolean hasInstances;

    protected CalendarUtils.JavascriptCalendar beginCal;

    protected CalendarUtils.JavascriptCalendar endCal;

    public void setBeginCal(CalendarUtils.JavascriptCalendar c) {
        this.beginCal = c;
    }

    public CalendarUtils.JavascriptCalendar getBeginCal() {
        return this.beginCal;
    }

    public void setEndCal(CalendarUtils.JavascriptCalendar c) {
        this.endCal = c;
    }

    public CalendarUtils.JavascriptCalendar getEndCal() {
        return this.endCal;
    }

    public void setTimeItems(java.util.List l) {
        this.timeItems = l;
    }

    public java.util.List getTimeItems() {
        return this.timeItems;
    }

    public void setUseSearch(boolean b) {
        this.useSearch = b;
    }

    public boolean getUseSearch() {
        return this.useSearch;
    }

    public void setOnlyUserInstances(boolean b) {
        this.onlyUserInstances = b;
    }

    public boolean getOnlyUserInstances() {
        return this.onlyUserInstances;
    }

    public void setHasInstances(boolean b) {
        this.hasInstances = b;
    }

    public boolean getHasInstances() {
        return this.hasInstances;
    }

}
