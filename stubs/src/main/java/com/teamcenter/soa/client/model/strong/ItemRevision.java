// Stand-in for the PLM server's SOA client library (see README): a revision of an item.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.exceptions.NotLoadedException;

public class ItemRevision extends ModelObject {
    public String get_item_revision_id() throws NotLoadedException {
        return value("item_revision_id");
    }

    public ReleaseStatus[] get_release_status_list() throws NotLoadedException {
        return references("release_status_list", ReleaseStatus.class);
    }

    public ModelObject[] get_IMAN_classification() throws NotLoadedException {
        return references("IMAN_classification", ModelObject.class);
    }
}
