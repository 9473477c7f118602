/*
 * Tests that the action-list tags of the tag library offer an object only the actions its plugin
 * helper grants the signed-on user. page() builds a real JSP page context for a fresh session of
 * the user, using ScheduleRulesTest's proxies; tag() then loads the object through that session's
 * identity and runs the tag on it. page() must come first, because tag() reads the identity from
 * the page's session scope. names() reduces the stored ActionBean list to its names, and the
 * assertions compare those names in order.
 */
package com.dranetor.ePortfolio;

import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.CONTEXT;
import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.proxy;
import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.request;
import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.session;
import static org.junit.Assert.assertEquals;

import com.dranetor.ePortfolio.appconfig.ActionBean;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.taglib.GetActionsTag;
import com.dranetor.ePortfolio.taglib.GetInboxActionsTag;
import com.dranetor.sdk.ceTaglib.plugin.PluginConfigurationWrapper;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.webapp.framework.AppMgrFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.jasper.runtime.JspFactoryImpl;
import org.junit.Test;

/** The action lists of the tag library, and the plugin helpers' rules they rest on. */
public class ActionListTest {

    @Test
    public void actionTagsListTheActionsThePluginHelperGrantsOnTheObject() throws Exception {
        PageContext page = page("Administrator", "Admin123");
        List<ActionBean> actions = tag(new GetActionsTag(), page, 4010);
        // schedule: the administrator holds its right, but the server holds no scheduling licence
        assertEquals(Arrays.asList("history", "viewlast"), names(actions));
        // The viewlast action is listed for program 4010 but targets object 4011, the one it
        // opens.
        assertEquals(4011, actions.get(1).getTargetID());
        // assertEquals(4011, Object) boxes 4011 to an Integer, so this holds only if the helper
        // stores objId as an Integer; the string "4011" would fail.
        assertEquals(4011, actions.get(1).getParams().get("objId"));
        assertEquals("/InfoView/CrystalEnterprise_Program/viewlast.do", actions.get(1).getPath());
        // the text output of the program's last run may be viewed from an inbox
        assertEquals(Arrays.asList("inbox-view"), names(tag(new GetInboxActionsTag(), page, 4011)));
    }

    @Test
    public void anActionWhoseRightTheUserLacksIsNotOffered() throws Exception {
        // The same object 4020 offers modify to the administrator but not to Guest, who signs on
        // with an empty password and holds only the view right.
        assertEquals(Arrays.asList("view", "modify"), names(tag(new GetActionsTag(), page("Administrator", "Admin123"), 4020)));
        assertEquals(Arrays.asList("view"), names(tag(new GetActionsTag(), page("Guest", ""), 4020)));
    }

    /** The actions the tag stores for the object, through the object's plugin configuration. */
    private static List<ActionBean> tag(TagSupport tag, PageContext page, int objId) throws Exception {
        // "CE_Session" is where the session made by page() holds the user's identity; a page built
        // any other way gives null here and a NullPointerException below.
        CrystalIdentity ident = (CrystalIdentity) page.getAttribute("CE_Session", PageContext.SESSION_SCOPE);
        // get(0) throws if no object has this id, so the ids in the tests must exist in the seeded
        // store.
        IInfoObject object = (IInfoObject) ident.getInfoStore().query("SELECT * FROM CI_INFOOBJECTS WHERE SI_ID=" + objId).get(0);
        // The tag finds its object and configuration through this attribute, whose name is the one
        // passed to setConfig below.
        page.setAttribute("item", new PluginConfigurationWrapper(
                AppMgrFactory.getApplicationMgr().getApplication("ePortfolio").getPluginConfiguration(object.getProgID()), object));
        tag.setPageContext(page);
        // setConfig and setVar are called by reflection because TagSupport does not declare them,
        // so one helper can drive both tag classes that have them.
        tag.getClass().getMethod("setConfig", String.class).invoke(tag, "item");
        tag.getClass().getMethod("setVar", String.class).invoke(tag, "actions");
        // The tag stores its list during doStartTag; the assertion also checks that it lets its
        // body run.
        assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
        return (List<ActionBean>) page.getAttribute("actions");
    }

    /** A JSP page of a session of the user (ScheduleRulesTest's request, session and context). */
    private static PageContext page(String user, String password) throws Exception {
        // The servlet's config is proxied too, so that getServletContext reaches the shared
        // CONTEXT the application manager runs in.
        Servlet servlet = proxy(Servlet.class, new HashMap<>(), null, proxy(ServletConfig.class, new HashMap<>(), null, CONTEXT));
        // needsSession is true, so the page's session scope is the session of the request, where
        // CE_Session lives; the buffer size is 0 and there is no error page.
        return new JspFactoryImpl().getPageContext(servlet, request(session(user, password)),
                proxy(HttpServletResponse.class, new HashMap<>(), null, null), null, true, 0, true);
    }

    private static List<String> names(List<ActionBean> actions) {
        List<String> names = new ArrayList<>();
        for (ActionBean action : actions)
            names.add(action.getName());
        return names;
    }
}
