// Stand-in for the PLM server's SOA client library (see README): starts a process from a workflow
// template of the in-process server's data (template.<name>) and records it as an object.
package com.teamcenter.services.strong.workflow;

import com.teamcenter.services.strong.workflow._2008_06.Workflow;
import com.teamcenter.soa.client.Connection;

public class WorkflowService {
    private final Connection connection;

    private WorkflowService(Connection connection) {
        this.connection = connection;
    }

    public static WorkflowService getService(Connection connection) {
        return new WorkflowService(connection);
    }

    public Workflow.CreateInstanceResponse createInstance(boolean startImmediately, String observerKey, String name,
            String subject, String description, Workflow.ContextData contextData) {
        Workflow.CreateInstanceResponse response = new Workflow.CreateInstanceResponse();
        if (connection.get("template." + contextData.processTemplate) == null) {
            response.serviceData.addPartialError("No workflow template is named " + contextData.processTemplate);
            return response;
        }
        String uid = connection.create("Process");
        connection.set(uid, "object_name", name);
        connection.set(uid, "process_template", contextData.processTemplate);
        connection.set(uid, "attachments", String.join(",", contextData.attachments));
        connection.save();
        return response;
    }
}
