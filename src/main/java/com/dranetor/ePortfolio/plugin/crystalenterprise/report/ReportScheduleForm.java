/*
 * Holds the state of a report scheduling page: report identity and titles, database logon details,
 * languages, parameter propagation results, record and group filter formulas, export format
 * options, printer settings, the reschedule-or-replace choice and which page sections are
 * expanded. It extends BasicScheduleForm and adds mostly plain bean properties that the page reads
 * and writes. The constructor runs clearForm, which clears the superclass state first and then
 * gives the fields declared here their defaults. clearForm calls clearPropagationStatus to reset
 * the propagation counters and details. setLogons must run before the per-logon custom flags are
 * read or written, because it sizes their array to match the logon list.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.report;

import com.dranetor.ePortfolio.framework.schedule.BasicScheduleForm;
import com.dranetor.sdk.properties.ISDKList;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Members with logic beyond a single field read or write are clearForm, clearPropagationStatus,
 * setLogons, setDbSavedPwd, the visible column width pair and the logon-custom accessors.
 */
public class ReportScheduleForm extends BasicScheduleForm
{
   /**
    * Reset to 0 by clearForm.
    */
   protected int m_id;
   /**
    * clearForm resets both tab names to null, not to an empty string, so readers must handle null.
    */
   protected String m_tab;
   protected String m_nextTab;
   protected String m_title;
   protected String m_instanceTitle;
   /**
    * These three flags start false after clearForm and are changed only through their setters.
    */
   protected boolean m_hasLogons;
   protected boolean m_hasParams;
   protected boolean m_hasLangs;
   /**
    * Null after clearForm until setLanguages supplies an array.
    */
   protected String[] m_languages;
   /**
    * Should be assigned through setLogons so that m_logonCustom keeps one slot per logon.
    */
   protected ISDKList m_logons;
   /**
    * Both server indices reset to 0 by clearForm.
    */
   protected int m_currentServer;
   protected int m_nextServer;
      protected String m_dbServer;
      protected String m_dbDatabase;
      protected String m_dbUser;
      protected String m_dbPassword;
         protected boolean m_olap;
         protected boolean m_custom;
      /**
       * Array of saved passwords that setDbSavedPwd fills slot by slot; null after clearForm, and
       * in that state setDbSavedPwd does nothing.
       */
      protected String[] m_savedPwds;

   /**
    * Whether the propagation result is shown; clearForm resets it, but clearPropagationStatus does
    * not.
    */
   protected boolean m_showPropagationStatus;   
   /**
    * Reset to null by clearForm; clearPropagationStatus leaves it alone.
    */
   protected String[] m_propagateChk;
   /**
    * These four counters and m_propagationDetails are reset together by clearPropagationStatus.
    */
   protected int m_propagationSelectedParams;
   protected int m_propagationSearchedReports;
   protected int m_propagationMatchedParams;
   /**
    * The name is used as written by its getter and setter, so any bean property path that refers
    * to it must match this spelling.
    */
   protected int m_propagationMismatcheddParams;
   protected List m_propagationDetails;
   
