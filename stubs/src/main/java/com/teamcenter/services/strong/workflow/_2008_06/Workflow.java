// Stand-in for the PLM server's SOA client library (see README): what createInstance takes and returns.
package com.teamcenter.services.strong.workflow._2008_06;

import com.teamcenter.soa.client.model.ServiceData;

public class Workflow {
    public static class ContextData {
        public String processTemplate;
        public boolean subscribeToEvents;
        public int subscriptionEventCount;
        public int attachmentCount;
        public String[] attachments;
        public int[] attachmentTypes;
    }

    public static class CreateInstanceResponse {
        public ServiceData serviceData = new ServiceData();
    }
}
