// Stand-in (stubs/): an analytic over its bag.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.torvevia.sdk.plugin.desktop.analytic.IAnalytic;

public class AnalyticObject extends InfoObject implements IAnalytic {

    public AnalyticObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }
}
