// Stand-in for the PLM server's SOA client library (see README): loads objects and their properties
// from the in-process server's data, and stores property values.
package com.teamcenter.services.strong.core;

import com.teamcenter.services.strong.core._2007_01.DataManagement;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.Map;

public class DataManagementService {
    private final Connection connection;

    private DataManagementService(Connection connection) {
        this.connection = connection;
    }

    public static DataManagementService getService(Connection connection) {
        return new DataManagementService(connection);
    }

    public ServiceData loadObjects(String[] uids) {
        ServiceData data = new ServiceData();
        for (String uid : uids) {
            ModelObject object = ModelObject.load(connection, uid);
            if (object == null) {
                data.addPartialError("No object has the UID " + uid);
            } else {
                data.addPlainObject(object);
            }
        }
        return data;
    }

    public ServiceData getProperties(ModelObject[] objects, String[] names) {
        ServiceData data = new ServiceData();
        for (ModelObject object : objects) {
            for (String name : names) {
                object.fetch(name);
            }
            data.addPlainObject(object);
        }
        return data;
    }

    public ServiceData refreshObjects(ModelObject[] objects) {
        ServiceData data = new ServiceData();
        for (ModelObject object : objects) {
            object.refresh();
            data.addPlainObject(object);
        }
        return data;
    }

    /** Stores each property's values, comma-separated. */
    public ServiceData setProperties(ModelObject[] objects, Map<String, DataManagement.VecStruct> values) {
        ServiceData data = new ServiceData();
        for (ModelObject object : objects) {
            for (Map.Entry<String, DataManagement.VecStruct> entry : values.entrySet()) {
                connection.set(object.getUid(), entry.getKey(), String.join(",", entry.getValue().stringVec));
            }
            object.refresh();
            data.addPlainObject(object);
        }
        connection.save();
        return data;
    }
}
