// Stand-in for the PLM server's SOA client library (see README): what executeSavedQueries returns.
package com.teamcenter.services.strong.query._2007_09;

public class SavedQuery {
    public static class SavedQueriesResponse {
        public QueryResults[] arrayOfResults;
    }

    public static class QueryResults {
        public String[] objectUIDS;
    }
}
