// Stand-in (stubs/) for the answer of a search: one page of hits, the counts, and the topics,
// universes and suggestions as the service reports them.
package com.torvevia.search.sdk;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.occa.infostore.IInfoObjects;

/**
 * Holds the eight values handed to the constructor and returns each one unchanged from its getter;
 * the stub runs no search and derives nothing from the counts, pages or page factor.
 */
public class SearchResult {
    private final IInfoObjects m_hits;
    private final int m_totalDocCount;
    private final int m_totalInstCount;
    private final int m_estimatedPages;
    private final float m_pageFactor;
    private final PropertyBag m_categories;
    private final IInfoObjects m_universes;
    private final PropertyBag m_suggestions;

    public SearchResult(IInfoObjects hits, int totalDocCount, int totalInstCount, int estimatedPages, float pageFactor,
            PropertyBag categories, IInfoObjects universes, PropertyBag suggestions) {
        m_hits = hits;
        m_totalDocCount = totalDocCount;
        m_totalInstCount = totalInstCount;
        m_estimatedPages = estimatedPages;
        m_pageFactor = pageFactor;
        m_categories = categories;
        m_universes = universes;
        m_suggestions = suggestions;
    }

    public IInfoObjects getHitObjects() {
        return m_hits;
    }

    public int getTotalDocCount() {
        return m_totalDocCount;
    }

    public int getTotalInstCount() {
        return m_totalInstCount;
    }

    public int getEstimatedPages() {
        return m_estimatedPages;
    }

    public float getPageFactor() {
        return m_pageFactor;
    }

    public PropertyBag getCategoryBag() {
        return m_categories;
    }

    public IInfoObjects getUniverseObjects() {
        return m_universes;
    }

    public PropertyBag getSuggestionBag() {
        return m_suggestions;
    }
}
