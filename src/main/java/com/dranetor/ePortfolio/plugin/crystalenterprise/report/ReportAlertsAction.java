package com.dranetor.ePortfolio.plugin.crystalenterprise.report;

import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Index;
import com.dranetor.client.logic.LanguageUtils;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.client.logic.util.holder.IntHolder;
import com.dranetor.ePortfolio.framework.common.CalendarUtils;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.PreferenceConstants;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *
 * An action for showing a list of alerts (instances that have a status of
 * 'alerted').
 *
 */
public class ReportAlertsAction extends IdentityAwareAction
{

   protected ActionForward autoWrapExceptionPerform( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException, SDKException
   {
      ReportAlertsForm alertsForm = (ReportAlertsForm) form;

      // requests can give us the object id or we can get it from the form
      String objIdStr = request.getParameter("objId");
      if ( objIdStr == null ) {
         if ( alertsForm.getObjId() != null && alertsForm.getObjId().length() > 0 )
            objIdStr = alertsForm.getObjId();
         else
            throw new SDKException.InvalidArg();
      }

      SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
      if ( schema == null ) {
         // The schema bean wasn't in session, we must be on the first visit
         // we should display the cookie prefs and set session
         schema = new SchemaBean();
         schema.setPrefsFromCookie(request);
      }
      CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
      // build query
      int objsPerPage = Integer.parseInt(schema.getPref(PreferenceConstants.REPORTS_PER_PAGE, PreferenceConstants.REPORTS_PER_PAGE_DEFAULT));
      int pagesPerIndex = ident.getPagesPerIndex();
      ITraversalLogic traversal = TraversalLogic.getInstance();

      String selectProps = new StringBuffer().append("SI_ID, SI_NAME, SI_PROGID, SI_DESCRIPTION, SI_ALERTS, SI_PARENTID, ")
      .append("SI_UPDATE_TS, ")
      .append("SI_PROCESSINFO.SI_ALERT_INFO, ")
      .append("SI_LOC_NAMES, ")
      .append("SI_LOC_ORIGINAL_LOCALE")
      .toString();

      IInfoObjects objects = null;
      Index index = null;
      IntHolder newPageNum = new IntHolder(0);
      // see if there is a serialized index in the form
      String indexStr = alertsForm.getIndexString();
      // only an index that was issued in this session for this report is reused
      String indexKey = "reportAlertsIndex." + objIdStr;
      if ( indexStr != null && !indexStr.equals(request.getSession().getAttribute(indexKey)) )
         indexStr = null;
      if ( indexStr != null && indexStr.length() > 0 ) {
         // parse the serialized index and find out what page they might be on
         index = Index.parseSerialized(EncodeUtils.base64Decode(indexStr));
         String indexNumStr = alertsForm.getIndexNum();
         int indexNum = 1;
         String pageNumStr = alertsForm.getPageNum();
         int pageNum = 1;
         if ( indexNumStr != null && indexNumStr.length() > 0 ) {
            indexNum = Integer.parseInt(indexNumStr);
            if ( indexNum > index.getIndexNum() && index.getHasNext() ) {
               index = index.getNext(ident.getInfoStore());
               pageNumStr = "";  // page needs to be reset
            }
            else if ( indexNum < index.getIndexNum() && index.getHasPrev() ) {
               index = index.getPrev(ident.getInfoStore());
               pageNumStr = "";  // page needs to be reset
            }
         }
         if ( pageNumStr != null && pageNumStr.length() > 0 ) {
            pageNum = Integer.parseInt(pageNumStr);
            objects = index.getObjectsByPage(ident.getInfoStore(), pageNum, newPageNum );
         }
         else
            objects = index.getObjectsByKey(ident.getInfoStore(), 0, newPageNum);
         // a query isn't built if we already have an index.  So, objects is
         // null until now.
         alertsForm.setIndexNum( String.valueOf(index.getIndexNum()));
      }
      else {
         String idList   = LanguageUtils.getLocalizedObjectsIDStringList(Integer.parseInt(objIdStr),ident.getInfoStore());
         if( idList.length() == 0 ) // no localized objects, so use the object itself
            idList = objIdStr;

         String where = new StringBuffer().append("SI_PARENTID IN (")
         .append(idList)
         .append(") AND SI_INSTANCE = 1 AND SI_SCHEDULE_STATUS = 1 AND SI_ALERTS != NULL")
         .toString();

         // check if the user wants to use a search
         if ( alertsForm.getUseSearch() ) {
            where = where + buildSearchString(alertsForm, request, ident);
         }

         Query qry = new Query(selectProps, "CI_INFOOBJECTS", where, "SI_ID");

         index = traversal.getQueryIndex(ident.getInfoStore(),qry, objsPerPage, pagesPerIndex);
         objects = index.getObjectsByKey(ident.getInfoStore(),0, newPageNum);
         // always set page num to 1 because we're on a new list
         alertsForm.setPageNum("1");
         // always start at the first index for a new list
         alertsForm.setIndexNum("1");
      }

      // now add the index obj and newPageNum to the form
      alertsForm.setIndexString(EncodeUtils.base64Encode(index.getSerialized()));
      request.getSession().setAttribute(indexKey, alertsForm.getIndexString());
      alertsForm.setPageNum(String.valueOf(newPageNum.get()));

      // default is the root
      String folderPath="";

      // build the folder path from the first object
      if (objects != null && objects.size() > 0) {
         // if the favorites folder is in the path, show favorites
         // in front and only the folders below it
         int favoritesId = ident.getFavFolderId();
         List[] pathInfo = traversal.getFolderPath(ident.getInfoStore(), (IInfoObject) objects.get(0));
         ArrayList folderIds = (ArrayList) pathInfo[1];
         int folderIndex;
         // use indexOf; if it's anywhere in the path then we want to show favorites
         // above the rest of the path.
         if ( (folderIndex = folderIds.indexOf(new Integer(favoritesId))) !=-1 ) {
            // put the localized favorites name in front
            ResourceBundle rb = ResourceBundle.getBundle("com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportResources", UserSettings.getLocale(request,ident) );
            String favKey = rb.getString("alerts.favorites");
            folderPath = new StringBuffer().append(favKey).append(" > ").toString();
         }
         // move the index beyond the favorites folder and don't go higher
         folderIndex++;
         ArrayList folderNames = (ArrayList) pathInfo[0];
         for (int i = folderIndex; i < folderIds.size(); i++) {
            if ( i != folderIndex )
               folderPath = folderPath + " > ";
            folderPath = folderPath + folderNames.get(i);
         }
      }

      // if there was no search and the objects is valid then there's data
      if (alertsForm.getHasInstances() == false && objects != null && objects.size() > 0 )
         alertsForm.setHasInstances(true);


      // localization for time picker
      alertsForm.setTimeItems(CalendarUtils.dateTimeLocalization(request));

      //localize titles of objects
      objects = LanguageUtils.translateTitles(objects,this.getLocale(request));

      // set up data for the jsp
      request.setAttribute("alertsList", objects );
      request.setAttribute("folderPath", folderPath );
      request.setAttribute("index", index);

      IInfoObject obj = traversal.getInfoObject(ident.getInfoStore(), new Integer(objIdStr), "SI_PROGID, SI_LAST_SUCCESSFUL_INSTANCE_ID");
      request.setAttribute("object", obj);

      // don't redirect because we want to keep the environment set up in the action
      request.getRequestDispatcher( mapping.findForward("alerts").getPath()).include(request,response);
      return null;
   }

   private static String buildSearchString(ReportAlertsForm form, HttpServletRequest request, CrystalIdentity ident) {

      String beginDate = form.getBeginCal().getQueryDate(request, ident);
      String endDate = form.getEndCal().getQueryDate(request, ident);

      return new StringBuffer().append(" AND (")
      .append("SI_UPDATE_TS >= '")
      .append(beginDate)
      .append("' and ")
      .append("SI_UPDATE_TS <= '")
      .append(endDate)
      .append("') ").toString();

   }
}
