package com.dranetor.ePortfolio.framework.preference;

/**
 * Data structure class to hold info about each EPF tab.
 */
public class PreferencesTab {
	
    /** Prog id (ex: CrystalEnterprise.Desktop ) */
    private String m_id = null;
    
    /** Tab title string (ex: Personal Dashboards) */
    private String m_description = null;
    
    /** URL of page to call for tab info */
    private String m_url = null;
    
    // Tells the JSPs to append the preferences string to the url when
    // retrieving the preference page of this tab.
    private boolean m_appendPreferencesString = false;

	
    /**
     * Constructor
     */
    PreferencesTab( String id, String desc, String url ) {
		// Constructors are package-private, so tabs are built only in this package. This form
		// leaves the append flag false.
		m_id = id;
		m_description = desc;
		m_url = url;
    }
    /**
     * Used when a tab's page needs the preferences string appended to its URL.
     */
    PreferencesTab( String id, String desc, String url, boolean appendPreferencesString ) {
    	 	m_id = id;
    	    m_description = desc;
    	    m_url = url;
    	    m_appendPreferencesString = appendPreferencesString;
     }
	
	/** 
	 * Get the ID (prodId) for this tab 
	 */
	public String getId() {
		// The id is not always a prog id. The tabs action also uses fixed names such as general,
		// password and about, and the configured description for the config tab.
		return m_id;
	}
	/** 
	 * Set the ID (prodId) for this tab 
	 */
	public void setId( String id ) {
		m_id = id;
	}
	
    /** 
     * Get the title for this tab
     */
    public String getDescription() {
		return m_description;
    }
    /** 
     * Set the title for this tab
     */
    public void setDescription( String desc ) {
		m_description = desc;
    }
	
    /** 
     * Get the URL for this tab
     */
	public String getUrl() {
		return m_url;
	}
	
	/** 
     * Set the URL for this tab
     */	
	public void setUrl( String url ) {
		m_url = url;
	}
	
    /** Get the boolean flag on whether to append the preferences string to the url */
    public boolean isAppendPreferencesString() {
        return m_appendPreferencesString;
    }
    /** Set the boolean flag on whether to append the preferences string to the url */
    public void setAppendPreferencesString(boolean appendPreferencesString) {
        m_appendPreferencesString = appendPreferencesString;
    }
}
