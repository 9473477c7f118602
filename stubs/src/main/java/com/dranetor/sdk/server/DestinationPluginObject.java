// Stand-in (stubs/): a destination plugin object (below id 29, named by its prog id) of the kinds
// DiskUnmanaged, Smtp, Ftp and Managed, whose SI_DEST_SCHEDULEOPTIONS bag holds its options: the
// defaults, or those being set for a schedule.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.occa.infostore.IDestinationPlugin;
import com.dranetor.sdk.plugin.destination.diskunmanaged.IDiskUnmanagedOptions;
import com.dranetor.sdk.plugin.destination.ftp.IFTPOptions;
import com.dranetor.sdk.plugin.destination.managed.IManagedOptions;
import com.dranetor.sdk.plugin.destination.smtp.ISMTPOptions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class DestinationPluginObject extends InfoObject implements IDestinationPlugin {
    private static final Class[] TYPES = {IDiskUnmanagedOptions.class, ISMTPOptions.class, IFTPOptions.class, IManagedOptions.class};
    private static final String[] KINDS = {"DiskUnmanaged", "Smtp", "Ftp", "Managed"};

    public DestinationPluginObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    static boolean holds(String kind) {
        return Arrays.asList(KINDS).contains(kind);
    }

    PropertyBag options() {
        return m_bag.bag("SI_DEST_SCHEDULEOPTIONS");
    }

    /** The options, seen as the options of this plugin's kind only: the code tells the kinds apart by their type. */
    public Object getScheduleOptions() {
        final DestinationOptions options = new DestinationOptions(options());
        for (int i = 0; i < KINDS.length; i++)
            if (KINDS[i].equals(getKind()))
                return Proxy.newProxyInstance(TYPES[i].getClassLoader(), new Class[] {TYPES[i]}, (proxy, method, args) -> {
                    try {
                        return method.invoke(options, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        return options;
    }
}
