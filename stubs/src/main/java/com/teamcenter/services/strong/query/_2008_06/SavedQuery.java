// Stand-in for the PLM server's SOA client library (see README): what executeSavedQueries takes.
package com.teamcenter.services.strong.query._2008_06;

import com.teamcenter.soa.client.model.strong.ImanQuery;

public class SavedQuery {
    public static class QueryInput {
        public ImanQuery query;
        public String[] entries;
        public String[] values;
    }
}
