package com.dranetor.ePortfolio.plugin.crystalenterprise.report;

/**
 * Form representing the history of a single parent report object
 * A form used with the viewhistory jsp.
 */
public class ReportHistoryForm extends org.apache.struts.action.ActionForm implements com.dranetor.webapp.util.persistence.ISerializableForm, java.io.Serializable {
	/**
	 * Constructor for ReportHistoryForm.
	 */
	public ReportHistoryForm() {
		super();
		
	}

	private String m_reportName = null;
	private String m_pageNum = "1";
	private String m_indexNum = "1";
	private String m_indexString = null;
	private String m_action = null;
	private String m_sortOrder = null;
	// array of selected object IDs for viewhistory.jsp
	private String[] m_objIds = null;
	// parent objectID for viewhistory.jsp
	private String m_objId = null;
	// history filter
	private String m_filter = null;

  /*
   * These fields are needed for implementing user search of report history
   */
  protected java.util.List timeItems;
  protected boolean useSearch;
  protected boolean onlyUserInstances = false;
  protected boolean hasInstances;
  protected com.dranetor.ePortfolio.framework.common.CalendarUtils.JavascriptCalendar beginCal, endCal;


	
	/**
	 * Returns the pageNum.
	 * @return String
	 */
	public String getPageNum() {
		return m_pageNum;
	}

	/**
	 * Sets the pageNum.
	 * @param pageNum The pageNum to set
	 */
	public void setPageNum(String pageNum) {
		m_pageNum = pageNum;
	}

	/**
	 * Returns the indexNum.
	 * @return String
	 */
	public String getIndexNum() {
		return m_indexNum;
	}

	/**
	 * Sets the indexNum.
	 * @param indexNum The indexNum to set
	 */
	public void setIndexNum(String indexNum) {
		m_indexNum = indexNum;
	}
	
	/**
	 * Returns the indexString.
	 * @return String
	 */
	public String getIndexString() {
		return m_indexString;
	}

	/**
	 * Sets the indexString.
	 * @param indexString The indexString to set
	 */
	public void setIndexString(String indexString) {
		m_indexString = indexString;
	}
	
	/**
	 * Returns the action.
	 * @return String
	 */
	public String getHistoryAction() {
		return m_action;
	}

	/**
	 * Sets the action.
	 * @param action The action to set
	 */
	public void setHistoryAction(String action) {
		m_action = action;
	}
	
	/**
	 * Returns the reportName.
	 * @return String
	 */
	public String getReportName() {
		return m_reportName;
	}

	/**
	 * Sets the reportName.
	 * @param reportName The reportName to set
	 */
	public void setReportName(String reportName) {
		m_reportName = reportName;
	}
	
	/**
	 * Returns the sortOrder.
	 * @return String
	 */
	public String getSortOrder() {
		return m_sortOrder;
	}

	/**
	 * Sets the sortOrder.
	 * @param sortOrder The sortOrder to set
	 */
	public void setSortOrder(String sortOrder) {
		m_sortOrder = sortOrder;
	}
	
	/**
	 * Returns the objIds.
	 * @return String[]
	 */
	public String[] getObjIds() {
		return m_objIds;
	}

	/**
	 * Sets the objIds.
	 * @param objIds The objIds to set
	 */
	public void setObjIds(String[] objIds) {
		m_objIds = objIds;
	}
	/**
	 * Returns the objId.
	 * @return String
	 */
	public String getObjId() {
		return m_objId;
	}

	/**
	 * Sets the objId.
	 * @param objId The objId to set
	 */
	public void setObjId(String objId) {
		m_objId = objId;
	}
	
	/**
	 * Returns the filter.
	 * @return String
	 */
	public String getFilter() {
		return m_filter;
	}

	/**
	 * Sets the filter.
	 * @param filter The filter to set
	 */
	public void setFilter(String filter) {
		m_filter = filter;
	}
	
  public void setBeginCal(com.dranetor.ePortfolio.framework.common.CalendarUtils.JavascriptCalendar c)
  {
    beginCal = c;
  }
  public com.dranetor.ePortfolio.framework.common.CalendarUtils.JavascriptCalendar getBeginCal()
  {
    return beginCal;
  }

