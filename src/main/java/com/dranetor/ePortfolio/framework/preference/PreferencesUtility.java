package com.dranetor.ePortfolio.framework.preference;

import com.torvevia.sdk.plugin.desktop.myinfoview.IMyInfoView;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.LanguageUtils;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.PreferenceConstants;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;

import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
* Class contains static anilliary methods used in the Preferenceslogic.
*/
public class PreferencesUtility {
    
    /**
    * Determines whether the passed in object ID is a Custom Dashboard.
    * if it is, it fills in the form that will be sent back to the client 
    * and returns true.
    */
    public static boolean displayCustomDashboard( int objID, PreferencesForm prefForm, HttpServletRequest request, CrystalIdentity ident){
        IInfoObject infoObj = null;

        try{
           ITraversalLogic traversalLogic = TraversalLogic.getInstance();
           // If the object is not a dashboard, the method returns false and the form is left
           // untouched.
           infoObj = traversalLogic.getInfoObject(ident.getInfoStore(), objID,  "SI_NAME, SI_LOC_NAMES, SI_LOC_ORIGINAL_LOCALE");

           //object is not a dashboard, return immidiately
           if(!(infoObj instanceof IMyInfoView)){
               return false;
           }
           String strDashboardName = LanguageUtils.getLocalizedTitle( infoObj, UserSettings.getLocale(request,ident) );
           //all custom dashboards are serialized with an id of -2
           prefForm.setMdb(-2); 
           // Together with mdb -2, this id identifies the chosen custom dashboard when the form is
           // serialized.
           prefForm.setMyDashboardId(objID);
           //if object is a dashboard, set the object dashboard name to the dashboard name
           //we just retreived from the infoObject.
           prefForm.setDashboardName(strDashboardName);

           // An SDKException from the lookup or title leaves the form unchanged and gives false.
           return true;
        }catch(SDKException sdk){
           //if an error occurs (insufficient rights) this method will 
           //return false.
           return false;
        }
    }//end of displayCustomDashboard

  /** Given a folder id or category id this method determines
   * whether the id passed in represents a folder or category of the expected type
   * and if it does, it sets the view on the form and returns true, if it does not,
   * it returns false.
   */
  public static boolean displayFolderOrCategory(int nViewMode, PreferencesForm prefForm, String type, HttpServletRequest request , CrystalIdentity ident ) {
    boolean bSuccess = false;
    try{
        ResourceBundle bundle = ResourceBundle.getBundle("com.dranetor.ePortfolio.ApplicationResources",
            UserSettings.getLocale(request, ident));
        // The favorites, inbox and personal category ids are matched before any lookup and are
        // accepted whatever type is. Only personal category also records a name and id.
        if( nViewMode == ident.getFavFolderId() ) {
            // View codes: -1 favorites, -3 inbox, -4 folder, -5 category.
            prefForm.setView(Integer.parseInt(PreferenceConstants.INITIAL_VIEW_FAVORITES));
            bSuccess = true;

        } else if( nViewMode == ident.getInboxFolderId() ) {
            prefForm.setView(Integer.parseInt(PreferenceConstants.INITIAL_VIEW_INBOX));
            bSuccess = true;

        } else if ( nViewMode == ident.getPersonalCategoryId() ) {
            prefForm.setView(Integer.parseInt(PreferenceConstants.INITIAL_VIEW_CATEGORY)); //personal category 
            prefForm.setCategoryName( bundle.getString("common.category.personal"));
            prefForm.setCategoryId(nViewMode);
            bSuccess = true;
        } else {
            ITraversalLogic traversalLogic = TraversalLogic.getInstance();
            String strProps = "SI_NAME, SI_PROGID, SI_LOC_NAMES, SI_LOC_ORIGINAL_LOCALE";
            IInfoObject infoObj = traversalLogic.getInfoObject(ident.getInfoStore(), nViewMode, strProps);
            String strProgId = infoObj.getProgID();

            // type must be either, folder or category, and must be non-null on this branch. Any
            // other value matches nothing and yields false.
            if( strProgId.equals("CrystalEnterprise.Folder") && (type.equals("either") || type.equals("folder")) ) { 
                String strFolderName = LanguageUtils.getLocalizedTitle( infoObj, UserSettings.getLocale(request,ident) );
                prefForm.setView(Integer.parseInt(PreferenceConstants.INITIAL_VIEW_FOLDER));
                prefForm.setFolderName(strFolderName);
                prefForm.setFolderId(nViewMode);
                bSuccess = true;

            } else if( (strProgId.equals("CrystalEnterprise.Category")
                    || strProgId.equals( "CrystalEnterprise.PersonalCategory" )) 
                    && (type.equals("either") || type.equals("category")) ) {
                String strCategoryName = LanguageUtils.getLocalizedTitle( infoObj, UserSettings.getLocale(request,ident) );
                prefForm.setView(Integer.parseInt(PreferenceConstants.INITIAL_VIEW_CATEGORY));
                prefForm.setCategoryName(strCategoryName);
                prefForm.setCategoryId(nViewMode);
                bSuccess = true;
            }
        }
    }catch(SDKException sdk){
        //if an error occurs (insufficient rights), the method returns false.
    }//end of catch

    // False when the lookup fails or the object is neither an accepted folder nor an accepted
    // category. In those cases the form is not changed.
    return bSuccess;
    
  }//end of displayFolderOrCategory
}//end of class
