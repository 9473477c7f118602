// Stand-in (stubs/): an object's schedule settings, kept in its SI_SCHEDULEINFO bag.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.occa.infostore.ISchedulingInfo;
import com.dranetor.sdk.properties.IProperties;

class SchedulingInfo implements ISchedulingInfo {
    final InfoObject m_object;
    final PropertyBag m_bag;

    SchedulingInfo(InfoObject object, PropertyBag bag) {
        m_object = object;
        m_bag = bag;
    }

    public IProperties properties() {
        return m_bag;
    }

    public int getStatus() {
        return m_object.bag().getInt("SI_SCHEDULE_STATUS");
    }
}
