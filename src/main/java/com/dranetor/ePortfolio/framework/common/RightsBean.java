/*
 * Holds one user's permission flags as a serializable bean, where each right is a private boolean
 * with an is/set accessor pair. Every flag starts false, so a right counts as granted only after
 * its setter is called with true, and a bean nobody has filled in denies everything. The accessors
 * do no checking and do not depend on each other, so setting one right never changes another.
 * Because the only state is these primitive booleans, default serialization writes exactly the
 * flags that are set, and a deserialized copy carries the same rights.
 */
package com.dranetor.ePortfolio.framework.common;

import java.io.Serializable;

/**
 * Place to store the value of  rights for the user.
 *
 */

public class RightsBean implements Serializable
{
   /**
    * This constructor does nothing itself. The field initializers run before its body, so every
    * new instance starts with all flags false.
    */
   public RightsBean()
   {
   }

   /**
    * Each right below takes three consecutive lines: a getter that returns the field unchanged, a
    * setter that overwrites it, and then the field itself.
    */
   public boolean isPrefsAllowed() { return m_prefsAllowed;}
   public void    setPrefsAllowed(boolean prefsAllowed) { m_prefsAllowed = prefsAllowed;}
   /**
    * Java allows fields to be declared after the accessors that use them. The explicit false
    * matches the value a boolean field would get anyway, so it only makes the deny-by-default rule
    * visible.
    */
   private boolean m_prefsAllowed = false;
   public boolean isOrganizeAllowed() { return m_organizeAllowed;}
   public void    setOrganizeAllowed(boolean organizeAllowed) { m_organizeAllowed = organizeAllowed;}
   private boolean m_organizeAllowed = false;
   public boolean isSimpleSearchAllowed() { return m_simpleSearchAllowed;}
   public void    setSimpleSearchAllowed(boolean simpleSearchAllowed) { m_simpleSearchAllowed = simpleSearchAllowed;}
   private boolean m_simpleSearchAllowed = false;
   public boolean isAdvancedSearchAllowed() { return m_advancedSearchAllowed;}
   public void    setAdvancedSearchAllowed(boolean advancedSearchAllowed) { m_advancedSearchAllowed = advancedSearchAllowed;}
   private boolean m_advancedSearchAllowed = false;
   public boolean isObjectTypeFilterAllowed() { return m_objectTypeFilterAllowed;}
   public void    setObjectTypeFilterAllowed(boolean objectTypeFilterAllowed) { m_objectTypeFilterAllowed = objectTypeFilterAllowed;}
   private boolean m_objectTypeFilterAllowed = false;
   public boolean isFavoritesAllowed() { return m_favoritesAllowed;}
   public void    setFavoritesAllowed(boolean favoritesAllowed) { m_favoritesAllowed = favoritesAllowed;}
   private boolean m_favoritesAllowed = false;
   public boolean isViewInboxAllowed() { return m_viewInboxAllowed;}
   public void    setViewInboxAllowed(boolean viewInboxAllowed) { m_viewInboxAllowed = viewInboxAllowed;}
   private boolean m_viewInboxAllowed = false;
   public boolean isCreateCategoriesAllowed() { return m_createCategoriesAllowed;}
   public void    setCreateCategoriesAllowed(boolean createCategoriesAllowed) { m_createCategoriesAllowed = createCategoriesAllowed;}
   private boolean m_createCategoriesAllowed = false;
   public boolean isAssignCategoriesAllowed() { return m_assignCategoriesAllowed;}
   public void    setAssignCategoriesAllowed(boolean assignCategoriesAllowed) { m_assignCategoriesAllowed = assignCategoriesAllowed;}
   private boolean m_assignCategoriesAllowed = false;
   public boolean isSendDocsAllowed() { return m_sendDocsAllowed;}
   public void    setSendDocsAllowed(boolean sendDocsAllowed) { m_sendDocsAllowed = sendDocsAllowed;}
   private boolean m_sendDocsAllowed = false;
   public boolean isCreateDashboardsAllowed() { return m_createDashboardsAllowed;}
   public void    setCreateDashboardsAllowed(boolean createDashboardsAllowed) { m_createDashboardsAllowed = createDashboardsAllowed;}
   private boolean m_createDashboardsAllowed = false;
   public boolean isCreateFoldersAllowed() { return m_createFoldersAllowed;}
   public void    setCreateFoldersAllowed(boolean createFoldersAllowed) { m_createFoldersAllowed = createFoldersAllowed;}
   private boolean m_createFoldersAllowed = false;
   public boolean isUserMayChangePassword() { return m_userMayChangePassword;}
   public void    setUserMayChangePassword(boolean userMayChangePassword) { m_userMayChangePassword = userMayChangePassword;}
   private boolean m_userMayChangePassword  = false;
   /**
    * The Webi flags are independent of one another. Nothing here stops a caller from allowing one
    * report panel while the other panels, drill mode or document creation stay denied.
    */
   public boolean isWebiInteractiveViewingAllowed() { return m_webiInteractiveViewingAllowed;}
   public void    setWebiInteractiveViewingAllowed(boolean webiInteractiveViewingAllowed) { m_webiInteractiveViewingAllowed = webiInteractiveViewingAllowed;}
   private boolean m_webiInteractiveViewingAllowed = false;
   public boolean isWebiHtmlReportPanelAllowed() { return m_webiHtmlReportPanelAllowed;}
   public void    setWebiHtmlReportPanelAllowed(boolean webiHtmlReportPanelAllowed) { m_webiHtmlReportPanelAllowed = webiHtmlReportPanelAllowed;}
   private boolean m_webiHtmlReportPanelAllowed = false;
   public boolean isWebiQueryHTMLPanelAllowed() { return m_webiQueryHTMLPanelAllowed;}
   public void    setWebiQueryHTMLPanelAllowed(boolean webiQueryHTMLPanelAllowed) { m_webiQueryHTMLPanelAllowed = webiQueryHTMLPanelAllowed;}
   private boolean m_webiQueryHTMLPanelAllowed = false;
   public boolean isWebiJavaReportPanelAllowed() { return m_webiJavaReportPanelAllowed;}
   public void    setWebiJavaReportPanelAllowed(boolean webiJavaReportPanelAllowed) { m_webiJavaReportPanelAllowed = webiJavaReportPanelAllowed;}
   private boolean m_webiJavaReportPanelAllowed = false;
   public boolean isWebiDrillModeAllowed() { return m_webiDrillModeAllowed;}
   public void    setWebiDrillModeAllowed(boolean webiDrillModeAllowed) { m_webiDrillModeAllowed = webiDrillModeAllowed;}
   private boolean m_webiDrillModeAllowed = false;
   public boolean isWebiCreateDocsAllowed() { return m_webiCreateDocsAllowed;}
   public void    setWebiCreateDocsAllowed(boolean webiCreateDocsAllowed) { m_webiCreateDocsAllowed = webiCreateDocsAllowed;}
   private boolean m_webiCreateDocsAllowed = false;
   
   /**
    * The Deski rights use block-bodied accessors with a shared parameter name, but they behave
    * exactly like the one-line pairs above.
    */
   public void setDeskiCreateDocumentAllowed(boolean isAllowed)
   {
      m_deskiCreateDocumentAllowed = isAllowed;
   }

   public boolean isDeskiCreateDocumentAllowed()
   {
      return m_deskiCreateDocumentAllowed;
   }

   public void setDeskiReportInteractionAllowed(boolean isAllowed)
   {
      m_deskiReportInteractionAllowed = isAllowed;
   }

   public boolean isDeskiReportInteractionAllowed()
   {
      return m_deskiReportInteractionAllowed;
   }

   /**
    * These two fields are declared after their accessors, but they are still set to false during
    * construction, before any setter can run.
    */
   private boolean m_deskiCreateDocumentAllowed = false;
   private boolean m_deskiReportInteractionAllowed = false;
}
