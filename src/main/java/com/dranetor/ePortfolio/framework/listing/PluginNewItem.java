package com.dranetor.ePortfolio.framework.listing;

/**
 * Contains pertinent data needed to process plugin
 * The constructor accepts obligated parameters as arguments 
 * Coorepsonding get methods are provided below
 */
public class PluginNewItem {
	protected String m_progID ;
	protected String m_descID ;	
	protected String m_path ;
	protected String m_resource ;
	protected String m_icon ;

	/**
	 * Stores the five values exactly as passed, with no null or format checks; the getters return
	 * them unchanged, and subclasses may read the protected fields directly.
	 */
	public PluginNewItem ( 
		String progID,
		String descID,
		String path,
		String resource,
		String icon )
	{
		m_progID = progID ;
		m_descID = descID ;
		m_path = path ;
		m_resource = resource ;
		m_icon = icon ;	
	}
	
    public String getProgID() {
        return m_progID;
    }

    public String getDescriptionID() {
        return m_descID;
    }

    public String getPath() {
        return m_path;
    }

    public String getResource() {
        return m_resource;
    }

    public String getIcon() {
        return m_icon;
    }
}
