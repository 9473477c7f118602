// Stand-in (stubs/) for the content-search service, over the objects of the server stand-in. A document
// (with the qualifier instance=1: an instance, of the parent that parentid names) is a hit when every
// word or "quoted phrase" of the query is in its name, keywords or description, and it meets every
// topic term chosen (kind:<kind>, folder:<id>, keyword:<keyword>). The score counts where the words are
// (name 3, keywords 2, description 1), best (then newest) first. Each hit lists its latest instances and the prompts
// of its processing info (SI_PROMPTS) with their current values. Topics are the hits' kinds, folders and keywords. A universe is a
// hit when every word is in its name, keywords, description or its objects' names and values
// (SI_UNIVERSE_OBJECTS). With no hit, words nearby in spelling are suggested.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterValue;
import com.dranetor.webapp.util.html.Encoder;
import com.torvevia.search.SearchServiceException;
import com.torvevia.search.sdk.ISearchService;
import com.torvevia.search.sdk.SearchOptions;
import com.torvevia.search.sdk.SearchResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

public class SearchService implements ISearchService {
    private static final String DOCUMENTS = "SELECT * FROM CI_INFOOBJECTS WHERE SI_INSTANCE = 0 AND SI_PROGID NOT IN("
            + "'CrystalEnterprise.Folder','CrystalEnterprise.FavoritesFolder','CrystalEnterprise.Inbox',"
            + "'CrystalEnterprise.Category','CrystalEnterprise.PersonalCategory')";
    private static final int[] DOCUMENT_WEIGHTS = {3, 2, 1};
    private static final int[] UNIVERSE_WEIGHTS = {3, 2, 1, 2, 1};

    private final EnterpriseSession m_session;

    public SearchService(IEnterpriseSession session) {
        m_session = (EnterpriseSession) session;
    }

    public SearchOptions defaultSearchOptions() {
        return new SearchOptions();
    }

    public SearchResult search(String text, String[] categories, int page, int perPage, float pageFactor,
            SearchOptions options) throws SDKException {
        List terms = terms(text);
        InfoStore store = (InfoStore) m_session.getService("InfoStore");
        boolean instanceSearch = "1".equals(options.getQualifier("instance"));
        String parent = options.getQualifier("parentid") != null ? options.getQualifier("parentid")
                : options.getQualifier("component_parent_id");
        String query = instanceSearch ? "SELECT * FROM CI_INFOOBJECTS WHERE SI_INSTANCE = 1" : DOCUMENTS;
        if (parent != null)
            query += " AND SI_PARENTID = " + Integer.parseInt(parent.trim());
        Map instances = instancesByParent(store);
        final Map scores = new HashMap();
        List found = new ArrayList();
        int instanceCount = 0;
        for (Iterator it = store.query(query).iterator(); it.hasNext();) {
            InfoObject o = (InfoObject) it.next();
            int score = score(terms, fields(o.bag()), DOCUMENT_WEIGHTS);
            if (score > 0 && inCategories(o.bag(), categories)) {
                scores.put(o, Integer.valueOf(score));
                found.add(o);
                instanceCount += instancesOf(instances, o).size();
            }
        }
        Collections.sort(found, new Comparator() {
            public int compare(Object a, Object b) {
                int c = ((Integer) scores.get(b)).compareTo((Integer) scores.get(a));
                return c != 0 ? c : ((InfoObject) b).getID() - ((InfoObject) a).getID();
            }
        });
        IInfoObjects hits = store.newInfoObjectCollection();
        for (int i = page * perPage; i < found.size() && i < (page + 1) * perPage; i++) {
            InfoObject o = (InfoObject) found.get(i);
            hit(o.bag(), ((Integer) scores.get(o)).intValue(), terms, store.server(), instancesOf(instances, o),
                    options.getMaxInstances());
            hits.add(o);
        }
        return new SearchResult(hits, instanceSearch ? 0 : found.size(), instanceSearch ? found.size() : instanceCount,
                (found.size() + perPage - 1) / perPage, 1.0F, topics(found, store.server()), universes(store, terms),
                found.isEmpty() ? suggestions(store, terms) : new PropertyBag());
    }

