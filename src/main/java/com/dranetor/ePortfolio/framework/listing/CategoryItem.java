package com.dranetor.ePortfolio.framework.listing;

/**
 * CategoryItem represents a category item.
 */
public class CategoryItem
{
    /**
     * PATH_SEPARATOR indicates how to separate between a parent and a sub-category
     *                in the full path. For example: "parent_category/sub_category".
     */
    public static final String PATH_SEPARATOR = "/";
    
    /**
     * INDENT_PREFFIX indicates how to separate between indents.
     */
    public static final String INDENT_PREFFIX = "-";

    // the category id
    private int m_id;
    
    // the category display
    private String m_display;
    
    // does the category assigned to the object
    private boolean m_assigned;
    
    // the category's full path
    private String m_fullPath;
    
    /**
     * Package-private, so items are built only inside this package. Every field is set here and
     * there are no setters, so an item never changes after it is built.
     */
    CategoryItem(int id, String display, boolean assigned, String fullPath)
    {
        m_id = id;
        m_display = display;
        m_assigned = assigned;
        m_fullPath = fullPath;
    }
 
    /**
     * Get the id of the category.
     * 
     * @return The category's id.
     */
    public int getId()
    {
        return m_id;
    }
 
    /**
     * Get the display string added to the data to be displayed
     *
     * @return The display string.
     */
    public String getDisplay()
    {
        return m_display;
    }
 
    /**
     * Does the category assigned to the object
     * 
     * @return true if assigned, false otherwise
     */
    public boolean isAssigned()
    {
        return m_assigned;
    }

    /**
     * Get the full path of the category.
     * 
     * @return The category's full path.
     */
    public String getFullPath()
    {
        return m_fullPath;
    }
}
