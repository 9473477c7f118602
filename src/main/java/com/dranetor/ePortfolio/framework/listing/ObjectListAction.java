/*
 * Prepares request attributes for the object list page and forwards to the default mapping. It
 * decides whether the listing is a content search and whether the object type filter is shown. It
 * loads the resource bundle for the user's locale and passes it to applyRights, which builds a
 * JavaScript applyRights function from the user's rights.
 */
package com.dranetor.ePortfolio.framework.listing;

import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ObjectListAction extends IdentityAwareAction
{   
    private static final String RESOURCE_BUNDLE = "com.dranetor.ePortfolio.ApplicationResources";
    
    protected ActionForward autoWrapExceptionPerform(   ActionMapping mapping, ActionForm form, 
                                                        HttpServletRequest request, HttpServletResponse response)
    throws     IOException, ServletException, SDKException
    {
        final CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
        ResourceBundle bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, UserSettings.getLocale(request, ident));
		
		// A content search needs both a search application object on the identity and
		// isContentSearch exactly "true"; any other value, including "TRUE", gives false.
		boolean isContentSearch = null != ident.getSearchAppObj() && "true".equals(request.getParameter("isContentSearch"));
        request.setAttribute("isContentSearch", new Boolean(isContentSearch));
		// The type filter is hidden during a content search even when the identity has it switched
		// on.
		request.setAttribute("showObjectTypeFilter", new Boolean(ident.isObjectTypeFilterShown() && !isContentSearch));
		
	    request.setAttribute("applyRights", applyRights( ident, bundle ));
        return mapping.findForward("default" );   
          
    }
    /**
     * The script is built as text: each right that is not allowed adds one line disabling a
     * toolbar or menu item, so with every right allowed the function body is empty.
     */
    protected String applyRights( CrystalIdentity ident, ResourceBundle bundle )  throws SDKException {
        String scriptStr="function applyRights()\n";
        scriptStr += "{\n";
        if( !ident.getRights().isOrganizeAllowed() ){            
            scriptStr += "toolbarItems[toolbarIdMap['btnOrganize']].setDisabled (true);\n";
        }
        if( !ident.getRights().isFavoritesAllowed() ){            
            scriptStr += "menuOrganize.getItem(menuOrganizeIdMap['organizeAddToFavorites']).setDisabled (true);\n";
        }
        
        // The filter right is checked only when the filter is shown; otherwise no filter lines are
        // added whatever that right is.
        if( ident.isObjectTypeFilterShown()) {    
            if( !ident.getRights().isObjectTypeFilterAllowed() ){            
                scriptStr += "toolbarItems[toolbarIdMap['txtFilter']].setDisabled (true);\n";
                scriptStr += "toolbarItems[toolbarIdMap['btnFiltersList']].setDisabled (true);\n";
            }
        } 
       
        scriptStr += "}\n";       
        return scriptStr;
    }
}