    /** The words and phrases of a query, in lower case; SearchServiceException 2 when it is not valid. */
    static List terms(String text) throws SearchServiceException {
        List terms = new ArrayList();
        String[] parts = (text == null ? "" : text.toLowerCase()).split("\"", -1);
        for (int i = 0; i < parts.length; i++) {
            String[] words = i % 2 == 1 ? new String[] {parts[i].trim()} : parts[i].trim().split("\\s+");
            for (int w = 0; w < words.length; w++)
                if (words[w].length() > 0)
                    terms.add(words[w]);
        }
        boolean valid = parts.length % 2 == 1 && !terms.isEmpty();
        for (Iterator it = terms.iterator(); valid && it.hasNext();)
            valid = ((String) it.next()).matches(".*[\\p{L}\\p{N}].*");
        if (!valid)
            throw new SearchServiceException(2, "The query is not valid: " + text);
        return terms;
    }

    /** The name, keywords and description of an object, then its universe objects' names and values. */
    private static String[] fields(PropertyBag bag) {
        StringBuffer names = new StringBuffer();
        StringBuffer values = new StringBuffer();
        for (Iterator it = BagList.items(bag.getPropertyBag("SI_UNIVERSE_OBJECTS")).iterator(); it.hasNext();) {
            PropertyBag object = (PropertyBag) it.next();
            names.append(object.getString("SI_NAME")).append('\n');
            values.append(join(object.getPropertyBag("SI_VALUES"))).append('\n');
        }
        return new String[] {bag.getString("SI_NAME"), bag.getString("SI_KEYWORD"), bag.getString("SI_DESCRIPTION"),
                names.toString(), values.toString()};
    }

    /** The score in per cent, or 0 when a term is in none of the fields. */
    private static int score(List terms, String[] fields, int[] weights) {
        int sum = 0;
        int most = 0;
        for (Iterator it = terms.iterator(); it.hasNext();) {
            String term = (String) it.next();
            int found = 0;
            for (int f = 0; f < weights.length; f++) {
                most += weights[f];
                if (fields[f] != null && fields[f].toLowerCase().indexOf(term) >= 0)
                    found += weights[f];
            }
            if (found == 0)
                return 0;
            sum += found;
        }
        return sum * 100 / most;
    }

    private static boolean inCategories(PropertyBag bag, String[] categories) {
        for (int i = 0; categories != null && i < categories.length; i++) {
            String[] term = categories[i].split(":", 2);
            boolean met = term.length == 2 && ("kind".equals(term[0]) && term[1].equals(bag.getString("SI_KIND"))
                    || "folder".equals(term[0]) && term[1].equals(bag.getString("SI_PARENTID"))
                    || "keyword".equals(term[0]) && keywords(bag).contains(term[1]));
            if (!met)
                return false;
        }
        return true;
    }

    private static List keywords(PropertyBag bag) {
        List keywords = new ArrayList();
        String[] list = String.valueOf(bag.getValue("SI_KEYWORD")).split("[,;]");
        for (int i = 0; bag.getValue("SI_KEYWORD") != null && i < list.length; i++)
            if (list[i].trim().length() > 0)
                keywords.add(list[i].trim().toLowerCase());
        return keywords;
    }

    /** Each parent's instances (their bags), latest first. */
    private static Map instancesByParent(InfoStore store) throws SDKException {
        Map instances = new HashMap();
        IInfoObjects all = store.query("SELECT * FROM CI_INFOOBJECTS WHERE SI_INSTANCE = 1 ORDER BY SI_UPDATE_TS DESC, SI_ID DESC");
        for (Iterator it = all.iterator(); it.hasNext();) {
            InfoObject o = (InfoObject) it.next();
            Integer parent = Integer.valueOf(o.getParentID());
            if (!instances.containsKey(parent))
                instances.put(parent, new ArrayList());
            ((List) instances.get(parent)).add(o.bag());
        }
        return instances;
    }

    private static List instancesOf(Map instances, InfoObject o) {
        List list = (List) instances.get(Integer.valueOf(o.getID()));
        return list == null ? Collections.EMPTY_LIST : list;
    }

