/*
 * Serves a folder listing page in one of two modes, chosen by whether the form carries search
 * text. With search text it runs a paged folder query through the traversal logic and keeps the
 * paging state as a base64-serialized index on both the form and the session, so a later request
 * can move to another page or index block. The objects found, with titles translated to the
 * request locale, go into the request attribute named by the mapping parameter. Without search
 * text it only decides whether the create and delete category buttons are enabled for the current
 * folder. Both modes include the forward named by the mapping parameter and return null, so Struts
 * does no forwarding of its own.
 */
package com.dranetor.ePortfolio.framework.listing;

import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Index;
import com.dranetor.client.logic.LanguageUtils;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.client.logic.util.conversion.LogicUtils;
import com.dranetor.client.logic.util.holder.IntHolder;
import com.dranetor.ePortfolio.framework.common.AutoWrapExceptionAction;
import com.dranetor.ePortfolio.framework.common.CEClientConstants;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.PreferenceConstants;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FolderListAction extends AutoWrapExceptionAction
{
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping,
                                                     ActionForm form, 
                                                     HttpServletRequest request, 
                                                     HttpServletResponse response)
        throws     IOException, ServletException, SDKException
    {
        // The mapping must be configured with a ReportListForm; any other form type fails this
        // cast.
        final ReportListForm ff = (ReportListForm) form;
        SchemaBean schema = (SchemaBean)request.getSession().getAttribute("schema");
        // Without a schema in the session, preferences are read from cookies into a fresh
        // SchemaBean that is not stored back, so each such request rebuilds it.
        if (schema == null) { schema = new SchemaBean(); schema.setPrefsFromCookie(request); }
        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
        String objIdStr = request.getParameter("objId");
        // With no objId parameter the user's home folder is used; for example, home folder 123
        // gives objIdStr "123".
        if (objIdStr == null) objIdStr = ident.getHomeFolderId() + "";
        
        ITraversalLogic logic = TraversalLogic.getInstance();

        request.setAttribute("language", getLocale(request));
        String searchText = ff.getSearchText();
        if (searchText != null && searchText.length() > 0)
        {
            // The query is limited to folders and favorites folders before any name filter is
            // added.
            String whereClause = "(SI_PROGID='CrystalEnterprise.Folder' OR SI_PROGID='CrystalEnterprise.FavoritesFolder')";

            String searchParam = ff.getSearchParam();
            if (searchText != null && searchText.length() > 0)
            {
                // The result of the wildcard wrapping then has each single quote doubled so it
                // stays inside the quoted LIKE literal; for example, O'Brien becomes O''Brien.
                searchText = LogicUtils.WrapWildCardCharsFromString(searchText).replace("'", "''");
                if ("category".equals(searchParam) || "all".equals(searchParam))
                {
                    // Both category and all match names containing the text: abc gives SI_NAME
                    // LIKE '%abc%'. A null or empty searchParam adds no name filter, so the query
                    // keeps only the folder-type condition.
                    whereClause += " AND SI_NAME LIKE " + "'%" + searchText + "%'";
                }
                else if (searchParam != null && searchParam.length() > 0)
                {
                    // unsupported search parameter: forward without results
                    request.setAttribute(mapping.getParameter(), null);
                    // Setting the attribute to null lets the included page render an empty list,
                    // and the early return skips the query and leaves the paging state unchanged.
                    RequestDispatcher rd = request.getRequestDispatcher(
                        mapping.findForward(mapping.getParameter()).getPath());
                    rd.include(request, response);
                    return null;
                }
            }
            else
            {
                whereClause += " AND SI_PARENTID=" + Integer.parseInt(objIdStr);
            }
            
            String props = "SI_ID, SI_NAME, SI_PROGID, SI_PARENTID, SI_PATH, SI_LOC_NAMES, SI_LOC_ORIGINAL_LOCALE";
            IInfoObjects objects = null;
            Index index = null;
            
            String indexStr = ff.getFolderIndexString();
            // Only the index last issued in this session for a folder search is reused.
            if (indexStr != null && !indexStr.equals(request.getSession().getAttribute("folderListIndex")))
                indexStr = null;
            // newPageNum is filled by the index with the page it actually returned, and that value
            // becomes the form's page number below.
            IntHolder newPageNum = new IntHolder(0);
            if (indexStr != null && indexStr.length() > 0)
            {
                // Restore last state
                int pageNum = ff.getFolderPageNum();
                int indexNum = ff.getFolderIndexNum();
                // The index is rebuilt from the form's base64 string, and the form's index number
                // is compared with the restored index's number to decide whether to step to a
                // neighbouring block.
                index = Index.parseSerialized(EncodeUtils.base64Decode(indexStr));
                
                // A step is taken only when the index reports a neighbour in that direction,
                // otherwise the current block is reused; after a step pageNum is reset to 0 so the
                // new block is read from its first key rather than by page.
                if( indexNum > index.getIndexNum() && index.getHasNext() ){
                    index = index.getNext(ident.getInfoStore());
                    pageNum = 0;
                }else if( indexNum < index.getIndexNum() && index.getHasPrev() )
                {
                    index = index.getPrev(ident.getInfoStore());
                    pageNum = 0;
                }
                // A positive page number reads that page of the current block; zero reads from key
                // 0.
                if (pageNum > 0)
                    objects = index.getObjectsByPage(ident.getInfoStore(), pageNum, newPageNum);
                else
                    objects = index.getObjectsByKey(ident.getInfoStore(), 0, newPageNum);
            }
            else
            {
                // First search: results are ordered by SI_NAME. Page size comes from the rpp
                // preference (10 when the user has none), and Integer.parseInt throws if it is not
                // numeric.
                Query qry = new Query(props, "CI_INFOOBJECTS", whereClause, "SI_NAME");
                int rpp = Integer.parseInt(schema.getPref(PreferenceConstants.REPORTS_PER_PAGE, PreferenceConstants.REPORTS_PER_PAGE_DEFAULT));
                index = logic.getQueryIndex(ident.getInfoStore(), qry, rpp, ident.getPagesPerIndex());
                objects = index.getObjectsByKey(ident.getInfoStore(), 0, newPageNum);
                // A fresh search starts at index block 1; the page number set here is replaced by
                // newPageNum just below.
                ff.setFolderPageNum(1);
                ff.setFolderIndexNum(1);
            }
            // Save index state
            ff.setFolderPageNum(newPageNum.get());
            ff.setFolderIndexString(EncodeUtils.base64Encode(index.getSerialized()));
            // The session copy is what the earlier check compares against, so only the most
            // recently issued index string is accepted on a later request.
            request.getSession().setAttribute("folderListIndex", ff.getFolderIndexString());
            
            // Paging controls are exposed only when there is more than one page or a neighbouring
            // block; a single-page result leaves folderIndex unset.
            if (index.getPages().size() > 1 || index.getHasNext() || index.getHasPrev())
            {
                request.setAttribute("folderIndex", index);
            }
            objects = LanguageUtils.translateTitles(objects, getLocale(request));
            
            request.setAttribute(mapping.getParameter(), objects);
        }
        else
        {
            // Enable the Delete button only if categories are on and the current
            // folder is neither My Docs nor folder 45, and its parent is not folder 47
            
            boolean mayDelete = false;
            if (ident.isCategoriesOn() && !objIdStr.equals(Integer.toString(ident.getHomeFolderId())) && !objIdStr.equals(Integer.toString(CEClientConstants.ID_CORPORATE_CATEGORIES)))                
            {
                // Only SI_PARENTID is fetched to test the parent, and objIdStr must parse as an
                // integer here or parseInt throws.
                IInfoObject obj = logic.getInfoObject(ident.getInfoStore(), Integer.parseInt(objIdStr), "SI_PARENTID");
                if (obj.getParentID() != 47)
                {
                    mayDelete = true;
                }
            }
            ff.setMayDeleteCat(mayDelete);                  
            
            // Enable the create button if the folder is not a My Doc
            boolean mayCreate = false;
            // Unlike delete, create is still allowed in the corporate categories folder; only the
            // home folder is excluded.
            if (ident.isCategoriesOn() && !objIdStr.equals(Integer.toString(ident.getHomeFolderId())))
            {
                mayCreate = true;
            }
            ff.setMayCreateCat(mayCreate);
        }
        
        final RequestDispatcher rd = request.getRequestDispatcher(
                mapping.findForward(mapping.getParameter()).getPath());
        rd.include(request, response);
        return null;
    }
}
