package com.dranetor.ePortfolio.plugin.crystalenterprise.program;

import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.identity;
import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.request;
import static com.dranetor.ePortfolio.plugin.crystalenterprise.report.ScheduleRulesTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleAction;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleForm;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.plugin.desktop.program.IBinaryProgram;
import com.dranetor.sdk.plugin.desktop.program.IProgramPluginBase;
import com.dranetor.sdk.server.Server;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.Test;

/**
 * Program scheduling behind the scheduling licence check (ProgramTest shows the refusal over
 * HTTP), in this JVM as ScheduleRulesTest runs the report's: the form filled as the page's first
 * request fills it, the settings stored as cmd=schedule stores them; "apply" runs the submit action itself.
 */
public class ProgramScheduleRulesTest {

    /** The program's form as the first request of its page fills it from the object (a package's component: its cached copy). */
    public static ProgramScheduleForm form(HttpServletRequest request, IInfoObject object) throws Exception {
        ProgramScheduleForm form = new ProgramScheduleForm();
        form.setObj(identity(request).getInfoStore().newInfoObjectCollection());
        IInfoObject obj = form.getObj().copy(object, 0);
        form.setComponentObject(((Boolean) obj.properties().getProperty("SI_COMPONENT").getValue()).booleanValue());
        form.setInstanceTitle(obj.getTitle());
        new ProgramScheduleAction() {
            {
                getRuntime(request, form, obj.getSchedulingInfo(), false);
                getInitialDestinations(form, obj.getSchedulingInfo(), identity(request));
                getServerGroups(form, identity(request).getInfoStore(), obj.getSchedulingInfo());
                getEvents(form, identity(request).getInfoStore(), obj.getSchedulingInfo());
                getParameters(form, obj);
            }
        };
        return form;
    }

    /** Stores the settings every schedule form holds in its (first) object, as cmd=schedule does; the object. */
    public static IInfoObject settings(HttpServletRequest request, BasicScheduleForm form) throws Exception {
        IInfoObject object = (IInfoObject) form.getObj().get(0);
        ISchedulingInfo info = object.getSchedulingInfo();
        new BasicScheduleAction() {
            {
                setRuntime(request, form, info);
                setFinalDestination(form, info, identity(request));
                setServerGroup(form, info);
                setEvents(form, info);
            }
        };
        return object;
    }

    /** Stores the form's settings in its program as cmd=schedule does before it schedules. */
    private static class Submit extends ProgramSubmitScheduleAction {
        void save(HttpServletRequest request, ProgramScheduleForm form) throws Exception {
            IInfoObject object = settings(request, form);
            setParameters(form, object);
            object.setTitle(form.getInstanceTitle());
        }
    }

    /** The submit action on a request (cmd=apply: back to the package page, else to the schedule page). */
    public static ActionForward submit(HttpServletRequest request, ProgramScheduleForm form) throws Exception {
        ActionMapping mapping = new ActionMapping();
        mapping.addForwardConfig(new ActionForward("display", "/InfoView/CrystalEnterprise_Program/schedule.do", false));
        return new ProgramSubmitScheduleAction() {
            ActionForward submit() throws Exception {
                return autoWrapExceptionPerform(mapping, form, request, null);
            }
        }.submit();
    }

    private static IInfoObject object(HttpServletRequest request, int id) throws Exception {
        return TraversalLogic.getInstance().getInfoObject(identity(request).getInfoStore(), id, "*");
    }

    /** A program of each type (binary, Java, script) shows its arguments and runs with those chosen. */
    @Test
    public void aProgramIsScheduledWithTheChosenArguments() throws Exception {
        HttpServletRequest request = request(session("Administrator", "Admin123"));
        String[] args = {"10010", "--all /data/stock", "10020", "com.example.Invoices 2026", "10030", "cleanup.sh --days 30"};
        for (int i = 0; i < args.length; i += 2) {
            ProgramScheduleForm form = form(request, object(request, Integer.parseInt(args[i])));
            assertEquals(args[i + 1], form.getArgs());
            form.setArgs(args[i + 1] + " --test");
            form.setInstanceTitle("Test run " + args[i]);
            form.setRuntimeType(2);
            form.setDays(7);
            form.setStartDateHidden("2027.04.01");
            form.setEndDateHidden("2027.12.31");
            new Submit().save(request, form);
            identity(request).getInfoStore().schedule(form.getObj());
            List<PropertyBag> instances = Server.get().query("SELECT * FROM CI_INFOOBJECTS WHERE SI_INSTANCE=1 AND SI_PARENTID="
                    + args[i] + " AND SI_NAME='Test run " + args[i] + "'");
            assertEquals(1, instances.size());
            PropertyBag instance = instances.get(0);
            assertEquals(args[i + 1] + " --test", instance.getPropertyBag("SI_PROCESSINFO").getString("SI_ARGS"));
            assertEquals("9 true 7", instance.getInt("SI_SCHEDULE_STATUS") + " " + instance.getBoolean("SI_RECURRING") + " "
                    + instance.getPropertyBag("SI_SCHEDULEINFO").getInt("SI_SCHEDULE_INTERVAL_NDAYS"));
        }
    }

    /** "apply" gives the package's cached component the arguments and goes back to the package, if that page is local. */
    @Test
    public void applyGivesTheComponentItsArgumentsAndReturnsOnlyToALocalPage() throws Exception {
        Map<String, Object> session = session("Administrator", "Admin123");
        HttpServletRequest request = request(session, "cmd", "apply");
        session.put("componentlist10100", identity(request).getInfoStore().query("SELECT * FROM CI_INFOOBJECTS WHERE SI_PARENTID=10100 AND SI_INSTANCE=0"));
        String pack = "/InfoView/CrystalEnterprise_ObjectPackage/submitSchedule.do?cmd=setcomponent&compId=10111&objId=10100";
        String display = "/InfoView/CrystalEnterprise_Program/schedule.do";
        String[] backs = {pack, pack, "javascript:alert(1)", display, "//elsewhere/InfoView", display};
        for (int i = 0; i < backs.length; i += 2) {
            IInfoObject component = (IInfoObject) ((List<?>) session.get("componentlist10100")).stream()
                    .filter(o -> ((IInfoObject) o).getID() == 10111).findFirst().get();
            ProgramScheduleForm form = form(request, component);
            assertTrue(form.isComponentObject());
            form.setArgs("--month --final" + i);
            form.setBackURL(backs[i]);
            ActionForward forward = submit(request, form);
            assertEquals(backs[i + 1], forward.getPath());
            assertTrue(forward.getRedirect());
            assertEquals("--month --final" + i, ((IBinaryProgram) ((IProgramPluginBase) component).getProgramInterface()).getArgs());
        }
    }
}