   protected String m_groupFormula;
   protected String m_recordFormula;
   protected boolean m_useExportOptions;
   protected int m_formatType;
         /**
          * Held as text and not as a boolean; clearForm seeds this with "false" and the next field
          * with "true".
          */
         protected String m_colWidthIsConstExcel;
         protected String m_colWidthIsConstExcelData;
      protected int m_baseAreaType;
      protected short m_baseAreaGroupNum;
      /**
       * Default 36.0. getVisibleColWidth also returns this value.
       */
      protected double m_colWidth;
      protected boolean m_pageHeaderExported;
      protected int m_exportPageHeaderFooter;
      protected boolean m_createPageBreak;
      protected boolean m_convertDateToString;
      protected boolean m_gridlineShown;
      /**
       * Held as text; clearForm seeds "true".
       */
      protected String m_exportAllPages;
      protected int m_formatStartPage;
      protected int m_formatEndPage;
      protected int m_linesPerPage;
      protected int m_charsPerInch;
      /**
       * clearForm seeds a single double-quote character as the delimiter and a comma as the
       * separator; the tab choice is kept in its own flag.
       */
      protected String m_delimiter;
      protected String m_separator;
      protected boolean m_tabSeparator;
         protected String m_csvExportMode;
      protected String m_csvReportSectionsOption;	
      protected String m_reportSectionsExport;
      protected String m_csvGroupSectionsOption;
      protected String m_groupSectionsExport;
      protected boolean m_simplifyPageHeader;
      protected boolean m_showGroupOutlines;
      protected boolean m_useWorksheetFunc;
      protected boolean m_relativeObjPositionMaintained;
      protected boolean m_useFormat;
      protected boolean m_maintainColAlignment;
      protected boolean m_exportImage;
      protected boolean m_insertPageBreaks;
      protected boolean m_createBookmarks;
      protected boolean m_printerEnabled;
      protected String m_selectedPrinter;
      protected String m_printerName;
      protected int m_copies;
      protected String m_pageRange;
      protected int m_printerFromPage;
      protected int m_printerToPage;
      protected int m_layoutSettings;
      protected int m_layout;
      protected String m_landscapeMode;
      protected int m_pageSize;
      protected int m_printCollationType;
      protected String m_unit;	  
      protected short m_printerPageWidth;
      protected short m_printerPageHeight;   
   protected boolean m_showUnusedParam;	 
   protected boolean m_hasUnusedParam; 
   protected boolean m_componentObject;	 
   protected String m_backURL;

   /**
    * Private, with package-private setters, so only classes in this package can change these two
    * fields.
    */
   private boolean m_pwdChanged;
   /**
    * One flag per entry in m_logons, index for index. It is null until setLogons runs, and
    * clearForm sets it back to null.
    */
   private boolean[] m_logonCustom;
   
   protected boolean m_isInstance;
   protected boolean m_replaceAllowed;   
   /**
    * Text choice between rescheduling and replacing; clearForm seeds "reschedule".
    */
   protected String m_rescheduleOrReplace;
   
   /**
    * The initializers give the same values that clearForm applies: only the runtime section starts
    * expanded.
    */
   protected boolean m_runtimeExpanded = true;
   protected boolean m_languagesExpanded = false;
   protected boolean m_dbLogonExpanded = false;
   protected boolean m_filtersExpanded = false;
   protected boolean m_parametersExpanded = false;
   protected boolean m_destinationExpanded = false;
   protected boolean m_serverGroupsExpanded = false;
   protected boolean m_formatExpanded = false;
   protected boolean m_printerExpanded = false;
   protected boolean m_eventsExpanded = false;
	
	/**
	 * Calls clearForm after the superclass constructor, so a new form starts from the defaults
	 * written there rather than Java's zero values.
	 */
	public ReportScheduleForm()
	{
		        super();
		        clearForm();
	}

   /**
    * Adds no handling of its own beyond the superclass reset; the fields declared here get their
    * defaults in clearForm.
    */
   public void reset(ActionMapping mapping, HttpServletRequest request)
   {
			          super.reset(mapping,request);
   }
	
