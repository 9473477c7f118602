/*
 * Streams an object's stored thumbnail image to the browser, or redirects to the theme's default
 * thumbnail image when it cannot. The object id and file position come from the objId and filesId
 * request parameters, and the object is fetched with only its thumbnail flag and file list. When
 * the flag is true, the selected file is downloaded into memory and written as image/jpeg. When
 * the flag is false or missing, or any exception occurs, the response redirects to the schema's
 * img.thumbnail URL.
 */
package com.dranetor.ePortfolio.framework.listing;

import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.AutoWrapExceptionAction;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IFile;
import com.dranetor.sdk.occa.infostore.IFiles;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IRemoteFile;
import com.dranetor.sdk.properties.IProperty;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ThumbnailAction extends AutoWrapExceptionAction {
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, SDKException {        

        try {
            String id = request.getParameter("objId");
            String fid = request.getParameter("filesId");
            // A missing or non-numeric parameter throws NumberFormatException, which ends in the
            // default-image redirect.
            int objId = Integer.parseInt(id);
            int filesId = Integer.parseInt(fid);
            
			CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
			ITraversalLogic tl = TraversalLogic.getInstance();               
            IInfoObject obj = tl.getInfoObject(ident.getInfoStore(),objId, "SI_TURNONTHUMBNAIL, SI_FILES");

            IProperty thumProp = obj.properties().getProperty(CePropertyID.SI_TURNONTHUMBNAIL);
            if (thumProp != null && ((Boolean) thumProp.getValue()).booleanValue ()) {
                IFiles files = obj.getFiles();
                // filesId is a zero-based position in the file list; a position outside it throws
                // and falls back to the default image.
                IRemoteFile rf = (IRemoteFile)((List)files).get(filesId);
                int size = (int)((IFile)rf).getSize();
                // The buffer is one byte longer than the file size, and only size bytes are
                // written to the response.
                byte[] buf = new byte[size+1];

                rf.download(buf);
                ((IFile)rf).commit();

                response.setContentType("image/jpeg");
                OutputStream ostream = response.getOutputStream();
                ostream.write(buf, 0, size);
                
            } else {

				SchemaBean schema = (SchemaBean)request.getSession().getAttribute("schema");
				if (schema == null) {
					schema = new SchemaBean();
					schema.setPrefsFromCookie(request);
				}
			
                // The schema comes from the session, or is built from cookies when absent, so the
                // image path follows the user's theme.
                response.sendRedirect(response.encodeRedirectURL(WebUtils.getContextPath(request) + schema.getUrl(getServlet().getServletContext(), "img.thumbnail")));
            }
		} catch (Exception e) {

			SchemaBean schema = (SchemaBean)request.getSession().getAttribute("schema");
			if (schema == null) {
				schema = new SchemaBean();
				schema.setPrefsFromCookie(request);
			}
		
            response.sendRedirect(response.encodeRedirectURL(WebUtils.getContextPath(request) + schema.getUrl(getServlet().getServletContext(), "img.thumbnail")));
        }    
        
       // Returning null tells Struts the response has already been produced here.
       return null;
    }
}