  public void setEndCal(com.dranetor.ePortfolio.framework.common.CalendarUtils.JavascriptCalendar c)
  {
    endCal = c;
  }
  public com.dranetor.ePortfolio.framework.common.CalendarUtils.JavascriptCalendar getEndCal()
  {
    return endCal;
  }
  public void setTimeItems(java.util.List l)
  {
    timeItems = l;
  }
  public java.util.List getTimeItems()
  {
    return timeItems;
  }
  public void setUseSearch(boolean b)
  {
    useSearch = b;
  }
  public boolean getUseSearch()
  {
    return useSearch;
  }
  public void setOnlyUserInstances(boolean b)
  {
    onlyUserInstances = b;
  }
  public boolean getOnlyUserInstances()
  {
    return onlyUserInstances;
  }
  public void setHasInstances(boolean b)
  {
    hasInstances = b;
  }
  public boolean getHasInstances()
  {
    return hasInstances;
  }
	
  /**
   * Make sure all state is initialized back to a new default state for this page
   */
  public void reset(org.apache.struts.action.ActionMapping mapping, javax.servlet.http.HttpServletRequest request) 
  {
      super.reset(mapping, request);

      this.m_pageNum = "1";
      this.m_indexNum = "1";
      this.m_indexString = null;
      this.m_action = null;
      this.m_sortOrder = null;
      this.m_objIds = null;
      this.m_filter = null;

	  /*
	   * These fields are needed for implementing user search of report history
	   */
	  this.timeItems = null;
	  this.useSearch = false;
	  this.onlyUserInstances = false;
	  this.hasInstances = false;
	  this.beginCal = new com.dranetor.ePortfolio.framework.common.CalendarUtils.JavascriptCalendar();
	  this.endCal = new com.dranetor.ePortfolio.framework.common.CalendarUtils.JavascriptCalendar();

  }
  
	/**
	 * Serialize.  This produces a base-64 serialized version of this form.
	 * @return The base64 serialized String that is the form
	 */
	public String getSerialized()
	{
		
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		try
		{
			java.util.zip.ZipOutputStream zos = new java.util.zip.ZipOutputStream(baos);  
			zos.putNextEntry(new java.util.zip.ZipEntry("historyForm"));
			java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(zos);
			oos.writeObject(this);
			oos.flush();
			zos.closeEntry();
			zos.finish();			
			zos.close();
		}
		catch (java.io.IOException ie)
		{
			return "";
		}
		return com.dranetor.client.logic.util.conversion.EncodeUtils.base64Encode(baos.toByteArray());
	}
	
	
	/**
	 * 	@param serializedForm a serialized form that was previously saved, reading in all properties directly to this instance
	 */
	public void populate(java.lang.String serializedForm)
	{
		
		java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream(com.dranetor.client.logic.util.conversion.EncodeUtils.base64Decode(serializedForm));
		java.util.zip.ZipInputStream zis = null;
		try
		{
			zis = new java.util.zip.ZipInputStream(bais);
			zis.getNextEntry();
			java.io.ObjectInputStream ois = new com.dranetor.ePortfolio.framework.common.FormStateInputStream(zis, new Class[] {
				ReportHistoryForm.class, org.apache.struts.action.ActionForm.class, String[].class, java.util.ArrayList.class,
				org.apache.struts.util.LabelValueBean.class, com.dranetor.ePortfolio.framework.common.CalendarUtils.JavascriptCalendar.class});
			ReportHistoryForm oldForm = (ReportHistoryForm)  ois.readObject();
			
			
			/* copy over values from serialized version */
			this.m_objId = oldForm.getObjId();
			this.m_reportName = oldForm.getReportName();
			this.m_indexNum = oldForm.getIndexNum();
			this.m_indexString = oldForm.getIndexString();
			this.m_pageNum = oldForm.getPageNum();
			this.m_action = oldForm.getHistoryAction();
			this.m_sortOrder = oldForm.getSortOrder();
			this.m_objIds = oldForm.getObjIds();
			this.m_filter = oldForm.getFilter();
			
		  /*
		   * These fields are needed for implementing user search of report history
		   */
			this.timeItems = oldForm.getTimeItems();
			this.useSearch = oldForm.getUseSearch();
			this.onlyUserInstances = oldForm.getOnlyUserInstances();
			this.hasInstances = oldForm.getHasInstances();
			this.beginCal = oldForm.getBeginCal();
			this.endCal = oldForm.getEndCal();			
		
		}
		catch (Exception e)
		{

		}
		finally
		{
			if (zis != null)
			{
				try
				{
					zis.close();
				}
				catch (java.io.IOException ie)
				{
				}
			}
		}
	}

	
}
