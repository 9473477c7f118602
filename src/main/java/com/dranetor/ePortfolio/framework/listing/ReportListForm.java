/*
 * Holds the state of a report listing page as a Struts form bean: object and folder paging, sort
 * order, simple search text and advanced search criteria. It can also turn that state into a
 * string and back. reset returns the listing fields to their defaults before Struts binds request
 * parameters through the setters. getSerialized writes the whole bean through Java serialization
 * into a single zip entry and Base64-encodes the bytes. populate reverses those steps, accepts
 * only a fixed set of classes, and copies a subset of the decoded fields onto this instance. The
 * advanced search fields are protected, and the search action in this package also reads them
 * directly.
 */
package com.dranetor.ePortfolio.framework.listing;

import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.ePortfolio.framework.common.CalendarUtils;
import com.dranetor.webapp.util.html.Encoder;
import com.dranetor.webapp.util.persistence.ISerializableForm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.LabelValueBean;

/**
 * Form Bean for reporting listing page.
 * Implements ISerializableForm so its state can be serialized to a string
 * and restored later.
 */
public class ReportListForm extends ActionForm implements ISerializableForm, Serializable {
	/**
	 * Each m_ field default here matches the value reset assigns, so a new instance and a reset
	 * one start from the same listing state.
	 */
	private int m_objId = 0;
	private int m_lastFID = 0;
	private int m_lastCID = 0;
	private String m_searchText = "";
	private String m_searchParam = "";
	/**
	 * When true, the search action checks the advanced criteria and may forward to the search
	 * instead of showing the page again.
	 */
	private boolean m_advSearch = false;
	private String m_type = null;
	private String m_sortby = null;
	private boolean m_sortAsc = true;
	private boolean m_checkboxesShown = true;
	private boolean m_navBarShown = false;
	private boolean m_showDefaultActionOnly = false;
	private String m_objectIndex = null;
	private int m_objectPageNum = 0;
	/**
	 * Page numbers start at 0 while index numbers start at 1, both here and in reset.
	 */
	private int m_objectIndexNum = 1;
	private String m_folderIndex = null;
	private int m_folderPageNum = 0;
	private int m_folderIndexNum = 1;
	private boolean m_mayDeleteCat = false;
	private boolean m_mayCreateCat = false;
	private String m_act = "";

	private boolean m_isInbox = false;

    // advanced search criteria

    protected boolean usePublic;
    /**
     * Together with usePublic above and useCorporate and usePersonal below, these location flags
     * each count as a search constraint for the search action. Choosing public also needs at least
     * one non-location constraint, or the action shows an error instead of searching.
     */
    protected boolean useInbox;

    protected boolean usePrivate;

    protected boolean useCorporate;
    protected boolean usePersonal;

    /**
     * For the search action, non-empty text in any of keyword, title, description or owner counts
     * as a constraint, and null and the empty string are treated alike.
     */
    protected String keyword;
    protected String title;
    protected String description;
    protected String owner;
    /**
     * Type filter. "ALL", compared ignoring case, or null means no filter, and the action applies
     * it only when the user's rights allow type filtering.
     */
    protected String progID;

    /**
     * Zero means no date constraint; any other value counts as one.
     */
    protected int dateRangeOption; 

    /**
     * Kept in step with its URL-encoded copy below when set through setAdvancedSearch.
     */
    protected String advancedSearch;
    protected String encodedAdvancedSearch;
    
    // a custom title to place in the workspace header
    protected String m_workspaceHeaderTitle;
    
    // These are the time filtering options displayed for advanced search:
    protected List timeOptionValues;
    // Javascript calendars for the modified-date range fields:
    CalendarUtils.JavascriptCalendar beginCal;
    /**
     * beginCal and endCal have package access; reset replaces both with new calendars, and the
     * search action sets both to the current date before showing the page.
     */
    CalendarUtils.JavascriptCalendar endCal;
    
    /**
     * Filled by the search action through direct field access, because setTimeItems ignores its
     * argument; reset sets it to an empty LinkedList.
     */
    protected List timeItems;
 
