// Stand-in (stubs/): a destination plugin object (below id 29, named by its prog id), whose
// SI_DEST_SCHEDULEOPTIONS bag holds its options: the defaults, or those being set for a schedule.
// Its options are seen as the options of its kind only (disk, FTP, e-mail or inbox).
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.occa.infostore.IDestinationPlugin;
import com.dranetor.sdk.plugin.destination.diskunmanaged.IDiskUnmanagedOptions;
import com.dranetor.sdk.plugin.destination.ftp.IFTPOptions;
import com.dranetor.sdk.plugin.destination.managed.IManagedOptions;
import com.dranetor.sdk.plugin.destination.smtp.ISMTPOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class DestinationPluginObject extends InfoObject implements IDestinationPlugin {
    /** The kind of plugin -> the type of its options. */
    private static final Map OPTIONS_TYPES = new HashMap();
    static {
        OPTIONS_TYPES.put("DiskUnmanaged", IDiskUnmanagedOptions.class);
        OPTIONS_TYPES.put("Ftp", IFTPOptions.class);
        OPTIONS_TYPES.put("Smtp", ISMTPOptions.class);
        OPTIONS_TYPES.put("Managed", IManagedOptions.class);
    }

    public DestinationPluginObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    PropertyBag options() {
        return m_bag.bag("SI_DEST_SCHEDULEOPTIONS");
    }

    public Object getScheduleOptions() {
        final DestinationOptions options = new DestinationOptions(options());
        Class type = (Class) OPTIONS_TYPES.get(getKind());
        if (type == null)
            return options;
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    return method.invoke(options, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }
}