	/**
	 * Puts every field declared in this class back to its starting value. This includes the
	 * private logon state and the section expansion flags, so one form instance can be reused for
	 * another report.
	 */
	public void clearForm()
	{
			          // Superclass state is cleared first; the assignments below then set this
			          // class's fields.
			          super.clearForm();
		
		m_id = 0;
		m_tab = null;
		m_nextTab = null;
		m_title = "";
		m_instanceTitle = "";
		m_hasLogons = false;
		m_hasParams = false;
		m_hasLangs = false;
		m_logons = null;
		m_pwdChanged = false;
		// After this, isLogonCustom and setLogonCustom need setLogons to run again, since both
		// index into m_logonCustom.
		m_logonCustom = null;

		
		  m_currentServer = 0;
		  m_nextServer = 0;
		  m_dbServer = "";
		  m_dbDatabase = "";
		  m_dbUser = "";
		  m_dbPassword = "";
		  m_olap = false;
		  m_custom = false;
		  m_savedPwds = null;
	
	
		  m_languages = null;
	
		  m_showPropagationStatus = false;
		  m_propagateChk = null;
		  // Delegates the counters and details list to the shared helper, so the reset stays in
		  // one place for clearForm and for callers that only need the propagation result cleared.
		  clearPropagationStatus();
		
		  m_groupFormula = "";
		  m_recordFormula = "";
		  m_useExportOptions = false;
		  m_formatType = 0;
			  // These text-valued flags are seeded with the literal strings "true" or "false".
			  m_colWidthIsConstExcel = "false";
			  m_colWidthIsConstExcelData = "true";
		  m_baseAreaType = 255;
		  m_baseAreaGroupNum = (short)1;
		  m_colWidth = 36.0;
			  m_pageHeaderExported = true;
			  m_exportPageHeaderFooter = 2;
			  m_createPageBreak = false;
			  m_convertDateToString = false;
			  m_gridlineShown = false;
			  m_exportAllPages = "true";
			  m_formatStartPage = 1;
			  m_formatEndPage = 1;
			  m_linesPerPage = 60;
			  m_charsPerInch = 9;
			  // A one-character string holding a double quote.
			  m_delimiter = "\"";
			  m_separator = ",";
			  m_tabSeparator = false;
			  m_csvExportMode = "standard";
		  m_csvReportSectionsOption = "export";
		  m_reportSectionsExport = "true";
		  m_csvGroupSectionsOption = "export";
		  m_groupSectionsExport = "true";
		  m_simplifyPageHeader = true;
		  m_showGroupOutlines = true;
		  m_useWorksheetFunc = false;
		  m_relativeObjPositionMaintained = false;
		  m_useFormat = false;
		  m_maintainColAlignment = false;
		  m_exportImage = false;
		  m_insertPageBreaks = false;
		  m_createBookmarks = false;
		  m_printerEnabled = false;
		  m_selectedPrinter = "default";
		  m_printerName = "";
		  m_copies = 1;
		  m_pageRange = "all";
		  m_printerFromPage = 1;
		  m_printerToPage = 1;
		  m_layoutSettings = 0;
		  m_layout = 2;
		  m_landscapeMode = "false";
		  m_pageSize = 1;
		  m_printCollationType = 2;
		  m_unit = "inch";
		  // Printer page dimensions are shorts and start at 0.
		  m_printerPageWidth = (short) 0;
		  m_printerPageHeight = (short) 0;
			  m_componentObject = false;
		  m_backURL = "";
		
		  m_isInstance = false;
		  m_replaceAllowed = false;
		  m_rescheduleOrReplace = "reschedule";
		
		  m_showUnusedParam = false;
		  m_hasUnusedParam = false;

		  m_runtimeExpanded = true;
		  m_languagesExpanded = false;
		  m_dbLogonExpanded = false;
		  m_filtersExpanded = false;
		  m_parametersExpanded = false;
		  m_destinationExpanded = false;
		  m_serverGroupsExpanded = false;
		  m_formatExpanded = false;
		  m_printerExpanded = false;
		  m_eventsExpanded = false;
	}
	
	/**
	 * Clears only the propagation results: the details list becomes null and the four counts
	 * become 0. The show flag and the checked parameter list are left unchanged.
	 */
	public void clearPropagationStatus()
	{
		this.m_propagationDetails = null;
		this.m_propagationSelectedParams = 0;
		this.m_propagationSearchedReports = 0;
		this.m_propagationMatchedParams = 0;
		this.m_propagationMismatcheddParams = 0;
	}
	
	public int getId()
	{
		return m_id;
	}
	public void setId(int value)
	{
		m_id = value;
	}
	
	public String getTab()
	{
		return m_tab;
	}
	public void setTab(String tab)
	{
		m_tab = tab;
	}
	
	public String getNextTab()
	{
		return m_nextTab;
	}
	public void setNextTab(String tab)
	{
		m_nextTab = tab;
	}
	
	public String getTitle()
	{
		return m_title;
	}
	public void setTitle(String title)
	{
		m_title = title;
	}
	
	public String getInstanceTitle()
	{
		return m_instanceTitle;
	}
	public void setInstanceTitle(String title)
	{
		m_instanceTitle = title;
	}
	
	public boolean isLogonNeeded()
	{
		return m_hasLogons;
	}
	public void setLogonNeeded(boolean hasLogons)
	{
		m_hasLogons = hasLogons;
	}
	
	public boolean isParamNeeded()
	{
		return m_hasParams;
	}
	public void setParamNeeded(boolean hasParams)
	{
		m_hasParams = hasParams;
	}
	
