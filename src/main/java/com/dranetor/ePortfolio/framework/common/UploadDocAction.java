package com.dranetor.ePortfolio.framework.common;

import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.IAdministrationLogic;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UploadDocAction extends IdentityAwareAction {

    
    protected ActionForward autoWrapExceptionPerform(ActionMapping actionMapping, ActionForm actionForm,
                                            HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException, SDKException
    {
        // set session variables
        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
        UploadDocForm uploadForm  = (UploadDocForm) actionForm;
        // what kind of form did we just have?
        String cmd = uploadForm.getCmd();

        // A non-empty progID posted in the form wins over the request parameter. An empty one is
        // overwritten even when the parameter is absent (null).
        String tempParam = request.getParameter("progid");
        // if the progid was not posted in the form, take it from the request parameter:
        if(null == uploadForm.getProgID() || "".equals(uploadForm.getProgID())){
            uploadForm.setProgID(tempParam);
        }
        // reset the hidden form request attribute so that it is set to the parameter that was just sent:
        request.setAttribute("progID",uploadForm.getProgID());

        // if the ext was not posted in the form, take it from the request parameter:
        tempParam = request.getParameter("ext");
        if(null == uploadForm.getExtension() || "".equals(uploadForm.getExtension())){
            uploadForm.setExtension(tempParam);
        }
        
        // reset tree controls
        if(null == cmd){ // only reset the category tree state when the form first loads
            // Only a null cmd clears the category tree state. An empty cmd still shows the form
            // but keeps that state.
            request.getSession().removeAttribute("uploadCategoryTreeState");
        }

        if(null == cmd || "".equals(cmd)){
            // first time view of this form.  Display it:
            resetTreeCtrl(request); // reset the tree so it is built from scratch.

            // get the current folder
            findInitialFolder(request, ident, uploadForm);
            // The view is written by include, and null is returned so Struts does not forward a
            // second time.
            request.getRequestDispatcher(actionMapping.findForward("default").getPath()).include(request, response);
            return null;
        }else{
            // probably got here from a save
            if("save".equals(cmd)){
                // should be either save, go to category, or cancel.
                // if file size is 0, then report an error
                if(uploadForm.getFilename().getFileSize() == 0){
                    // set the upload error, and then show the form again
                    ResourceBundle rb = ResourceBundle.getBundle(
                        "com.dranetor.ePortfolio.ApplicationResources",
                        UserSettings.getLocale(request));
                    String upError = rb.getString("upload.error.filesize.zero");
                    request.setAttribute("uploadError", upError);
                    resetCategories(uploadForm); // reset the uploadform categories.
                    // Unlike the first view, this returns a forward and leaves the tree controls
                    // as they are, so the user's tree stays on redisplay.
                    return actionMapping.findForward("default");

                }
                try{
                    // Only SDKException is caught; its message is rendered in the request locale
                    // and shown on the form.
                    doSave(cmd, uploadForm, ident);
                }catch(SDKException sdke){
                    request.setAttribute("uploadError", sdke.getMessage(getLocale(request)));
                    resetCategories(uploadForm); // per above.
                    return actionMapping.findForward("default");
                }
            }
            // close this window and refresh the opener, also after a cancel.
            resetTreeCtrl(request);
            // getFolderId is an int, so only digits (and a sign) enter the script.
            String jsCmd = "selectNavNodeAndDisplay(true, " + uploadForm.getFolderId() + ");";
            WebUtils.redirectToClientScript(jsCmd, request, response);
            return null;
        }
    }

    /**
     * Find the initial folder id. If the proper id was not set on the form, use the original folderid; reset the 
     * form's folder id.
     * 
     * @param request
     * @param ident
     */
    protected void findInitialFolder(HttpServletRequest request, CrystalIdentity ident, UploadDocForm uploadForm)
        throws SDKException
    {
        int folderId;
        String strFolderId = request.getParameter("folderId");
        // A "-1" or empty folderId parameter falls back to the form's value. A non-numeric one
        // makes parseInt throw NumberFormatException.
        if(null != strFolderId && !"".equals(strFolderId) && -1 != Integer.parseInt(strFolderId) ){
            folderId = Integer.parseInt(strFolderId);
        }else{
            folderId = uploadForm.getFolderId();
        }
        // use favFolder if it is allowed and no folder was given.
        if ((ident.getRights()).isFavoritesAllowed() && 0 == folderId)
        {
            folderId = ident.getFavFolderId();
        }

        // Zero is never written back. For example, parameter "0" with favourites not allowed
        // leaves the form's own folder id unchanged.
        if(0 != folderId)
        {
            uploadForm.setFolderId(folderId);
        }
    }

    /**
     * Do the save.
     * @param cmd
     */
    protected void doSave(String cmd, UploadDocForm uploadForm,  CrystalIdentity ident) throws SDKException
    {
        int folderId = uploadForm.getFolderId();
        if (0 == folderId) {
            folderId = ident.getFavFolderId();
        } 

        String title = uploadForm.getDocName();
        if (title.length() == 0)
        {
            // An empty title is replaced by the uploaded file's name without its extension.
            title = WebUtils.removeFileExtension(uploadForm.getFilename().getFileName());  // strip the file extension
        }
        
        // Cuts to at most 255 UTF-16 chars, e.g. a 300-char name keeps its first 255.
        if (title.length() > 255) {
            title = title.substring(0, 255); // Truncate title to 255 characters
        }
        IAdministrationLogic admin = AdministrationLogic.getInstance();
        // Only this exact progID uses uploadReport, which also takes the retain-data flag. Any
        // other progID goes to uploadDoc along with that progID.
        if ("CrystalEnterprise.Report".equals(uploadForm.getProgID())) {
          admin.uploadReport(ident.getInfoStore(), title, uploadForm.getDescription(), uploadForm.getFilename().getFilePath(),
              uploadForm.getFilename().getFileName(), uploadForm.getKeywords(), folderId, (ident.getRights()).isAssignCategoriesAllowed(),
              uploadForm.getCorpCategories(), uploadForm.getPersonalCategories(), uploadForm.isRetainData());
        } else {
          admin.uploadDoc(ident.getInfoStore(), uploadForm.getProgID(), title, uploadForm.getDescription(), uploadForm.getFilename()
              .getFilePath(), uploadForm.getFilename().getFileName(), uploadForm.getKeywords(), folderId, (ident.getRights())
              .isAssignCategoriesAllowed(), uploadForm.getCorpCategories(), uploadForm.getPersonalCategories());
        }
    }

    /***
     * Reset the categories on the form.
     */
    void resetCategories(UploadDocForm uploadForm){
        // Empty strings, not null, so the redisplayed form holds no category selection.
        uploadForm.setPersonalCategories("");
        uploadForm.setCorpCategories("");
    }
    /**
     * Set the folder tree control and the categories tree control back to null.
     */
    void resetTreeCtrl(HttpServletRequest request){
        // Setting a null value removes the attribute, so both trees are rebuilt on the next view.
        request.getSession().setAttribute("selectFolderTreeSrc", null);
        request.getSession().setAttribute("selectCategoriesTreeSrc", null);
    }


}