    /**
     * Reset the form bean.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
    	m_objId = 0;
    	m_lastFID = 0;
    	m_lastCID = 0;
    	m_searchText = "";
    	m_searchParam = "";
    	m_advSearch = false;
    	m_type = null;
    	m_sortby = null;
    	m_sortAsc = true;
    	m_checkboxesShown = true;
    	m_navBarShown = false;
    	m_showDefaultActionOnly = false;
    	m_objectIndex = null;
    	m_objectPageNum = 0;
    	m_objectIndexNum = 1;
    	m_folderIndex = null;
    	m_folderPageNum = 0;
    	m_folderIndexNum = 1;
    	m_mayDeleteCat = false;
    	m_mayCreateCat = false;
    	m_act = "";
    	m_isInbox = false;

        // Of the location flags, only usePublic, useInbox and usePrivate are cleared; useCorporate
        // and usePersonal keep the values they held before the reset.
        this.usePublic = false;
        this.useInbox = false;
        this.usePrivate = false;
        this.keyword = null;
        this.title = null;
        this.description = null;
        this.owner = null;
        // ALL is the no-filter value for the type filter, so a reset form applies no type
        // constraint.
        this.progID = "ALL";
        this.dateRangeOption = 0;
        // New calendar objects on each reset, so date settings from an earlier request are not
        // kept.
        this.beginCal = new CalendarUtils.JavascriptCalendar();
        this.endCal = new CalendarUtils.JavascriptCalendar();
        this.advancedSearch = "";
        // Both search strings are cleared together, so the encoded copy still matches the plain
        // one.
        this.encodedAdvancedSearch = "";
        this.m_workspaceHeaderTitle = null;
        // A new empty list rather than null, so getTimeItems returns a list after any reset.
        this.timeItems = new LinkedList();
    }

    public int getObjId() {
		return m_objId;
	}

	public void setObjId(int objId) {
		m_objId = objId;
	}

	public boolean isAdvSearch() {
		return m_advSearch;
	}

	public void setAdvSearch(boolean advSearch) {
		m_advSearch = advSearch;
	}

	public int getLastFID() {
		return m_lastFID;
	}

	public void setLastFID(int lastFID) {
		m_lastFID = lastFID;
	}

	public int getLastCID() {
		return m_lastCID;
	}

	public void setLastCID(int lastCID) {
		m_lastCID = lastCID;
	}

    public void setSearchText(String value) {
        m_searchText = value;
    }

    public String getSearchText() {
        return m_searchText;
    }

    public void setSearchParam(String value) {
        m_searchParam = value;
    }

    public String getSearchParam() {
        return m_searchParam;
    }
    
    public String getType() {
        return m_type;
    }

    public void setType(String value) {
        m_type = value;
    }
 
    public String getSortby() {
        return m_sortby;
    }

    public void setSortby(String value) {
        m_sortby = value;
    }

	public boolean isSortAsc() {
		return m_sortAsc;
	}

	public void setSortAsc(boolean sortAsc) {
		m_sortAsc = sortAsc;
	}

	public boolean isCheckboxesShown() {
		return m_checkboxesShown;
	}

	public void setCheckboxesShown(boolean checkboxesShown) {
		m_checkboxesShown = checkboxesShown;
	}

	public boolean isNavBarShown() {
		return m_navBarShown;
	}
	
	public void setNavBarShown(boolean navBarShown) {
		m_navBarShown = navBarShown;
	}
	
	public boolean isShowDefaultActionOnly() {
		return m_showDefaultActionOnly;
	}
	
	public void setShowDefaultActionOnly(boolean showDefaultActionOnly) {
		m_showDefaultActionOnly = showDefaultActionOnly;
	}
	
	/**
	 * @return all the object ids on this page delimited by a comma
	 */
	public String getObjectIndexString() {
		return m_objectIndex;
	}

	public void setObjectIndexString(String value) {
		m_objectIndex = value;
	}
	
	/**
	 * @return Returns the objectPageNum.
	 */
	public int getObjectPageNum () {
		return m_objectPageNum;
	}
	/**
	 * @param pageNum
	 *          The objectPageNum to set.
	 */
	public void setObjectPageNum( int pageNum ) {
		m_objectPageNum = pageNum;
	}
	/**
	 * @return Returns the objectIndexNum for current page.
	 */
	public int getObjectIndexNum () {
		return m_objectIndexNum;
	}
	/**
	 * @param indexNum
	 *          The objectIndexNum to set.
	 */
	public void setObjectIndexNum( int indexNum ) {
		m_objectIndexNum = indexNum;
	}
	
	/**
	 * @return folder index string
	 */
	public String getFolderIndexString() {
		return m_folderIndex;
	}

	public void setFolderIndexString(String folderIndex) {
		m_folderIndex = folderIndex;
	}
	

	/**
	 * @return Returns the folderPageNum.
	 */
	public int getFolderPageNum () {
		return m_folderPageNum;
	}
	/**
	 * @param folderPageNum
	 *          The folderPageNum to set.
	 */
	public void setFolderPageNum( int folderPageNum ) {
		m_folderPageNum = folderPageNum;
	}
	/**
	 * @return Returns the folderIndexnum for current page.
	 */
	public int getFolderIndexNum () {
		return m_folderIndexNum;
	}
	/**
	 * @param folderIndexNum for current page
	 *         	
	 */
	public void setFolderIndexNum( int folderIndexNum ) {
		m_folderIndexNum = folderIndexNum;
	}	
	
