// Stand-in (stubs/): a personal dashboard over its bag.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.torvevia.sdk.plugin.desktop.myinfoview.IMyInfoView;

public class MyInfoViewObject extends InfoObject implements IMyInfoView {

    public MyInfoViewObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }
}