    /** Adds the hit properties to the object's bag: score, decorated texts, prompts and instances. */
    private static void hit(PropertyBag bag, int score, List terms, Server server, List instances, int maxInstances) {
        bag.setProperty("SI_HIT_SCORE", score + "%");
        bag.setProperty("SI_HIT_TITLE_DECORATED", decorate(bag.getString("SI_NAME"), terms));
        bag.setProperty("SI_HIT_DESCRIPTION_DECORATED", decorate(bag.getString("SI_DESCRIPTION"), terms));
        PropertyBag parent = server.find(bag.getInt("SI_PARENTID"));
        bag.setProperty("SI_COMPONENT", parent != null && "ObjectPackage".equals(parent.getString("SI_KIND")));
        prompts(bag, bag);
        if (maxInstances > 0) {
            List items = new ArrayList();
            for (int i = 0; i < Math.min(maxInstances, instances.size()); i++) {
                PropertyBag instance = (PropertyBag) instances.get(i);
                PropertyBag item = new PropertyBag();
                item.setProperty("SI_ID", instance.getInt("SI_ID"));
                item.setProperty("SI_KIND", instance.getString("SI_KIND"));
                item.setProperty("SI_UPDATE_TS", instance.getValue("SI_UPDATE_TS"));
                prompts(instance, item);
                items.add(item);
            }
            bag.setProperty("SI_HIT_INSTANCES", Server.idList(items));
            bag.setProperty("SI_HIT_PARTIAL_INSTANCES", instances.size() > items.size());
        }
    }

    /**
     * The hit prompts: each prompt of the processing info (SI_PROMPTS) with SI_TYPE (M when it takes
     * several values, else S), SI_NAME and its current values as SI_VALUES.
     */
    private static void prompts(PropertyBag object, PropertyBag hit) {
        PropertyBag info = object.getPropertyBag("SI_PROCESSINFO");
        if (info == null || info.getPropertyBag("SI_PROMPTS") == null)
            return;
        List prompts = new ArrayList();
        for (Iterator it = BagList.items(info.getPropertyBag("SI_PROMPTS")).iterator(); it.hasNext();) {
            ReportParameter parameter = new ReportParameter((PropertyBag) it.next());
            List values = new ArrayList();
            for (Iterator v = parameter.getCurrentValues().iterator(); v.hasNext();)
                values.add(((IReportParameterValue) v.next()).makeDisplayString(Locale.ENGLISH));
            PropertyBag prompt = new PropertyBag();
            prompt.setProperty("SI_TYPE", parameter.isMultipleValuesEnabled() ? "M" : "S");
            prompt.setProperty("SI_NAME", parameter.getParameterName());
            prompt.setProperty("SI_VALUES", Server.idList(values));
            prompts.add(prompt);
        }
        hit.setProperty("SI_HIT_PROMPTS", Server.idList(prompts));
    }

    /** The text, HTML-encoded, with the terms found in it in bold. */
    static String decorate(String text, List terms) {
        if (text == null)
            return "";
        String lower = text.toLowerCase();
        boolean[] found = new boolean[text.length() + 1];
        for (Iterator it = terms.iterator(); it.hasNext();) {
            String term = (String) it.next();
            for (int i = lower.indexOf(term); i >= 0; i = lower.indexOf(term, i + 1))
                for (int j = i; j < i + term.length(); j++)
                    found[j] = true;
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i <= text.length(); i++) {
            if (i > 0 && found[i] != found[i - 1] || i == 0 && found[0])
                out.append(found[i] ? "<b>" : "</b>");
            if (i < text.length())
                out.append(Encoder.encodeHTML(text.substring(i, i + 1)));
        }
        return out.toString();
    }

    /** Topics Format (by kind) and Folder (by parent), and one topic without values per keyword. */
    private static PropertyBag topics(List found, Server server) {
        Map kinds = new TreeMap();
        Map folders = new TreeMap();
        Map keywords = new TreeMap();
        for (Iterator it = found.iterator(); it.hasNext();) {
            PropertyBag bag = ((InfoObject) it.next()).bag();
            count(kinds, bag.getString("SI_KIND"));
            count(folders, bag.getString("SI_PARENTID"));
            for (Iterator k = keywords(bag).iterator(); k.hasNext();)
                count(keywords, k.next());
        }
        PropertyBag topics = new PropertyBag();
        List items = new ArrayList();
        items.add(topic("Format", "kind", found.size(), values(kinds, "kind", null)));
        items.add(topic("Folder", "folder", found.size(), values(folders, "folder", server)));
        for (Iterator it = keywords.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            items.add(topic((String) e.getKey(), "keyword:" + e.getKey(), ((Integer) e.getValue()).intValue(), null));
        }
        return Server.idList(items);
    }

    private static void count(Map counts, Object key) {
        Integer n = (Integer) counts.get(key);
        counts.put(key, Integer.valueOf(n == null ? 1 : n.intValue() + 1));
    }

