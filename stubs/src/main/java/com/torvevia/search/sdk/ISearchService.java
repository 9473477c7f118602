// Stand-in (stubs/) for the content-search service of the server.
package com.torvevia.search.sdk;

import com.dranetor.sdk.exception.SDKException;

public interface ISearchService {
    SearchOptions defaultSearchOptions();

    /** One page (from 0) of the hits for the text, within the topic terms (categories) given. */
    SearchResult search(String text, String[] categories, int page, int perPage, float pageFactor, SearchOptions options)
            throws SDKException;
}
