/*
 * Lists the instances stored under one parent object, one page at a time, after first applying any
 * delete, pause or resume the user asked for on selected instances. autoWrapExceptionPerform
 * resolves the parent id, runs processAdminAction, and builds a where clause from the form's
 * filter, search and own-instances options. It then either reuses the paging index the previous
 * request left in the form and session, or builds a new one. The serialized index goes back into
 * the form and into the session under a per-parent key, so the next request can page or re-sort
 * from it. Rows come from generateViewObjects, with one ScheduleRights per request deciding each
 * row's reschedule link, and the page is rendered by including the history forward.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.IAdministrationLogic;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Index;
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
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WebiHistoryAction extends IdentityAwareAction
{
   /**
    * Properties fetched for every listed instance: SI_OWNER feeds the ran-by column in
    * generateViewObjects and SI_OWNERID is read by ScheduleRights.mayReschedule, so both must stay
    * in this list.
    */
   protected static final String props = "SI_ID, SI_PROGID, SI_SCHEDULE_STATUS, SI_RECURRING, SI_OWNER, SI_UPDATE_TS, SI_ENDTIME, SI_PROCESSINFO, SI_OWNERID";

   /**
    * Applies a bulk action to the ticked instances before the list is queried. Nothing happens
    * when no action is set, and an action with no ids throws InvalidArg. An id that is not an
    * integer makes Integer.parseInt throw. Only "delete", "pause" and "resume" are acted on; any
    * other action string does nothing, but the ids are still cleared.
    */
   protected void processAdminAction(CrystalIdentity ident, WebiHistoryForm historyForm)
         throws SDKException
   {
      String action = historyForm.getHistoryAction();
      if (action != null && action.length() > 0)
      {
         String[] objIds = historyForm.getObjIds();
         if (objIds == null || objIds.length < 1)
         {
            throw new SDKException.InvalidArg();
         }
         int[] ids = new int[objIds.length];
         for (int i = 0; i < objIds.length; i++)
         {
            ids[i] = Integer.parseInt(objIds[i]);
         }

         IAdministrationLogic admin = AdministrationLogic.getInstance();
         if ("delete".equals(action))
         {
            admin.deleteInfoObjects(ident.getInfoStore(), ids);
         }
         else if ("pause".equals(action))
         {
            admin.pauseScheduledObjects(ident.getInfoStore(), ids);
         }
         else if ("resume".equals(action))
         {
            admin.resumePausedObjects(ident.getInfoStore(), ids);
         }
         // reset for display purpose
         historyForm.setObjIds(null);
      }
   }

   /**
    * Fetches only SI_NAME for the object and returns its title. It is called only when a new index
    * is built, and its result is kept in the form as webiName.
    */
   protected String getObjectName(CrystalIdentity ident, int id) throws SDKException
   {
      ITraversalLogic trav = TraversalLogic.getInstance();
      IInfoObject iObj = trav.getInfoObject(ident.getInfoStore(), id,
            "SI_NAME");
      return iObj.getTitle();
   }

   protected ActionForward autoWrapExceptionPerform(ActionMapping mapping,
         ActionForm form, HttpServletRequest request, HttpServletResponse response)
         throws IOException, ServletException, SDKException
   {
      WebiHistoryForm historyForm = (WebiHistoryForm)form;

      // fall back to the form's objId on intra-page form submits
      String objIdStr = request.getParameter("objId");
      // The request parameter wins, and the form value is used only when the parameter is absent
      // altogether. With neither, the request fails with InvalidArg.
      if (objIdStr == null)
      {
         if (historyForm.getObjId() != null && historyForm.getObjId().length() > 0)
         {
            objIdStr = historyForm.getObjId();
         }
         else
         {
            throw new SDKException.InvalidArg();
         }
      }


      SchemaBean schema = (SchemaBean)request.getSession().getAttribute(
            "schema");
      // Without a schema in the session, a fresh one is filled from the request cookies, so the
      // per-page preference still resolves and falls back to REPORTS_PER_PAGE_DEFAULT.
      if (schema == null)
      {
         schema = new SchemaBean();
         schema.setPrefsFromCookie(request);
      }

      CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute(
            "CE_Session");
      int objsPerPage = Integer.parseInt(schema.getPref(PreferenceConstants.REPORTS_PER_PAGE, PreferenceConstants.REPORTS_PER_PAGE_DEFAULT));
      int pagesPerIndex = ident.getPagesPerIndex();

      // Runs before any query, so deleted, paused or resumed instances already show their new
      // state in this response.
      processAdminAction(ident, historyForm);

      ITraversalLogic traversal = TraversalLogic.getInstance();
      IInfoObjects objects = null;
      Index index = null;
      IntHolder newPageNum = new IntHolder(0);

      // get associated webi object to display properties
      IInfoObject obj = traversal.getInfoObject(ident.getInfoStore(),
            new Integer(objIdStr), "SI_ID, SI_PROGID, SI_LAST_SUCCESSFUL_INSTANCE_ID");
      request.setAttribute("object", obj);


      // default filter depends on the user's rights on the object
      if (null == historyForm.getFilter())
      {
         // Callers holding right 21 on the parent see instances of every status, and others see
         // only statuses 1 and 3. The same right gates every reschedule link in ScheduleRights.
         if (obj.getSecurityInfo().checkRight(21))
            historyForm.setFilter("all");
         else
            historyForm.setFilter("completed");
      }
      // query the instances of the object directly
      String where = "SI_PARENTID = " + objIdStr + " AND SI_INSTANCE = 1";


      // build where clause
      int numberOfFilters = 0;
      // For objId 123 with "completed" the clause becomes "SI_PARENTID = 123 AND SI_INSTANCE = 1
      // AND SI_SCHEDULE_STATUS IN (1,3)". The search and owner clauses are appended after it.
      if (historyForm.getFilter().equals("completed"))
      {
         where += " AND SI_SCHEDULE_STATUS IN (1,3)";
         numberOfFilters++;
      }
      if (historyForm.getUseSearch())
      {
         where += buildSearchString(historyForm, request, ident);
         numberOfFilters++;
      }
      if (historyForm.getOnlyUserInstances())
      {
         // Quotes in the user name are doubled so it stays one string literal: a'b becomes 'a''b'.
         String userName = ((CrystalIdentity)request.getSession().getAttribute(
               "CE_Session")).getSession().getUserInfo().getUserName();
         where += " AND SI_OWNER = '" + userName.replaceAll("'", "''") + "'";
         numberOfFilters++;
      }
      // numberOfFilters counts the completed, search and own-instances clauses. For example,
      // completed plus own instances gives 2, which sets the attribute to "true".
      String multipleFilters = (numberOfFilters > 1) ? new String("true") : new String(
            "false");
      request.setAttribute("multipleFilters", multipleFilters);

      String indexStr = historyForm.getIndexString();
      // only an index that was issued in this session for this document is reused
      String indexKey = "webiHistoryIndex." + objIdStr;
      if (indexStr != null && !indexStr.equals(request.getSession().getAttribute(indexKey)))
      {
         indexStr = null;
      }
      // A missing, empty or rejected index string leads to the else branch, which builds a fresh
      // query.
      if (indexStr != null && indexStr.length() > 0)
      {
         index = Index.parseSerialized(EncodeUtils.base64Decode(indexStr));
         // The old order and where clauses are compared with the current form, so a change in
         // either discards the cached index.
         String oldOrderClause = index.getQuery().getOrderClause();

         String indexNumStr = historyForm.getIndexNum();
         int indexNum = 1;

         String pageNumStr = historyForm.getPageNum();
         int pageNum = 1;

         // the sort order or the filter changed, so rebuild query.
         if ((oldOrderClause != null
               && oldOrderClause.equalsIgnoreCase(historyForm.getSortOrder()) == false)
               || !where.equals(index.getQuery().getWhere()))
         {
            // A changed where clause always rebuilds. A changed sort order rebuilds only when the
            // old index carried an order clause, and the comparison ignores case.
            String sortOrder = historyForm.getSortOrder();
            // The sort order comes from the form and is checked before it reaches the query. Only
            // comma-separated word-character names, each with an optional ASC or DESC in any case,
            // pass, and null passes unchecked. "SI_UPDATE_TS DESC, SI_OWNER" matches, while
            // anything with a semicolon or quote throws InvalidArg.
            if (sortOrder != null
                  && !sortOrder.matches("(?i)\\s*\\w+(\\s+(ASC|DESC))?(\\s*,\\s*\\w+(\\s+(ASC|DESC))?)*\\s*"))
            {
               throw new SDKException.InvalidArg();
            }
            Query query = new Query(props, "CI_INFOOBJECTS", where, historyForm
                  .getSortOrder());
            index = traversal
                  .getQueryIndex(ident.getInfoStore(), query, objsPerPage, pagesPerIndex);
            // A rebuilt index starts at index 1, and clearing pageNumStr sends the fetch below to
            // the first key instead of the old page.
            historyForm.setIndexNum("1");
            // reset the page number
            pageNumStr = "";
         }
         else if (indexNumStr != null && indexNumStr.length() > 0)
         {
            indexNum = Integer.parseInt(indexNumStr);

            // Moves one index at a time, whatever the gap: asking for 5 while on 2 lands on 3.
            // Equal numbers, or no neighbour in that direction, keep the current index and the
            // requested page.
            if ((indexNum > index.getIndexNum()) && index.getHasNext())
            {
               index = index.getNext(ident.getInfoStore());
               // reset the page number
               pageNumStr = "";
            }
            else if ((indexNum < index.getIndexNum()) && index.getHasPrev())
            {
               index = index.getPrev(ident.getInfoStore());
               // reset the page number
               pageNumStr = "";
            }
         }

         // get objects by page or key
         // pageNumStr saved from the last time
         if (pageNumStr != null && pageNumStr.length() > 0)
         {
            pageNum = Integer.parseInt(pageNumStr);
            // newPageNum receives the page number reported back by the index, and that number is
            // written to the form below.
            objects = index.getObjectsByPage(ident.getInfoStore(), pageNum, newPageNum);
         }
         else
         {
            // With no page given, the fetch starts from key 0 of the index.
            objects = index.getObjectsByKey(ident.getInfoStore(), 0, newPageNum);
         }

         // save the index which could be the first or last when they hit the arrows
         // OR the same index requested by the index #
         historyForm.setIndexNum(String.valueOf(index.getIndexNum()));
      }
      else
      {
         // A fresh index sorts newest first by SI_UPDATE_TS. The form is set to the same order so
         // the next request's comparison does not rebuild needlessly.
         Query query = new Query(props, "CI_INFOOBJECTS", where, "SI_UPDATE_TS DESC");
         index = traversal
               .getQueryIndex(ident.getInfoStore(), query, objsPerPage, pagesPerIndex);
         objects = index.getObjectsByKey(ident.getInfoStore(), 0, newPageNum);

         historyForm.setPageNum("1");
         historyForm.setIndexNum("1");
         historyForm.setSortOrder("SI_UPDATE_TS DESC");

         // remember the webi name for display
         historyForm.setWebiName(getObjectName(ident, Integer.parseInt(objIdStr)));

         // clear any object ids from prior pages (from JS)
         historyForm.setObjIds(null);
      }

      // hasInstances is only ever switched on here; once set it stays true until reset clears it.
      if (!historyForm.getHasInstances() && objects != null
            && ((List)objects).size() > 0)
      {
         historyForm.setHasInstances(true);
      }

      historyForm.setTimeItems(CalendarUtils.dateTimeLocalization(request));
      // set page number before saving serialized index in case it was reset
      historyForm.setPageNum(String.valueOf(newPageNum.get()));
      // save the copy of index(complete copy of the one that has just been requested)
      historyForm.setIndexString(EncodeUtils.base64Encode(index.getSerialized()));
      // The same string is stored in the session under indexKey, and the next request compares the
      // form's index string against it.
      request.getSession().setAttribute(indexKey, historyForm.getIndexString());

      request.setAttribute("index", index);

      // Rights are read once from the parent object and shared by every row.
      ScheduleRights scheduleRights = new ScheduleRights(obj);
      int userId = ident.getSession().getUserInfo().getUserID();
      request.setAttribute("historyList", generateViewObjects(objects, request,
            scheduleRights, userId));

      // The view is included rather than forwarded, and returning null tells Struts the response
      // is already written.
      request.getRequestDispatcher(mapping.findForward("history").getPath()).include(
            request, response);

      return null;
   }


   /**
    * Turns each instance into a WebiUtility.WebiRecord in query order, and a null input gives an
    * empty list. The IInfoObjects collection is iterated by casting it to List.
    */
   protected List generateViewObjects(IInfoObjects iObjs, HttpServletRequest request,
         ScheduleRights scheduleRights, int userId) throws SDKException
   {
      List result = new LinkedList();
      if (iObjs == null)
      {
         return result;
      }

      for (Iterator iter = ((List)iObjs).iterator(); iter.hasNext();)
      {
         WebiUtility.WebiRecord record = new WebiUtility.WebiRecord();
         IInfoObject iObj = (IInfoObject)iter.next();

         WebiUtility.PopulateScheduleStatus(record, iObj);
         record.m_id = iObj.getID();
         record.m_title = iObj.getTitle();
         record.m_ranBy = (String)WebiUtility.GetPropertyValue(iObj.properties(),
               CePropertyID.SI_OWNER);
         record.m_showRescheduleLink = scheduleRights.mayReschedule(iObj, userId);

         // The locale is looked up per row and passed to both the format string and the parameters
         // string.
         Locale locale = UserSettings.getLocale(request);

         record.m_formatStr = WebiUtility.GetFormatStr(iObj, locale);
         record.m_parametersStr = WebiUtility.GetParametersStr(iObj, locale);

         result.add(record);
      }

      return result;
   }

   /**
    * Builds the date-range clause: statuses '1' and '3' are matched on SI_ENDTIME, and '8', '9'
    * and '0' on SI_UPDATE_TS, with both bounds inclusive. The dates come from the form's
    * calendars, which reset always recreates.
    */
   private static String buildSearchString(WebiHistoryForm historyForm,
         HttpServletRequest request, CrystalIdentity ident)
   {
      String beginDate = historyForm.getBeginCal().getQueryDate(request, ident);
      String endDate = historyForm.getEndCal().getQueryDate(request, ident);

      // Add filtering for actual run time. Consider both success and failure jobs
      String ONE = "'1', '3'";
      String TWO = "'8', '9', '0'";
      return (
            " AND " + "((" + "SI_SCHEDULE_STATUS IN (" + ONE + ") and "
                  + "SI_ENDTIME >= '" + beginDate + "' and "
                  + "SI_ENDTIME <= '" + endDate + "') " + "OR ("
                  + "SI_SCHEDULE_STATUS IN (" + TWO + ") and "
                  + "SI_UPDATE_TS >= '" + beginDate + "' and "
                  + "SI_UPDATE_TS <= '" + endDate + "')) ");
   }

   /**
    * Holds the caller's rights on the parent object, read once in the constructor. The two
    * reschedule rights are checked only when right 21 is held and stay false otherwise.
    */
   protected static class ScheduleRights
   {
      private boolean m_hasScheduleRight = false;
      private boolean m_hasRescheduleRight = false;
      private boolean m_hasOwnerRescheduleRight = false;

      public ScheduleRights(IInfoObject obj) throws SDKException
      {
         m_hasScheduleRight = obj.getSecurityInfo().checkRight(21);
         if (m_hasScheduleRight)
         {
            m_hasRescheduleRight = obj.getSecurityInfo().checkRight(75);
            m_hasOwnerRescheduleRight = obj.getSecurityInfo().checkRight(536870987);
         }
      }

      public boolean mayReschedule(IInfoObject iObj, int userId)
      {
         // user may reschedule if either:
         // * the person has the 'schedule object' right and owns the object and has the
         // 'reschedule owned' right
         // * the person has the 'schedule object' right and has the 'reschedule' right

         int ownerId = ((Integer)iObj.properties().getProperty("SI_OWNERID")
               .getValue()).intValue();

         // Example: with rights 21 and 536870987 but not 75, user 7 may reschedule an instance
         // owned by 7 but not one owned by 8. With right 75, ownership does not matter.
         return (m_hasScheduleRight)
               && ((userId == ownerId && m_hasOwnerRescheduleRight) || m_hasRescheduleRight);
      }
   }

}
