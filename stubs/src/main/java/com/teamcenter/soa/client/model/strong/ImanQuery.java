// Stand-in for the PLM server's SOA client library (see README): a saved query.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class ImanQuery extends ModelObject {
    public String get_query_name() throws NotLoadedException {
        return value("query_name");
    }
}