	public boolean isLangNeeded()
	{
		return m_hasLangs;
	}
	public void setLangNeeded(boolean hasLangs)
	{
		m_hasLangs = hasLangs;
	}
		  
	public boolean isOlap() 
   {
	  return m_olap;
   }
	  	  	  
	public void setOlap(boolean olap) 
	{
		m_olap = olap;
   }
	
   public boolean isCustom() 
	{
 		return m_custom;
   }
   
   public void setCustom(boolean custom) 
   {
	 	m_custom = custom;
   }
   
	public String[] getLanguages()
	{
		return m_languages;
	}
	public void setLanguages(String[] languages)
	{
		m_languages = languages;
	}
	
	public ISDKList getLogons()
	{
		return m_logons;
	}
	/**
	 * Stores the logon list and builds a new custom-flag array of the same length, which discards
	 * any flags set for a previous list. For example, a list of 4 logons gives flags at indices 0
	 * to 3, all false.
	 */
	public void setLogons(ISDKList logons)
	{
		m_logons = logons;
		// The argument must be non-null and must also implement java.util.List; otherwise this
		// cast or the size call throws before the flags are created.
		m_logonCustom = new boolean[((List) logons).size()];
		// A new boolean array already holds false in each slot, so each logon starts as not
		// custom; the fill repeats that default explicitly.
		Arrays.fill(m_logonCustom, false);
	}
	
		  public int getCurrentServer() 
		  {
			  return m_currentServer;
		  }
		  
		  public void setCurrentServer(int currentServer) 
		  {
			  m_currentServer = currentServer;
		  }
		  
		  public int getNextServer() 
		  {
			  return m_nextServer;
		  }
		  
		  public void setNextServer(int nextServer) 
		  {
			  m_nextServer = nextServer;
		  }
		  
		  public String getDbServer()
		  {
			  return m_dbServer;
		  }
		  
		  public void setDbServer(String dbServer)
		  {
			  m_dbServer = dbServer;
		  }
		  
		  public String getDbDatabase()
		  {
			  return m_dbDatabase;
		  }
		  
		  public void setDbDatabase(String dbDatabase)
		  {
			  m_dbDatabase = dbDatabase;
		  }
		  
		  public String getDbUser()
		  {
			  return m_dbUser;
		  }
		  
		  public void setDbUser(String dbUser)
		  {
			  m_dbUser = dbUser;
		  }
		  
		  public String getDbPassword()
		  {
			  return m_dbPassword;
		  }
		  
		  public void setDbPassword(String dbPassword)
		  {
			  m_dbPassword = dbPassword;
		  }
	  /**
	   * Replaces the whole saved-password array by reference; setDbSavedPwd then writes into that
	   * same array.
	   */
	  public void setDbSavedPwds(String[] pwds)
	  {
		  m_savedPwds = pwds;
	  }

	  public String[] getDbSavedPwds()
	  {
		  return m_savedPwds;
	  }

	  /**
	   * Writes one slot only when the array exists and the index is in range, and otherwise
	   * ignores the call. With a 3-element array, index 2 is stored, while index 3 or -1 changes
	   * nothing.
	   */
	  public void setDbSavedPwd(int index, String pwd)
	  {
		  if (m_savedPwds != null 
				  && index < m_savedPwds.length
				  && index >= 0)
		  {
			  m_savedPwds[index] = pwd;
		  }
	  }

	public boolean isShowPropagationStatus()
	{
		return m_showPropagationStatus;
	}

	public void setShowPropagationStatus(boolean isShowPropagationStatus)
	{
		this.m_showPropagationStatus = isShowPropagationStatus;
	}

	public String[] getPropagateChk()
	{
		return m_propagateChk;
	}

	public void setPropagateChk(String[] propagateChk)
	{
		this.m_propagateChk = propagateChk;
	}

	public int getPropagationSelectedParams()
	{
		return m_propagationSelectedParams;
	}
	
	public void setPropagationSelectedParams(int value)
	{
		m_propagationSelectedParams = value;
	}
	
	public int getPropagationSearchedReports()
	{
		return m_propagationSearchedReports;
	}
	
	public void setPropagationSearchedReports(int value)
	{
		m_propagationSearchedReports = value;
	}
	
	public int getPropagationMatchedParams()
	{
		return m_propagationMatchedParams;
	}
	