	/**
	 * @return Returns delete category capability.
	 */
	public boolean isMayDeleteCat () {
		return m_mayDeleteCat;
	}
	/**
	 * @param mayDeleteCat for current category
	 *         	
	 */
	public void setMayDeleteCat( boolean mayDeleteCat ) {
		m_mayDeleteCat = mayDeleteCat;
	}	
	
	/**
	 * @return Returns create category capability.
	 */
	public boolean isMayCreateCat () {
		return m_mayCreateCat;
	}
	/**
	 * @param mayCreateCat for current category
	 *         	
	 */
	public void setMayCreateCat( boolean mayCreateCat ) {
		m_mayCreateCat = mayCreateCat;
	}
	
	
	public String getAct() {
		return m_act;
	}
	public void setAct(String act) {
		m_act = act;
	}



    
	public void setIsInbox(boolean isInbox) {
		this.m_isInbox = isInbox;    	
	}

	public boolean getIsInbox() {
		return this.m_isInbox;    	
	}



	public void setBeginCal(CalendarUtils.JavascriptCalendar cal) {
		this.beginCal = cal;
	}
	public CalendarUtils.JavascriptCalendar getBeginCal() {
		return this.beginCal;
	}

	public void setEndCal(CalendarUtils.JavascriptCalendar cal) {
		this.endCal = cal;
	}
	public CalendarUtils.JavascriptCalendar getEndCal() {
		return this.endCal;
	}

    
    
	//
	// advanced search criteria fields
	//
	//
	public void setUsePublic(boolean usePublic) {
        this.usePublic = usePublic;
	}
	
	public boolean getUsePublic() {
		return this.usePublic;
	}
	
	public void setUseInbox(boolean useInbox) {
        this.useInbox = useInbox;
	}
	
	public boolean getUseInbox() {
		return this.useInbox;
	}
	
	public void setUsePrivate(boolean usePrivate) {
        this.usePrivate = usePrivate;
  	}
    
	public boolean getUsePrivate() {
		return this.usePrivate;
	}
    
  	public void setKeyword(String keyword) {
        this.keyword = keyword;
  	}
    
	public String getKeyword() {
		return this.keyword;
	}
    
  	public void setTitle(String title) {
        this.title = title;
  	}
    
	public String getTitle() {
		return this.title;
	}
    
  	public void setDescription(String description) {
        this.description = description;
  	}
    
	public String getDescription() {
		return this.description;
	}
    
  	public void setOwner(String owner) {
        this.owner = owner;
  	}
    
	public String getOwner() {
		return this.owner;
	}
    
  	/**
  	 * Request binding cannot replace timeItems through this setter; the list is created by reset
  	 * or assigned to the field directly.
  	 */
  	public void setTimeItems(List timeItems) {
  		// no-op
  	}
  	
	public List getTimeItems() {
		return this.timeItems;
	}
  	
  	public void setProgID(String progID) {
        this.progID = progID;
  	}
    
	public String getProgID() {
		return this.progID;
	}
	
  	public void setDateRangeOption(int dateRangeOption) {
        this.dateRangeOption = dateRangeOption;
  	}
    
	public int getDateRangeOption() {
		return this.dateRangeOption;
	}
	
  	public void setUseCorporate(boolean useCorporate) {
        this.useCorporate = useCorporate;
  	}
    
	public boolean getUseCorporate() {
		return this.useCorporate;
	}
	
	
	
  	public void setUsePersonal(boolean usePersonal) {
        this.usePersonal = usePersonal;
  	}
    
	public boolean getUsePersonal() {
		return this.usePersonal;
	}
	
	
    /** 
     * Set the search query String.  This also sets an encoded version,
     * encodedAdvancedSearch, to be used when propagating the advancedSearch value
     * in a URL.
     * @param advancedSearch
     */
    public void setAdvancedSearch(String advancedSearch) {
        // The encoded copy is computed from the same argument, so getEncodedAdvancedSearch matches
        // the last value passed here.
        this.encodedAdvancedSearch = Encoder.encodeURL(advancedSearch);
        this.advancedSearch = advancedSearch;
    }
    
    public String getAdvancedSearch() {
        return this.advancedSearch;
    }

    public String getEncodedAdvancedSearch() {
        return this.encodedAdvancedSearch;
    }

    
    public void setWorkspaceHeaderTitle(String s) {
        m_workspaceHeaderTitle = s;
    }
    
    public String getWorkspaceHeaderTitle() {
        return m_workspaceHeaderTitle;
    }
    

