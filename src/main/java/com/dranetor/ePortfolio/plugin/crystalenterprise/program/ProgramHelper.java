/*
 * Decides, for each desktop action on an info object, whether the action is offered and which
 * object ID it acts on. "viewlast" needs a last successful instance and then targets that
 * instance, "inbox-view" needs the object's first file to have a ".txt" extension, and any other
 * action is left to the superclass.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.program;

import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IFile;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.properties.IProperty;

import java.util.List;

public class ProgramHelper extends AbstractPluginHelper implements IDesktopPluginHelper {
    /**
     * Resource name for viewing last instance of a schedulable object.
     */
    private static final String VIEWLAST = "viewlast";

    /**
     * Resource name for viewing a txt file in inbox.
     */
    private static final String INBOXVIEW = "inbox-view";

    /**
     * Overrides AbstractPluginHelper.specialCheck.
     * 
     * @return true if function is supported
     */
    protected boolean specialCheck(IAction action, IEnterpriseSession session, IInfoStore iStore, IInfoObject object) {
        if (VIEWLAST.equals(action.getName())) {
            // Enabled only when the last-successful-instance property is present at all.
            return object.properties().getProperty(CePropertyID.SI_LAST_SUCCESSFUL_INSTANCE_ID) != null;
        } else if (INBOXVIEW.equals(action.getName())) {
            IFile file = null;
            try {
                // Only the first file is checked; if reading the files fails, the action is
                // disabled.
                file = (IFile) ((List) object.getFiles()).get(0);
            } catch (SDKException e) {
                return false;
            }
            String filename = file.getName();
            // The last dot is used, so "out.log.TXT" yields ".TXT", which passes; a name with no
            // dot, such as "README", gives -1 and is rejected.
            int index = filename.lastIndexOf('.');
            if (index == -1) {
                return false;
            }
            // Enable on "*.txt" files
            String extension = filename.substring(index);
            return extension.equalsIgnoreCase(".txt");
        } else {
            return super.specialCheck(action, session, iStore, object);
        }
    }

    /**
     * Targets the last successful instance for the "viewlast" action.
     */
    protected int getTargetID(IAction action, IEnterpriseSession session, IInfoObject object) {
        // Unlike specialCheck, the action name is matched here without regard to case.
        if (VIEWLAST.equalsIgnoreCase(action.getName())) {
            IProperty prop = object.properties().getProperty(CePropertyID.SI_LAST_SUCCESSFUL_INSTANCE_ID);
            if (prop != null) {
                return ((Integer) prop.getValue()).intValue();
            }
        }
        // Reached when the action is not "viewlast" or the instance property is absent.
        return super.getTargetID(action, session, object);
    }

}
