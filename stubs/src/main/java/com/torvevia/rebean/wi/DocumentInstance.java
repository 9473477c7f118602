// Stand-in (stubs/) for a document the engine opened, in its server instance: its properties and its
// prompts, read from the stored document's processing settings (a list of SI_NAME and SI_VALUES). Values
// entered into a prompt become its current values when they are set; the stored values are its previous ones.
package com.torvevia.rebean.wi;

import com.dranetor.celib.properties.Property;
import com.dranetor.celib.properties.PropertyArrayHelper;
import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.properties.internal.PropertyIDs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class DocumentInstance {
    private final ReportEngines m_engines;
    private final String m_token;
    private final IInfoObject m_document;
    private final String m_serverInstance;
    private final DocumentPrompts m_prompts = new DocumentPrompts();

    DocumentInstance(ReportEngines engines, String token, IInfoObject document, String promptsList, String serverInstance) {
        m_engines = engines;
        m_token = token;
        m_document = document;
        m_serverInstance = serverInstance;
        Property list = (Property) document.getProcessingInfo().properties().getProperty(promptsList);
        List stored = new PropertyArrayHelper(list == null ? null : list.getPropertyBag(), PropertyIDs.SI_TOTAL);
        for (Iterator it = stored.iterator(); it.hasNext();) {
            PropertyBag prompt = (PropertyBag) it.next();
            List values = new PropertyArrayHelper(prompt.getPropertyBag(PropertyIDs.SI_VALUES), PropertyIDs.SI_TOTAL);
            m_prompts.add(new DocumentPrompt(prompt.getString(PropertyIDs.SI_NAME), (String[]) values.toArray(new String[values.size()])));
        }
    }

    /** docrepoid (the stored document's id), name, description, keywords, refreshonopen. */
    public Properties getProperties() {
        Properties properties = new Properties();
        properties.setProperty("docrepoid", String.valueOf(m_document.getID()));
        properties.setProperty("name", m_document.getTitle());
        properties.setProperty("description", m_document.getDescription());
        properties.setProperty("keywords", m_document.getKeyword());
        properties.setProperty("refreshonopen", String.valueOf(((PropertyBag) m_document.properties()).getBoolean("SI_REFRESH_ON_OPEN")));
        return properties;
    }

    public String getServerInstance() {
        return m_serverInstance;
    }

    /** The stand-in formats every document in its base locale. */
    public DocumentLocaleType getFormattingLocale() {
        return DocumentLocaleType.BASELOCALE;
    }

    public String getStorageToken() {
        return m_token;
    }

    public Prompts getPrompts() {
        return m_prompts;
    }

    /** The values entered into the prompts become their current values. */
    public void setPrompts() {
        for (Iterator it = m_prompts.iterator(); it.hasNext();) {
            DocumentPrompt prompt = (DocumentPrompt) it.next();
            if (prompt.m_entered != null)
                prompt.m_current = prompt.m_entered;
            prompt.m_entered = null;
        }
    }

    public void closeDocument() {
        m_engines.closed(m_token);
    }

    private static class DocumentPrompts extends ArrayList implements Prompts {
        public int getCount() {
            return size();
        }

        public Prompt getItem(int index) {
            return (Prompt) get(index);
        }

        public Prompt getItem(String name) {
            for (Iterator it = iterator(); it.hasNext();) {
                Prompt prompt = (Prompt) it.next();
                if (prompt.getName().equals(name))
                    return prompt;
            }
            throw new InvalidParameterException("The document has no prompt " + name + ".");
        }
    }

    private static class DocumentPrompt implements Prompt {
        private final String m_name;
        private final String[] m_previous;
        String[] m_current = new String[0];
        String[] m_entered;

        DocumentPrompt(String name, String[] previous) {
            m_name = name;
            m_previous = previous;
        }

        public String getName() {
            return m_name;
        }

        public String[] getCurrentValues() {
            return m_current;
        }

        public String[] getPreviousValues() {
            return m_previous;
        }

        public void enterValues(String[] values) {
            m_entered = values;
        }
    }
}
