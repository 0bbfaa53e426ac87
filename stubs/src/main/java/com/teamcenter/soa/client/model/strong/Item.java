// Stand-in for the PLM server's SOA client library (see README): an item.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class Item extends ModelObject {
    public ModelObject[] get_revision_list() throws NotLoadedException {
        return references("revision_list", ModelObject.class);
    }
}
