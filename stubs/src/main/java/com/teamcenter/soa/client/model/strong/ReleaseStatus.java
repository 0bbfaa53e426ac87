// Stand-in for the PLM server's SOA client library (see README): a release status.
package com.teamcenter.soa.client.model.strong;

import com.teamcenter.soa.client.model.ModelObject;

public class ReleaseStatus extends ModelObject {
}