    private static PropertyBag values(Map counts, String prefix, Server names) {
        List values = new ArrayList();
        for (Iterator it = counts.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            PropertyBag folder = names == null ? null : names.find(Integer.parseInt((String) e.getKey()));
            values.add(topic(folder == null ? (String) e.getKey() : folder.getString("SI_NAME"), prefix + ":" + e.getKey(),
                    ((Integer) e.getValue()).intValue(), null));
        }
        return Server.idList(values);
    }

    private static PropertyBag topic(String name, String term, int count, PropertyBag values) {
        PropertyBag topic = new PropertyBag();
        topic.setProperty("SI_NAME", name);
        topic.setProperty("SI_HIT_TERM", term);
        topic.setProperty("SI_HIT_DOCCOUNT", count);
        if (values != null)
            topic.setProperty("SI_HIT_VALUES", values);
        return topic;
    }

    private static String join(PropertyBag list) {
        StringBuffer out = new StringBuffer();
        for (Iterator it = BagList.items(list).iterator(); it.hasNext();)
            out.append(it.next()).append('\n');
        return out.toString();
    }

    /** The universes with every term, with the objects whose names, and the values that hold a term. */
    private static IInfoObjects universes(InfoStore store, List terms) throws SDKException {
        IInfoObjects universes = store.newInfoObjectCollection();
        for (Iterator it = store.query("SELECT * FROM CI_APPOBJECTS WHERE SI_KIND = 'Universe'").iterator(); it.hasNext();) {
            InfoObject u = (InfoObject) it.next();
            int score = score(terms, fields(u.bag()), UNIVERSE_WEIGHTS);
            if (score == 0)
                continue;
            List names = new ArrayList();
            List filters = new ArrayList();
            for (Iterator o = BagList.items(u.bag().getPropertyBag("SI_UNIVERSE_OBJECTS")).iterator(); o.hasNext();) {
                PropertyBag object = (PropertyBag) o.next();
                if (containsAny(object.getString("SI_NAME"), terms))
                    names.add(object.getString("SI_NAME"));
                List values = new ArrayList();
                for (Iterator v = BagList.items(object.getPropertyBag("SI_VALUES")).iterator(); v.hasNext();) {
                    Object value = v.next();
                    if (containsAny(value, terms))
                        values.add(value.toString());
                }
                if (!values.isEmpty()) {
                    PropertyBag filter = new PropertyBag();
                    filter.setProperty("SI_HIT_OBJECT", object.getString("SI_NAME"));
                    filter.setProperty("SI_HIT_VALUES", Server.idList(values));
                    filters.add(filter);
                }
            }
            u.bag().setProperty("SI_HIT_SCORE", score + "%");
            u.bag().setProperty("SI_HIT_OBJECTS", Server.idList(names));
            u.bag().setProperty("SI_HIT_FILTERS", Server.idList(filters));
            universes.add(u);
        }
        return universes;
    }

    private static boolean containsAny(Object text, List terms) {
        for (Iterator it = terms.iterator(); text != null && it.hasNext();)
            if (text.toString().toLowerCase().indexOf((String) it.next()) >= 0)
                return true;
        return false;
    }

    /** For each term found in no document, the query with that term spelt as the nearest stored words. */
    private static PropertyBag suggestions(InfoStore store, List terms) throws SDKException {
        StringBuffer text = new StringBuffer();
        for (Iterator it = store.query(DOCUMENTS).iterator(); it.hasNext();) {
            String[] fields = fields(((InfoObject) it.next()).bag());
            text.append(fields[0]).append('\n').append(fields[1]).append('\n').append(fields[2]).append('\n');
        }
        String stored = text.toString().toLowerCase();
        TreeSet words = new TreeSet(Arrays.asList(stored.split("[^\\p{L}\\p{N}]+")));
        List suggestions = new ArrayList();
        for (int t = 0; t < terms.size(); t++) {
            if (stored.indexOf((String) terms.get(t)) >= 0)
                continue;
            for (int distance = 1; distance <= 2; distance++)
                for (Iterator it = words.iterator(); it.hasNext();) {
                    String word = (String) it.next();
                    if (distance((String) terms.get(t), word) == distance) {
                        StringBuffer query = new StringBuffer();
                        for (int i = 0; i < terms.size(); i++) {
                            String term = i == t ? word : (String) terms.get(i);
                            query.append(i > 0 ? " " : "").append(term.indexOf(' ') >= 0 ? '"' + term + '"' : term);
                        }
                        suggestions.add(query.toString());
                    }
                }
        }
        return Server.idList(suggestions);
    }

    /** The edit distance of two words. */
    private static int distance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++)
            row[j] = j;
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }
}