	public void setPropagationMatchedParams(int value)
	{
		m_propagationMatchedParams = value;
	}
	
	public int getPropagationMismatcheddParams()
	{
		return m_propagationMismatcheddParams;
	}
	
	public void setPropagationMismatcheddParams(int value)
	{
		m_propagationMismatcheddParams = value;
	}
	
	/**
	 * A raw List whose element type is set by whoever calls setPropagationDetails;
	 * clearPropagationStatus resets it to null.
	 */
	public List getPropagationDetails()
	{
		return m_propagationDetails;
	}
	
	public void setPropagationDetails( List propagationDetails)
	{
		m_propagationDetails = propagationDetails;
	}

	public String getGroupFormula()
	{
		return m_groupFormula;
	}

   public void setGroupFormula(String groupFormula)
	{
		this.m_groupFormula = groupFormula;
	}

   public String getRecordFormula()
	{
		return m_recordFormula;
	}

   public void setRecordFormula(String recordFormula)
	{
		this.m_recordFormula = recordFormula;
	}
		  
    /**
     * The boolean getter uses a get prefix, which still gives the bean property name
     * useExportOptions.
     */
    public boolean getUseExportOptions()
    {
        return m_useExportOptions;
    }
    
	public void setUseExportOptions(boolean b)
	{
    	m_useExportOptions = b;
    }

    public int getFormatType()
    {
        return m_formatType;
    }
    
    public void setFormatType(int formatType)
    {
    	m_formatType = formatType;
    }
    
    	public String getColWidthIsConstExcel()
    	{
    	    return m_colWidthIsConstExcel;
    	}
    
    	public void setColWidthIsConstExcel(String colWidthIsConstExcel)
    	{
    		m_colWidthIsConstExcel = colWidthIsConstExcel;
    	}
    
    	public String getColWidthIsConstExcelData()
    	{
    	    return m_colWidthIsConstExcelData;
    	}
    
    	public void setColWidthIsConstExcelData(String colWidthIsConstExcelData)
    	{
    		m_colWidthIsConstExcelData = colWidthIsConstExcelData;
    	}

    public int getBaseAreaType()
    {
 		return m_baseAreaType;
    }
    
	public void setBaseAreaType(int baseAreaType)
    {
    	m_baseAreaType = baseAreaType;
    }

    public short getBaseAreaGroupNum()
    {		  
        return m_baseAreaGroupNum;	    
    }
    
    public void setBaseAreaGroupNum(short baseAreaGroupNum)
    {
	    	m_baseAreaGroupNum = baseAreaGroupNum;
    }

	public double getColWidth()
    {
  		return m_colWidth;
    }
    
	  public void setColWidth(double colWidth)
    {
      	m_colWidth = colWidth;
    }
	  
	  /**
	   * Returns m_colWidth, so the visible width always equals the stored column width.
	   */
	  public double getVisibleColWidth()
	  {
		  return m_colWidth;
	  }
	  
	  /**
	   * The body is empty: the value is not stored, and only setColWidth changes what
	   * getVisibleColWidth returns.
	   */
	  public void setVisibleColWidth(double visibleColWidth)
	  {}
    
	  public boolean isPageHeaderExported()
    {
  		return m_pageHeaderExported;
    }
    
    public void setPageHeaderExported(boolean pageHeaderExported)
    {
        m_pageHeaderExported = pageHeaderExported;
    }

	public int getExportPageHeaderFooter()
    {
		return m_exportPageHeaderFooter;
    }
    
    public void setExportPageHeaderFooter(int exportPageHeaderFooter)
    {
    	m_exportPageHeaderFooter = exportPageHeaderFooter;
    }
	      
    public boolean isCreatePageBreak()
    {
	    return m_createPageBreak;
    }
    
	public void setCreatePageBreak(boolean createPageBreak)
    {
	    m_createPageBreak = createPageBreak;
    }

	public boolean isConvertDateToString()
	{
		return m_convertDateToString;
	}
    
	public void setConvertDateToString(boolean convertDateToString)
	{
		m_convertDateToString = convertDateToString;
	}

    public boolean isGridlineShown()
    {
        return m_gridlineShown;
    }
    
    public void setGridlineShown(boolean gridlineShown)
    {
    	m_gridlineShown = gridlineShown;
    }

