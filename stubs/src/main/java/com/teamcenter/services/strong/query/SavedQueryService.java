// Stand-in for the PLM server's SOA client library (see README): saved queries of the in-process
// server's data. A query (type ImanQuery) names the type it searches (search_type) and, for each
// entry, the property that the entry's value must equal (entry.<entry name>=<property>).
package com.teamcenter.services.strong.query;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.query._2007_09.SavedQuery.QueryResults;
import com.teamcenter.services.strong.query._2007_09.SavedQuery.SavedQueriesResponse;
import com.teamcenter.services.strong.query._2008_06.SavedQuery.QueryInput;
import com.teamcenter.services.strong.query._2010_04.SavedQuery.FindSavedQueriesCriteriaInput;
import com.teamcenter.services.strong.query._2010_04.SavedQuery.FindSavedQueriesResponse;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.strong.ImanQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SavedQueryService {
    private final Connection connection;

    private SavedQueryService(Connection connection) {
        this.connection = connection;
    }

    public static SavedQueryService getService(Connection connection) {
        return new SavedQueryService(connection);
    }

    public FindSavedQueriesResponse findSavedQueries(FindSavedQueriesCriteriaInput[] inputs) throws ServiceException {
        FindSavedQueriesResponse response = new FindSavedQueriesResponse();
        List<ImanQuery> queries = new ArrayList<ImanQuery>();
        for (FindSavedQueriesCriteriaInput input : inputs) {
            for (String name : input.queryNames) {
                List<String> uids = connection.find("ImanQuery", Collections.singletonMap("query_name", name));
                if (uids.isEmpty()) {
                    response.serviceData.addPartialError("No saved query is named " + name);
                } else {
                    queries.add((ImanQuery) ModelObject.load(connection, uids.get(0)));
                }
            }
        }
        response.savedQueries = queries.toArray(new ImanQuery[0]);
        return response;
    }

    public SavedQueriesResponse executeSavedQueries(QueryInput[] inputs) {
        SavedQueriesResponse response = new SavedQueriesResponse();
        response.arrayOfResults = new QueryResults[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            String query = inputs[i].query.getUid();
            Map<String, String> values = new HashMap<String, String>();
            for (int j = 0; j < inputs[i].entries.length; j++) {
                // Entry values are matched exactly, with no wildcards, whereas the server's saved
                // queries accept * in a value.
                values.put(connection.get(query, "entry." + inputs[i].entries[j]), inputs[i].values[j]);
            }
            response.arrayOfResults[i] = new QueryResults();
            response.arrayOfResults[i].objectUIDS = connection.find(connection.get(query, "search_type"), values)
                    .toArray(new String[0]);
        }
        return response;
    }
}
