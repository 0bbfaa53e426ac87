// Stand-in for the PLM server's SOA client library (see README): what a service call returns beside
// its own results, the objects it touched and its partial errors.
package com.teamcenter.soa.client.model;

import java.util.ArrayList;
import java.util.List;

public class ServiceData {
    private final List<ModelObject> plainObjects = new ArrayList<ModelObject>();
    private final List<PartialError> partialErrors = new ArrayList<PartialError>();

    public int sizeOfPlainObjects() {
        return plainObjects.size();
    }

    public ModelObject getPlainObject(int index) {
        return plainObjects.get(index);
    }

    public int sizeOfPartialErrors() {
        return partialErrors.size();
    }

    public PartialError getPartialError(int index) {
        return partialErrors.get(index);
    }

    public void addPlainObject(ModelObject object) {
        plainObjects.add(object);
    }

    public void addPartialError(String message) {
        partialErrors.add(new PartialError(message));
    }

    public static class PartialError {
        private final String[] messages;

        PartialError(String... messages) {
            this.messages = messages;
        }

        public String[] getMessages() {
            return messages;
        }
    }
}