    public String getExportAllPages()
    {
        return m_exportAllPages;
    }

    public void setExportAllPages(String exportAllPages)
    {
    	this.m_exportAllPages = exportAllPages;
    }

	public int getFormatStartPage()
	{
	    return m_formatStartPage;
	}
    
	public void setFormatStartPage(int formatStartPage)
	{
		m_formatStartPage = formatStartPage;
	}

	public int getFormatEndPage()
	{
	    return m_formatEndPage;
	}
    
	public void setFormatEndPage(int formatEndPage)
	{
		m_formatEndPage = formatEndPage;
	}
		  
	public int getLinesPerPage()
	{
	    return m_linesPerPage; 
	}
    
	public void setLinesPerPage(int linesPerPage)
	{
		m_linesPerPage = linesPerPage;
	}

	public int getCharsPerInch()
	{
	    return m_charsPerInch;
	}
    
	public void setCharsPerInch(int charsPerInch)
	{
		m_charsPerInch = charsPerInch;
	}
		  
	public String getDelimiter()
	{
	    return m_delimiter;
	}
    
	public void setDelimiter(String delimiter)
	{
		m_delimiter = delimiter;
	}
	      
	public String getSeparator()
	{
		return m_separator;
	}
    
	public void setSeparator( String separator )
	{
		m_separator = separator;
	}

	public boolean isTabSeparator()
   {    
  		return m_tabSeparator;
   }
    
	public void setTabSeparator(boolean tabSeparator)
	{
		m_tabSeparator = tabSeparator;
	}
		  
	public String getCsvExportMode()
	{
	  return m_csvExportMode;
	}
    
	public void setCsvExportMode(String csvExportMode)
	{
		this.m_csvExportMode = csvExportMode;
	}
	
    public String getCsvReportSectionsOption()
    {
  	  return m_csvReportSectionsOption;
    }
    
    public void setCsvReportSectionsOption(String csvReportSectionsOption)
    {
	this.m_csvReportSectionsOption = csvReportSectionsOption;
    }
	
	public String getReportSectionsExport()
    {
		return m_reportSectionsExport;
    }
    
	public void setReportSectionsExport(String reportSectionsExport)
    {
		this.m_reportSectionsExport = reportSectionsExport;
    }

    public String getCsvGroupSectionsOption()
    {
		return m_csvGroupSectionsOption;
    }
    
    public void setCsvGroupSectionsOption(String csvGroupSectionsOption)
    {
	this.m_csvGroupSectionsOption = csvGroupSectionsOption;
    }	  

	public String getGroupSectionsExport()
	{	
		return m_groupSectionsExport;
    }
    
	public void setGroupSectionsExport(String groupSectionsExport)
    {
		this.m_groupSectionsExport = groupSectionsExport;
    }

    public boolean isSimplifyPageHeader()
    {
  		return m_simplifyPageHeader;
    }
    
	public void setSimplifyPageHeader(boolean simplifyPageHeader)
    {
  		m_simplifyPageHeader = simplifyPageHeader;
    }

    public boolean isShowGroupOutlines()
    {
  		return m_showGroupOutlines;
    }

	public void setShowGroupOutlines(boolean showGroupOutlines)
	{
		m_showGroupOutlines = showGroupOutlines;
	}

    public boolean isUseWorksheetFunc()
    {
  		return m_useWorksheetFunc;
    }
    
	public void setUseWorksheetFunc(boolean useWorksheetFunc)
    {
  	  m_useWorksheetFunc = useWorksheetFunc;
    }

	public boolean isRelativeObjPositionMaintained()
	{
		return m_relativeObjPositionMaintained;
	}
		
		public void setRelativeObjPositionMaintained(
			boolean  relativeObjPositionMaintained)
	{
		m_relativeObjPositionMaintained = relativeObjPositionMaintained;
	}

    public boolean isUseFormat()
    {
  		return m_useFormat;
    }
    
	public void setUseFormat(boolean useFormat)
    {
  	  	m_useFormat = useFormat;
    }
    
    public boolean isMaintainColAlignment()
    {
  		return m_maintainColAlignment;
    }
    
	public void setMaintainColAlignment(boolean maintainColAlignment)
    {
  		m_maintainColAlignment = maintainColAlignment;
    }

