// Stand-in (stubs/): a desktop-client document or instance over its bag. Its processing settings are in
// SI_PROCESSINFO: the prompts (SI_FULLCLIENT_PROMPTS, SI_TOTAL and the items "1".."n", each with its
// SI_NAME and its list of SI_VALUES), the format (SI_FORMAT_INFO), printing (SI_PRINTER_INFO) and the
// formats its output is pre-cached in (SI_PRECACHE_XLS, SI_PRECACHE_HTML, SI_PRECACHE_PDF).
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClient;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientBase;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientFormatOptions;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientPrinterOptions;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientPrompt;
import com.torvevia.sdk.plugin.desktop.fullclient.IFullClientPrompts;
import com.torvevia.sdk.plugin.desktop.webi.IWebiPrompt;

import java.util.List;

public class FullClientObject extends DocumentObject implements IFullClient, IFullClientBase {

    public FullClientObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    private PropertyBag info() {
        return m_bag.bag("SI_PROCESSINFO");
    }

    public IFullClientFormatOptions getFullClientFormatOptions() {
        return new ReportFormat(info().bag("SI_FORMAT_INFO"));
    }

    public IFullClientPrinterOptions getFullClientPrinterOptions() {
        return new ReportPrinterOptions(info().bag("SI_PRINTER_INFO"));
    }

    public List getPrompts() {
        return new Prompts(info().bag("SI_FULLCLIENT_PROMPTS"));
    }

    public boolean hasPrompts() {
        return !getPrompts().isEmpty();
    }

    public boolean isPreCacheXLSEnabled() {
        return info().getBoolean("SI_PRECACHE_XLS");
    }

    public void setPreCacheXLSEnabled(boolean enabled) {
        info().setProperty("SI_PRECACHE_XLS", enabled);
    }

    public boolean isPreCacheHTMLEnabled() {
        return info().getBoolean("SI_PRECACHE_HTML");
    }

    public void setPreCacheHTMLEnabled(boolean enabled) {
        info().setProperty("SI_PRECACHE_HTML", enabled);
    }

    public boolean isPreCachePDFEnabled() {
        return info().getBoolean("SI_PRECACHE_PDF");
    }

    public void setPreCachePDFEnabled(boolean enabled) {
        info().setProperty("SI_PRECACHE_PDF", enabled);
    }

    /** The prompts, each a nested bag (a query document's too). */
    static class Prompts extends BagList implements IFullClientPrompts {
        Prompts(PropertyBag bag) {
            super(bag);
        }

        protected Object view(Object stored) {
            return new Prompt((PropertyBag) stored);
        }

        /** A new prompt of that name, with no values, at the end. */
        public IFullClientPrompt add(String name) {
            PropertyBag prompt = new PropertyBag();
            prompt.setProperty("SI_NAME", name);
            prompt.bag("SI_VALUES").setProperty("SI_TOTAL", 0);
            return (IFullClientPrompt) addBag(prompt);
        }
    }

    /** A prompt (a query document's too). */
    static class Prompt extends BagList.BagView implements IFullClientPrompt, IWebiPrompt {
        Prompt(PropertyBag bag) {
            super(bag);
        }

        public String getName() {
            return string("SI_NAME");
        }

        /** The values, as text. */
        public List getValues() {
            return new BagList(m_bag.bag("SI_VALUES"));
        }
    }
}
