package com.dranetor.ePortfolio.framework.organize;

/**
 * IconTitleItem is a simple Bean to hold an icon key and a title for each object.
 *
 */

public class IconTitleItem {

    /**Holds the value of the m_iconKey property.
     *
     */
    private String m_iconKey = null;
    /**Holds the value of the m_title property.
     *
     */
    private String m_title = null;

    /**Default constructor. Sets the icon key to the default object icon and the title to ""
     *
     */
    public IconTitleItem() {
        // "img.obj.default" is the same fallback key OrganizeObjectsAction uses when no icon can
        // be found.
        m_iconKey = "img.obj.default";
        m_title = "";
    }

    /**Constructor taking parameters
     *
     * @param iconKey
     * @param title
     */
    public IconTitleItem(String iconKey, String title) {
        // Both values are stored as given, with no null check. Only the default constructor
        // guarantees non-null values.
        this.m_iconKey = iconKey;
        this.m_title = title;
    }

    /**Returns the icon key.
     *
     * @return The icon key
     */
    public String getIconKey() {
        return m_iconKey;
    }

    /**Sets the icon key.
     *
     * @param iconKey The icon key to set
     */
    public void setIconKey(String iconKey) {
        this.m_iconKey = iconKey;
    }

    /**Returns the title.
     *
     * @return The title
     */
    public String getTitle() {
        return m_title;
    }

    /**Sets the title.
     *
     * @param title The title to set
     */
    public void setTitle(String title) {
        this.m_title = title;
    }
}
