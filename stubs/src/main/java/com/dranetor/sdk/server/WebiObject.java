// Stand-in (stubs/): a query document or one of its instances, over its bag. SI_UNIVERSE lists the ids
// of its universes; SI_PROCESSINFO holds its prompts (SI_WEBI_PROMPTS: bags of SI_NAME and the list
// SI_VALUES), its output format (SI_FORMAT_INFO: SI_FORMAT), its precached formats (SI_PRECACHE_TYPES:
// bags of SI_OUTPUT_TYPE and the list SI_LOCALES) and SI_USER_INPUT_LOCALE.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.torvevia.sdk.plugin.desktop.webi.IPrecacheType;
import com.torvevia.sdk.plugin.desktop.webi.IPrecacheTypes;
import com.torvevia.sdk.plugin.desktop.webi.IWebi;
import com.torvevia.sdk.plugin.desktop.webi.IWebiFormatOptions;
import com.torvevia.sdk.plugin.desktop.webi.IWebiProcessingInfo;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class WebiObject extends DocumentObject implements IWebi, IWebiProcessingInfo {

    public WebiObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    private PropertyBag info() {
        return m_bag.bag("SI_PROCESSINFO");
    }

    public Set getUniverses() {
        return new LinkedHashSet(Server.ids(m_bag.getPropertyBag("SI_UNIVERSE")));
    }

    public boolean hasPrompts() {
        return !getPrompts().isEmpty();
    }

    public List getPrompts() {
        return new FullClientObject.Prompts(info().bag("SI_WEBI_PROMPTS"));
    }

    public IWebiFormatOptions getWebiFormatOptions() {
        final PropertyBag format = info().bag("SI_FORMAT_INFO");
        return new IWebiFormatOptions() {
            public int getFormat() {
                return format.getInt("SI_FORMAT");
            }

            public void setFormat(int type) {
                format.setProperty("SI_FORMAT", type);
            }
        };
    }

    public IPrecacheTypes getPrecacheTypes() {
        return new PrecacheTypes(info().bag("SI_PRECACHE_TYPES"));
    }

    public void setUserInputLocaleName(String locale) {
        info().setProperty("SI_USER_INPUT_LOCALE", locale);
    }

    private static class PrecacheTypes extends BagList implements IPrecacheTypes {
        PrecacheTypes(PropertyBag bag) {
            super(bag);
        }

        protected Object view(Object stored) {
            final PropertyBag type = (PropertyBag) stored;
            return new IPrecacheType() {
                public int getOutputType() {
                    return type.getInt("SI_OUTPUT_TYPE");
                }

                public List getLocales() {
                    return new BagList(type.bag("SI_LOCALES"));
                }
            };
        }

        public IPrecacheType add(int outputType) {
            PropertyBag type = new PropertyBag();
            type.setProperty("SI_OUTPUT_TYPE", outputType);
            return (IPrecacheType) addBag(type);
        }
    }
}
