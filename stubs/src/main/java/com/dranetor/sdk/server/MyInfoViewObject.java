// Stand-in (stubs/): a personal dashboard over its bag; its layout is SI_LAYOUT_XML.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.torvevia.sdk.plugin.desktop.myinfoview.IMyInfoView;
import com.torvevia.sdk.plugin.desktop.myinfoview.IMyInfoViewBase;

public class MyInfoViewObject extends DocumentObject implements IMyInfoView, IMyInfoViewBase {

    public MyInfoViewObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    public String getLayoutXml() {
        return m_bag.getString("SI_LAYOUT_XML");
    }

    public void setLayoutXml(String xml) {
        m_bag.setProperty("SI_LAYOUT_XML", xml);
    }
}
