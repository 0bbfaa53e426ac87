// Stand-in for the PLM server's SOA client library (see README): what findSavedQueries takes and returns.
package com.teamcenter.services.strong.query._2010_04;

import com.teamcenter.soa.client.model.ServiceData;
import com.teamcenter.soa.client.model.strong.ImanQuery;

public class SavedQuery {
    public static class FindSavedQueriesCriteriaInput {
        public String[] queryNames;
    }

    public static class FindSavedQueriesResponse {
        public ImanQuery[] savedQueries;
        public ServiceData serviceData = new ServiceData();
    }
}
