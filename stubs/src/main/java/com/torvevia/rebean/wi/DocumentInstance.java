// Stand-in (stubs/) for an open document of a document engine: the stored document as opened, its
// properties and its prompts. A prompt's previous values are those the document last ran with (the
// stored ones, then those applied by setPrompts); its current values are those entered since.
package com.torvevia.rebean.wi;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.torvevia.sdk.plugin.desktop.webi.IWebiProcessingInfo;
import com.torvevia.sdk.plugin.desktop.webi.IWebiPrompt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class DocumentInstance {
    private final DocumentEngine m_engine;
    private final IInfoObject m_document;
    private final String m_token;
    private final String m_serverInstance;
    private final List m_prompts = new ArrayList();

    DocumentInstance(DocumentEngine engine, IInfoObject document, String token, String serverInstance) {
        m_engine = engine;
        m_document = document;
        m_token = token;
        m_serverInstance = serverInstance;
        if (document instanceof IWebiProcessingInfo)
            for (Iterator it = ((IWebiProcessingInfo) document).getPrompts().iterator(); it.hasNext();) {
                IWebiPrompt prompt = (IWebiPrompt) it.next();
                m_prompts.add(new DocumentPrompt(prompt.getName(), (String[]) prompt.getValues().toArray(new String[0])));
            }
    }

    /** docrepoid (the stored document's id), name, description, keywords, refreshonopen. */
    public Properties getProperties() {
        PropertyBag bag = (PropertyBag) m_document.properties();
        Properties properties = new Properties();
        properties.setProperty("docrepoid", String.valueOf(m_document.getID()));
        properties.setProperty("name", m_document.getTitle());
        properties.setProperty("description", m_document.getDescription());
        properties.setProperty("keywords", m_document.getKeyword());
        properties.setProperty("refreshonopen", String.valueOf(bag.getBoolean("SI_REFRESH_ON_OPEN")));
        return properties;
    }

    public void closeDocument() {
        m_engine.close(this);
    }

    public String getServerInstance() {
        return m_serverInstance;
    }

    public String getStorageToken() {
        return m_token;
    }

    /** The stand-in formats every document in its base locale. */
    public DocumentLocaleType getFormattingLocale() {
        return DocumentLocaleType.BASELOCALE;
    }

    public Prompts getPrompts() {
        return new Prompts() {
            public int getCount() {
                return m_prompts.size();
            }

            public Prompt getItem(int index) {
                return (Prompt) m_prompts.get(index);
            }

            public Prompt getItem(String name) {
                for (Iterator it = m_prompts.iterator(); it.hasNext();) {
                    Prompt prompt = (Prompt) it.next();
                    if (prompt.getName().equals(name))
                        return prompt;
                }
                throw new InvalidParameterException("The document has no prompt " + name + ".");
            }
        };
    }

    /** Runs the document with the values entered: they become the previous values. */
    public void setPrompts() {
        for (Iterator it = m_prompts.iterator(); it.hasNext();) {
            DocumentPrompt prompt = (DocumentPrompt) it.next();
            if (prompt.m_current.length > 0)
                prompt.m_previous = prompt.m_current;
        }
    }

    private static class DocumentPrompt implements Prompt {
        private final String m_name;
        private String[] m_previous;
        private String[] m_current = new String[0];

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
            m_current = values;
        }
    }
}
