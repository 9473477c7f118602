// Stand-in (stubs/) for the search service's error: an SDK error with the service's error id
// (2: the query is not valid).
package com.torvevia.search;

import com.dranetor.sdk.exception.SDKException;

public class SearchServiceException extends SDKException {
    private final int m_id;

    public SearchServiceException(int id, String message) {
        super(message);
        m_id = id;
    }

    public int getId() {
        return m_id;
    }
}