	/* (non-Javadoc)
	 * @see com.dranetor.webapp.util.persistence.ISerializableForm#getSerialized()
	 */
	public String getSerialized() {
        // zips the serialized form, then base64 encodes it
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The zip stream wraps the byte buffer and the object stream wraps the zip entry, so the
        // serialized bytes are compressed into one entry named reportListForm.
        try {
            ZipOutputStream zos = new ZipOutputStream(baos);
            ZipEntry ze = new ZipEntry("reportListForm");
            zos.putNextEntry(ze);
            ObjectOutputStream oos = new ObjectOutputStream(zos);
            // Writes the whole object graph, including the advanced criteria and calendars, though
            // populate copies back only some fields.
            oos.writeObject(this);
            // Flushing pushes the object stream's buffered bytes into the entry before it is
            // closed; without it the entry could lack the end of the data.
            oos.flush();
            zos.closeEntry();
            // finish writes the zip directory after the closed entry; close then releases the
            // stream, which only wraps an in-memory buffer.
            zos.finish();
            zos.close();
        } catch (IOException ie) {
            // Any write failure returns an empty string instead of throwing, and no Base64 step
            // runs.
            return "";
        }
        // Base64 turns the compressed bytes into text that can be stored or passed as a string.
        return EncodeUtils.base64Encode(baos.toByteArray());

	}
	
	/* (non-Javadoc)
	 * @see com.dranetor.webapp.util.persistence.ISerializableForm#populate(java.lang.String)
	 */
	public void populate(String serializedForm) {
        // Decoding happens before the try, so an exception from base64Decode is not caught here
        // and reaches the caller.
        ByteArrayInputStream bais = new ByteArrayInputStream(EncodeUtils.base64Decode(serializedForm));
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(bais);
            // Moves to the first entry; its name is not checked against the one written by
            // getSerialized.
            zis.getNextEntry();
            ObjectInputStream ois = new ObjectInputStream(zis) {
                // Each class descriptor in the stream passes through here, including superclasses
                // and the types of field values. A descriptor is rejected unless isFormStateClass
                // accepts its name.
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    if (!isFormStateClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in serialized form");
                    }
                    return super.resolveClass(desc);
                }

                // Descriptors of dynamic proxy classes are refused outright.
                protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("proxy classes are not expected in serialized form");
                }
            };
            // Any failure while reading or casting happens before the assignments below, so on
            // error this form is left unchanged.
            ReportListForm oldForm = (ReportListForm) ois.readObject();
            // copy the fields individually
            this.m_objId = oldForm.getObjId();
            this.m_advSearch = oldForm.isAdvSearch();
            this.m_lastFID = oldForm.getLastFID();
            this.m_lastCID = oldForm.getLastCID();
            this.m_searchParam = oldForm.getSearchParam();
            this.m_searchText = oldForm.getSearchText();
            this.m_type = oldForm.getType();
            this.m_sortby = oldForm.getSortby();
            this.m_sortAsc = oldForm.isSortAsc();
            this.m_objectIndex = oldForm.getObjectIndexString();
            this.m_objectPageNum = oldForm.getObjectPageNum();
            this.m_objectIndexNum = oldForm.getObjectIndexNum();
            this.m_folderIndex = oldForm.getFolderIndexString();
            this.m_folderPageNum = oldForm.getFolderPageNum();
            this.m_folderIndexNum = oldForm.getFolderIndexNum();
            this.m_mayDeleteCat = oldForm.isMayDeleteCat();
            this.m_mayCreateCat = oldForm.isMayCreateCat();
            this.m_act = oldForm.getAct();
            this.m_isInbox = oldForm.getIsInbox();
            // Both forms of the search string are copied as stored rather than through
            // setAdvancedSearch, so the encoded value is not recomputed.
            this.advancedSearch = oldForm.getAdvancedSearch();
            this.encodedAdvancedSearch = oldForm.getEncodedAdvancedSearch();
            this.m_showDefaultActionOnly = oldForm.isShowDefaultActionOnly();
            this.m_workspaceHeaderTitle = oldForm.getWorkspaceHeaderTitle();
        } catch (Exception e) {
            // Every exception is swallowed, so a caller cannot tell a restored form from one left
            // untouched.
            return;
        } finally {
            // The zip stream is closed on every path once opened, and an error while closing is
            // ignored.
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException ie) {
                }
            }
        }
	}

    /**
     * Tells whether a class may appear in the serialized state of this form.
     */
    private static boolean isFormStateClass(String name) {
        // Names are compared exactly. ActionForm is listed because the descriptor of the
        // serializable superclass is resolved too. Strings and primitives are written without
        // class descriptors, so they need no entry. A new field type added to this form must be
        // listed here, or populate silently restores nothing.
        return name.equals(ReportListForm.class.getName())
            || name.equals("org.apache.struts.action.ActionForm")
            || name.equals(LinkedList.class.getName())
            || name.equals(ArrayList.class.getName())
            || name.equals(LabelValueBean.class.getName())
            || name.equals(CalendarUtils.JavascriptCalendar.class.getName());
    }

    
}