    public boolean isExportImage()
    {
		return m_exportImage;
    }
    
	public void setExportImage(boolean exportImage)
    {
		this.m_exportImage = exportImage;
    }

    public boolean isInsertPageBreaks()
    {
  		return m_insertPageBreaks;
    }
    
	public void setInsertPageBreaks(boolean insertPageBreaks)
    {
  	  m_insertPageBreaks = insertPageBreaks;
    }

    public boolean isCreateBookmarks()
    {
  		return m_createBookmarks;
    }
    
	public void setCreateBookmarks(boolean createBookmarks)
    {
    	m_createBookmarks = createBookmarks;
    }

    public boolean isPrinterEnabled()
    {
		return m_printerEnabled;
    }
    
	public void setPrinterEnabled(boolean printerEnabled)
    {
		this.m_printerEnabled = printerEnabled;
    }
	  
	public String getSelectedPrinter()
	{
       return m_selectedPrinter;
    }
    
	public void setSelectedPrinter(String selectedPrinter)
	{
		this.m_selectedPrinter = selectedPrinter;
	}
	  
    	public String getPrinterName()
    	{
    	     return m_printerName;
    	}
		  
		public void setPrinterName(String printerName)
    	{
    		this.m_printerName = printerName;
    	}
		  
		public int getCopies()
    	{
    	    return m_copies;
    	}
		  
		public void setCopies(int copies)
    	{
    		this.m_copies = copies;
    	}
		  
		public String getPageRange()
		{
			return this.m_pageRange;
		}
		  
		public void setPageRange(String pageRange)
		{
			this.m_pageRange = pageRange;
		}
		  
		public int getPrinterFromPage()
		{
			return m_printerFromPage;
		}
		  
		public void setPrinterFromPage(int printerFromPage)
		{
			this.m_printerFromPage = printerFromPage;
		}
		  
		public int getPrinterToPage()
		{
			return m_printerToPage;
		}
		  
		public void setPrinterToPage(int printerToPage)
		{
			this.m_printerToPage = printerToPage;
		}
				  
		public int getLayoutSettings()
		{
			return m_layoutSettings;
		}
				  
		public void setLayoutSettings(int layoutSettings)
		{
			this.m_layoutSettings = layoutSettings;
		}
				  
		public int getLayout()
		{
			return m_layout;	    	
		}
			  
		public void setLayout(int layout)
		{
			this.m_layout = layout;
		}
			  
		public String getLandscapeMode()
		{
			return m_landscapeMode;
		}
			  
		public void setLandscapeMode(String landscapeMode)
		{
			this.m_landscapeMode = landscapeMode;
		}
			  
		public int getPageSize()
		{
			return m_pageSize;
		}
			  
		public void setPageSize(int pageSize)
		{
			this.m_pageSize = pageSize;
		}
			  
		public int getPrintCollationType()
		{
			return m_printCollationType;
		}
			  
		public void setPrintCollationType(int printCollationType)
		{
			this.m_printCollationType = printCollationType;
		}	
			  
		public String getUnit()
		{
			return m_unit;
		}
			  
		public void setUnit(String unit)
		{
	    	this.m_unit = unit;
		}
			  
		public short getPrinterPageWidth()
		{
			return m_printerPageWidth;
		}
			  
		public void setPrinterPageWidth(short printerPageWidth)
		{
			m_printerPageWidth = printerPageWidth;
		}
			  
		public short getPrinterPageHeight()
		{
		  return m_printerPageHeight;
		}
			  
    public void setPrinterPageHeight(short printerPageHeight)
    {	
    	m_printerPageHeight = printerPageHeight;
    }
		  
		public boolean isComponentObject()
		{
			return m_componentObject;
		}

		public void setComponentObject(boolean isComponent)
		{
			this.m_componentObject = isComponent;
		}

	public String getBackURL()
	{
		return m_backURL;
	}
	
	public void setBackURL(String backURL)
	{
		this.m_backURL = backURL;
	}
		  
   /**
    * Public read; the matching setter is package-private.
    */
   public boolean isPwdChanged()
   {
	   return this.m_pwdChanged;
   }
   
   void setPwdChanged(boolean pwdChanged) 
   {
   	m_pwdChanged = pwdChanged;
   }
   
