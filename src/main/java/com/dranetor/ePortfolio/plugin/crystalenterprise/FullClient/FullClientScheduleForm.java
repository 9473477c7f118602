/*
 * Holds the state of the full client scheduling page as a Struts form bean. That state covers the
 * object being scheduled, tab navigation, output format, precache flags, printer options, and an
 * open or closed flag for each collapsible fieldset. Struts fills the form through the setters and
 * pages read it through the getters, while FullClientSubmitScheduleAction copies these values into
 * the scheduling and printer options of the object it schedules. Defaults are set only in
 * clearForm; the constructor calls it, and the submit action calls it again after cancelling,
 * scheduling or applying, so the next use starts from defaults.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient;

import com.dranetor.ePortfolio.framework.schedule.BasicScheduleForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

public class FullClientScheduleForm extends BasicScheduleForm
{

    protected int m_id;
    protected String m_tab;
    protected String m_nextTab;
    protected String m_title;
    protected String m_instanceTitle;
    protected boolean m_hasPrompts;

    /**
     * Storage token of the open document instance; CleanDocInstance closes that document when this
     * is non-empty, and an empty value skips the close.
     */
    protected String m_sEntry;

    /**
     * Format code passed unchanged to setFormat on the full client format options when scheduling
     * or applying.
     */
    protected int m_format;
    protected boolean m_showFullClientFormat;

    protected boolean m_preCacheXsl = false;
    protected boolean m_preCacheHtml = false;
    protected boolean m_preCachePdf = false;

    protected boolean m_componentObject;
    /**
     * Return address for cancel and apply; the submit action follows it only when it is a path
     * starting with a single slash, and otherwise falls back to its own pages.
     */
    protected String m_backURL;
    protected boolean m_isInstance;
    protected boolean m_replaceAllowed;
    /**
     * The value "replace" makes the submit action delete the original instance after scheduling a
     * new one; any other value leaves the original in place.
     */
    protected String m_rescheduleOrReplace;

    // for expandable fieldsets
    protected boolean m_printerExpanded = false;    

    protected boolean m_printerEnabled;            
    /**
     * The value "default" makes the submit action send an empty printer name and ignore
     * m_printerName.
     */
    protected String m_selectedPrinter;            
    protected String m_printerName;                
    protected int m_copies;                        
    /**
     * The value "all" sends 0 for both the from page and the to page, so m_printerFromPage and
     * m_printerToPage only matter for other values.
     */
    protected String m_pageRange;                  

    protected int m_printerFromPage;               
    protected int m_printerToPage;                 

    /**
     * 0 sends page layout 0 and 1 sends m_layout; any other value sends 3 or 1, depending on
     * whether a named, non-default printer is chosen.
     */
    protected int m_layoutSettings;                
    protected int m_layout;                        

    /**
     * Kept as text; only the exact string "true" turns landscape on.
     */
    protected String m_landscapeMode;              
    /**
     * 0 makes the submit action also send m_printerPageWidth and m_printerPageHeight as custom
     * page dimensions.
     */
    protected int m_pageSize;                      

    protected int m_printCollationType;            

    protected String m_unit;                       
    protected short m_printerPageWidth;            
    protected short m_printerPageHeight;           


    
    /**
     * Only the runtime fieldset starts open; the rest start closed, and clearForm restores the
     * same split.
     */
    protected boolean m_runtimeExpanded = true;
	protected boolean m_promptsExpanded = false;
	protected boolean m_formatExpanded = false;
	protected boolean m_precachingExpanded = false;
	protected boolean m_destinationExpanded = false;
	protected boolean m_serverGroupsExpanded = false;
	protected boolean m_eventsExpanded = false;
	
	
    public FullClientScheduleForm()
    {
        // Defaults live only in clearForm, so a new form and a cleared form start from identical
        // state.
        clearForm();
    }

    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        // Only delegates to the base form, so none of this class's fields are restored to defaults
        // here; only clearForm does that.
        super.reset(mapping, request);
    }

    public void clearForm()
    {
        // The base form is cleared first, then each field here; componentObject, backURL,
        // isInstance, replaceAllowed and rescheduleOrReplace are assigned twice below with the
        // same values, so a changed default must be changed in both places.
        super.clearForm();
        m_id = 0;
        // Tabs start as null, while the titles and the storage token start as empty strings.
        m_tab = null;
        m_nextTab = null;
        m_title = "";
        m_instanceTitle = "";
        m_hasPrompts = false;
        m_sEntry = "";

        m_format = 0;
        m_showFullClientFormat = true;

        m_preCacheXsl = false;
        m_preCacheHtml = false;
        m_preCachePdf = false;

        m_componentObject = false;
        m_backURL = "";
        m_isInstance = false;
        m_replaceAllowed = false;
        m_rescheduleOrReplace = "reschedule";
        
        // for expandable fieldsets
        m_runtimeExpanded = true;
    	m_promptsExpanded = false;
    	m_precachingExpanded = false;
    	m_destinationExpanded = false;
    	m_formatExpanded = false;
		m_serverGroupsExpanded = false;
		m_printerExpanded = false;
		m_eventsExpanded = false;
        
        
        
        // printer settings
        m_printerEnabled = false;
        // Printer defaults: the default printer, one copy and all pages; page size code 1 is not
        // 0, so custom width and height are not sent, and layout settings 0 sends layout 0.
        m_selectedPrinter = "default";
        m_printerName = "";
        m_copies = 1;
        m_pageRange = "all";
        m_printerFromPage = 1;
        m_printerToPage = 1;
        m_layoutSettings = 0;
        // Only used once layout settings is changed to 1.
        m_layout = 2;
        m_landscapeMode = "false";
        m_pageSize = 1;
        m_printCollationType = 2;
        m_unit = "inch";
        m_printerPageWidth = 0;
        m_printerPageHeight = 0;

        m_componentObject = false;
        m_backURL = "";
        m_isInstance = false;
        m_replaceAllowed = false;
        m_rescheduleOrReplace = "reschedule";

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

    /**
     * Exposed under the property name isPromptsNeeded, reading and writing m_hasPrompts.
     */
    public boolean getIsPromptsNeeded()
    {
        return m_hasPrompts;
    }
    public void setIsPromptsNeeded(boolean hasPrompts)
    {
        m_hasPrompts = hasPrompts;
    }

    /**
     * Returns the storage token that CleanDocInstance uses to find and close the open document.
     */
    public String getSentry()
    {
        return m_sEntry;
    }
    public void setSentry(String sEntry)
    {
        m_sEntry = sEntry;
    }

    /**
     * The isPreCacheXls property reads and writes m_preCacheXsl; the submit action passes it to
     * setPreCacheXLSEnabled.
     */
    public boolean getIsPreCacheXls()
    {
        return m_preCacheXsl;
    }
    public void setIsPreCacheXls(boolean isPreCacheXls)
    {
        m_preCacheXsl = isPreCacheXls;
    }
    public boolean getIsPreCacheHtml()
    {
        return m_preCacheHtml;
    }
    public void setIsPreCacheHtml(boolean isPreCacheHtml)
    {
        m_preCacheHtml = isPreCacheHtml;
    }
    public boolean getIsPreCachePdf()
    {
        return m_preCachePdf;
    }
    public void setIsPreCachePdf(boolean isPreCachePdf)
    {
        m_preCachePdf = isPreCachePdf;
    }

    public boolean isComponentObject()
    {
        return m_componentObject;
    }
    public void setComponentObject(boolean isComponent)
    {
        m_componentObject = isComponent;
    }
    public String getBackURL()
    {
        return m_backURL;
    }
    public void setBackURL(String backURL)
    {
        m_backURL = backURL;
    }
    public boolean isInstance()
    {
        return m_isInstance;
    }
    public void setInstance(boolean isInstance)
    {
        m_isInstance = isInstance;
    }
    public boolean isReplaceAllowed()
    {
        return m_replaceAllowed;
    }
    public void setReplaceAllowed(boolean replaceAllowed)
    {
        m_replaceAllowed = replaceAllowed;
    }
    public String getRescheduleOrReplace()
    {
        return m_rescheduleOrReplace;
    }
    public void setRescheduleOrReplace(String rescheduleOrReplace)
    {
        m_rescheduleOrReplace = rescheduleOrReplace;
    }

    public boolean isRuntimeExpanded()
    {
        return m_runtimeExpanded;
    }
    public void setRuntimeExpanded(boolean runtimeExpanded)
    {
        m_runtimeExpanded = runtimeExpanded;
    }
    public boolean isPromptsExpanded()
    {
        return m_promptsExpanded;
    }
    public void setPromptsExpanded(boolean promptsExpanded)
    {
        m_promptsExpanded = promptsExpanded;
    }
    public boolean isPrecachingExpanded()
    {
        return m_precachingExpanded;
    }
    public void setPrecachingExpanded(boolean precachingExpanded)
    {
        m_precachingExpanded = precachingExpanded;
    }
    public boolean isDestinationExpanded()
    {
        return m_destinationExpanded;
    }
    public void setDestinationExpanded(boolean destinationExpanded)
    {
        m_destinationExpanded = destinationExpanded;
    }
    public boolean isServerGroupsExpanded()
    {
        return m_serverGroupsExpanded;
    }
    public void setServerGroupsExpanded(boolean serverGroupsExpanded)
    {
        m_serverGroupsExpanded = serverGroupsExpanded;
    }
    
    
    public boolean isFormatExpanded()
    {
        return m_formatExpanded;
    }
    public void setFormatExpanded(boolean formatExpanded)
    {
        m_formatExpanded = formatExpanded;
    }
    public int getFormat()
    {
        return m_format;
    }
    public void setFormat(int format)
    {
        m_format = format;
    }
    /**
     * The is- and get- forms both read the same field, so either accessor style resolves to it.
     */
    public boolean isShowFullClientFormat()
    {
        return m_showFullClientFormat;
    }
    public boolean getShowFullClientFormat()
    {
        return m_showFullClientFormat;
    }
    public void setShowFullClientFormat(boolean showFullClientFormat)
    {
        m_showFullClientFormat = showFullClientFormat;
    }
    public boolean isPrinterEnabled()
    {
        return m_printerEnabled;
    }
    public void setPrinterEnabled(boolean printerEnabled)
    {
        m_printerEnabled = printerEnabled;
    }
    public String getSelectedPrinter()
    {
        return m_selectedPrinter;
    }
    public void setSelectedPrinter(String selectedPrinter)
    {
        m_selectedPrinter = selectedPrinter;
    }
    public String getPrinterName()
    {
        return m_printerName;
    }
    public void setPrinterName(String printerName)
    {
        m_printerName = printerName;
    }
    public int getCopies()
    {
        return m_copies;
    }
    public void setCopies(int copies)
    {
        m_copies = copies;
    }
    public String getPageRange()
    {
        return m_pageRange;
    }
    public void setPageRange(String pageRange)
    {
        m_pageRange = pageRange;
    }
    public int getPrinterFromPage()
    {
        return m_printerFromPage;
    }
    public void setPrinterFromPage(int printerFromPage)
    {
        m_printerFromPage = printerFromPage;
    }
    public int getPrinterToPage()
    {
        return m_printerToPage;
    }
    public void setPrinterToPage(int printerToPage)
    {
        m_printerToPage = printerToPage;
    }
    public int getLayoutSettings()
    {
        return m_layoutSettings;
    }
    public void setLayoutSettings(int layoutSettings)
    {
        m_layoutSettings = layoutSettings;
    }
    public int getLayout()
    {
        return m_layout;
    }
    public void setLayout(int layout)
    {
        m_layout = layout;
    }
    public String getLandscapeMode()
    {
        return m_landscapeMode;
    }
    public void setLandscapeMode(String landscapeMode)
    {
        m_landscapeMode = landscapeMode;
    }
    public int getPageSize()
    {
        return m_pageSize;
    }
    public void setPageSize(int pageSize)
    {
        m_pageSize = pageSize;
    }
    public int getPrintCollationType()
    {
        return m_printCollationType;
    }
    public void setPrintCollationType(int printCollationType)
    {
        m_printCollationType = printCollationType;
    }
    public String getUnit()
    {
        return m_unit;
    }
    public void setUnit(String unit)
    {
        m_unit = unit;
    }
    public short getPrinterPageWidth()
    {
        return m_printerPageWidth;
    }
    /**
     * Only sent to the printer options when the page size is 0.
     */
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
    public boolean isPrinterExpanded()
    {
        return m_printerExpanded;
    }
    public void setPrinterExpanded(boolean printerExpanded)
    {
        m_printerExpanded = printerExpanded;
    }
	/**
	 * Open or closed state of the events fieldset; clearForm closes it.
	 */
	public boolean isEventsExpanded() {
		return m_eventsExpanded;
	}
	public void setEventsExpanded(boolean eventsExpanded) {
		m_eventsExpanded = eventsExpanded;
	}
	
}
