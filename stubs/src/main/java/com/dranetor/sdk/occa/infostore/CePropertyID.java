// Stand-in (stubs/) for the SDK's property ids that the code names; ids come from the registry.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.properties.internal.PropertyIDs;

public class CePropertyID {
    public static final Integer SI_ALERT0 = PropertyIDs.id("SI_ALERT0");
    public static final Integer SI_ALERTS = PropertyIDs.id("SI_ALERTS");
    public static final Integer SI_ALERT_MESSAGE = PropertyIDs.id("SI_ALERT_MESSAGE");
    public static final Integer SI_ALERT_NAME = PropertyIDs.id("SI_ALERT_NAME");
    public static final Integer SI_ALIAS_TARGETID = PropertyIDs.id("SI_ALIAS_TARGETID");
    public static final Integer SI_ALIAS_TARGETPROGID = PropertyIDs.id("SI_ALIAS_TARGETPROGID");
    public static final Integer SI_CAN_USE_METADATA = PropertyIDs.id("SI_CAN_USE_METADATA");
    public static final Integer SI_CHANGEPASSWORD = PropertyIDs.id("SI_CHANGEPASSWORD");
    public static final Integer SI_CHILDREN = PropertyIDs.id("SI_CHILDREN");
    public static final Integer SI_COMPONENT = PropertyIDs.id("SI_COMPONENT");
    public static final Integer SI_CONTENT_LOCALE = PropertyIDs.id("SI_CONTENT_LOCALE");
    public static final Integer SI_CREATION_TIME = PropertyIDs.id("SI_CREATION_TIME");
    public static final Integer SI_DEST_SCHEDULEOPTIONS = PropertyIDs.id("SI_DEST_SCHEDULEOPTIONS");
    public static final Integer SI_EMAIL_ADDRESS = PropertyIDs.id("SI_EMAIL_ADDRESS");
    public static final Integer SI_ENABLE_BCAP = PropertyIDs.id("SI_ENABLE_BCAP");
    public static final Integer SI_ENABLE_DASHBOARD_MANAGER = PropertyIDs.id("SI_ENABLE_DASHBOARD_MANAGER");
    public static final Integer SI_ENABLE_MYINFOVIEW_DASHBOARD = PropertyIDs.id("SI_ENABLE_MYINFOVIEW_DASHBOARD");
    public static final Integer SI_ENDTIME = PropertyIDs.id("SI_ENDTIME");
    public static final Integer SI_FAIL_ON_A_COMPONENT = PropertyIDs.id("SI_FAIL_ON_A_COMPONENT");
    public static final Integer SI_HASSAVEDDATA = PropertyIDs.id("SI_HASSAVEDDATA");
    public static final Integer SI_HIT_DESCRIPTION_DECORATED = PropertyIDs.id("SI_HIT_DESCRIPTION_DECORATED");
    public static final Integer SI_HIT_DOCCOUNT = PropertyIDs.id("SI_HIT_DOCCOUNT");
    public static final Integer SI_HIT_FILTERS = PropertyIDs.id("SI_HIT_FILTERS");
    public static final Integer SI_HIT_GROUP_NAME = PropertyIDs.id("SI_HIT_GROUP_NAME");
    public static final Integer SI_HIT_GROUP_PATH = PropertyIDs.id("SI_HIT_GROUP_PATH");
    public static final Integer SI_HIT_INSTANCES = PropertyIDs.id("SI_HIT_INSTANCES");
    public static final Integer SI_HIT_LINKS = PropertyIDs.id("SI_HIT_LINKS");
    public static final Integer SI_HIT_OBJECT = PropertyIDs.id("SI_HIT_OBJECT");
    public static final Integer SI_HIT_OBJECTS = PropertyIDs.id("SI_HIT_OBJECTS");
    public static final Integer SI_HIT_PAGE = PropertyIDs.id("SI_HIT_PAGE");
    public static final Integer SI_HIT_PROMPTS = PropertyIDs.id("SI_HIT_PROMPTS");
    public static final Integer SI_HIT_RID = PropertyIDs.id("SI_HIT_RID");
    public static final Integer SI_HIT_SCORE = PropertyIDs.id("SI_HIT_SCORE");
    public static final Integer SI_HIT_TERM = PropertyIDs.id("SI_HIT_TERM");
    public static final Integer SI_HIT_TITLE_DECORATED = PropertyIDs.id("SI_HIT_TITLE_DECORATED");
    public static final Integer SI_HIT_TYPE = PropertyIDs.id("SI_HIT_TYPE");
    public static final Integer SI_HIT_VALUES = PropertyIDs.id("SI_HIT_VALUES");
    public static final Integer SI_ID = PropertyIDs.id("SI_ID");
    public static final Integer SI_KIND = PropertyIDs.id("SI_KIND");
    public static final Integer SI_LAST_RUN_TIME = PropertyIDs.id("SI_LAST_RUN_TIME");
    public static final Integer SI_LAST_SUCCESSFUL_INSTANCE_ID = PropertyIDs.id("SI_LAST_SUCCESSFUL_INSTANCE_ID");
    public static final Integer SI_MACHINE_USED = PropertyIDs.id("SI_MACHINE_USED");
    public static final Integer SI_NAME = PropertyIDs.id("SI_NAME");
    public static final Integer SI_NEXTRUNTIME = PropertyIDs.id("SI_NEXTRUNTIME");
    public static final Integer SI_NUM_ALERTS = PropertyIDs.id("SI_NUM_ALERTS");
    public static final Integer SI_OWNER = PropertyIDs.id("SI_OWNER");
    public static final Integer SI_PREMIUM_KEYCODE_PRESENT = PropertyIDs.id("SI_PREMIUM_KEYCODE_PRESENT");
    public static final Integer SI_PROGID = PropertyIDs.id("SI_PROGID");
    public static final Integer SI_PRO_KEYCODE_PRESENT = PropertyIDs.id("SI_PRO_KEYCODE_PRESENT");
    public static final Integer SI_RAS_KEYCODE_PRESENT = PropertyIDs.id("SI_RAS_KEYCODE_PRESENT");
    public static final Integer SI_RECURRING = PropertyIDs.id("SI_RECURRING");
    public static final Integer SI_SCHEDULE_STATUS = PropertyIDs.id("SI_SCHEDULE_STATUS");
    public static final Integer SI_SHORTNAME = PropertyIDs.id("SI_SHORTNAME");
    public static final Integer SI_STARTTIME = PropertyIDs.id("SI_STARTTIME");
    public static final Integer SI_SUBMITTER = PropertyIDs.id("SI_SUBMITTER");
    public static final Integer SI_TEST_MODE = PropertyIDs.id("SI_TEST_MODE");
    public static final Integer SI_TURNONTHUMBNAIL = PropertyIDs.id("SI_TURNONTHUMBNAIL");
    public static final Integer SI_TYPE = PropertyIDs.id("SI_TYPE");
    public static final Integer SI_UPDATE_TS = PropertyIDs.id("SI_UPDATE_TS");

    public static String idToName(Integer id) {
        return PropertyIDs.name(id);
    }
}