   /**
    * Returns false for any index outside the flag array instead of throwing. With 4 logons,
    * indices 4 and -1 both give false. m_logonCustom itself must be non-null, so setLogons has to
    * run after the last clearForm.
    */
   boolean isLogonCustom(int index)
   {
   	return (index >= 0 && index < m_logonCustom.length) ? m_logonCustom[index] : false;
   }
   
   /**
    * No range check here, unlike isLogonCustom: the index must lie between 0 and the logon count
    * minus 1, and setLogons must have created the array.
    */
   void setLogonCustom(int index, boolean isLogonCustom)
   {
   	m_logonCustom[index] = isLogonCustom;
   }
   
   public boolean isInstance()
   {
   	return this.m_isInstance;
   }
   
   public void setInstance(boolean isInstance)
   {
   	this.m_isInstance = isInstance;
   }
   
   public boolean isReplaceAllowed()
   {
   	return this.m_replaceAllowed;
   }
   
   public void setReplaceAllowed(boolean replaceAllowed)
   {
   	this.m_replaceAllowed = replaceAllowed;
   }
   
   /**
    * clearForm sets this to "reschedule"; the replace option is meant to be used together with
    * m_replaceAllowed.
    */
   public String getRescheduleOrReplace()
   {
   	return this.m_rescheduleOrReplace;
   }
   
   public void setRescheduleOrReplace(String rescheduleOrReplace)
   {
   	this.m_rescheduleOrReplace = rescheduleOrReplace;
   }
   
   /**
    * Bean property showUnusedParameters, backed by m_showUnusedParam.
    */
   public boolean isShowUnusedParameters()
   {
   	return m_showUnusedParam;
   }

   public void setShowUnusedParameters(boolean show)
   {
   	m_showUnusedParam = show;
   }

   /**
    * The get prefix on a boolean gives the bean property name hasUnusedParameters.
    */
   public boolean getHasUnusedParameters()
   {
   	return m_hasUnusedParam;
   }

   public void setHasUnusedParameters(boolean hasUnused)
   {
   	m_hasUnusedParam = hasUnused;
   }

   /**
    * The expansion flags record which page sections are open; clearForm returns them to runtime
    * open and the rest closed.
    */
   public boolean isRuntimeExpanded()
   {
      return m_runtimeExpanded;
   }
   public void setRuntimeExpanded(boolean expanded)
   {
      m_runtimeExpanded = expanded;
   }
   
   public boolean isLanguagesExpanded()
   {
      return m_languagesExpanded;
   }
   public void setLanguagesExpanded(boolean expanded)
   {
      m_languagesExpanded = expanded;
   }
   
   public boolean isDbLogonExpanded()
   {
      return m_dbLogonExpanded;
   }
   public void setDbLogonExpanded(boolean expanded)
   {
      m_dbLogonExpanded = expanded;
   }   
   
   public boolean isFiltersExpanded()
   {
      return m_filtersExpanded;
   }
   public void setFiltersExpanded(boolean expanded)
   {
      m_filtersExpanded = expanded;
   }   
   
   public boolean isParametersExpanded()
   {
      return m_parametersExpanded;
   }
   public void setParametersExpanded(boolean expanded)
   {
      m_parametersExpanded = expanded;
   }
   
   public boolean isDestinationExpanded()
   {
      return m_destinationExpanded;
   }
   public void setDestinationExpanded(boolean expanded)
   {
      m_destinationExpanded = expanded;
   }

   public boolean isServerGroupsExpanded()
   {
      return m_serverGroupsExpanded;
   }
   public void setServerGroupsExpanded(boolean expanded)
   {
      m_serverGroupsExpanded = expanded;
   }

   public boolean isFormatExpanded()
   {
      return m_formatExpanded;
   }
   public void setFormatExpanded(boolean expanded)
   {
       m_formatExpanded = expanded;
   }

   public boolean isPrinterExpanded()
   {
      return m_printerExpanded;
   }
   public void setPrinterExpanded(boolean expanded)
   {
       m_printerExpanded = expanded;
   }

   public boolean isEventsExpanded()
   {
      return m_eventsExpanded;
   }
   public void setEventsExpanded(boolean expanded)
   {
       m_eventsExpanded = expanded;
   }
}
