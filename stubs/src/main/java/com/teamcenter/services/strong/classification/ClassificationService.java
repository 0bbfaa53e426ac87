// Stand-in for the PLM server's SOA client library (see README): classification objects of the
// in-process server's data. A class is class.<id>=<attribute IDs, comma-separated>; a classification
// object holds class_id, classified (the object's UID) and attr.<attribute ID>=<values>, and is listed
// in the IMAN_classification of the object it classifies.
package com.teamcenter.services.strong.classification;

import com.teamcenter.services.strong.classification._2007_01.Classification.ClassificationObject;
import com.teamcenter.services.strong.classification._2007_01.Classification.ClassificationProperty;
import com.teamcenter.services.strong.classification._2007_01.Classification.CreateClassificationObjectsResponse;
import com.teamcenter.services.strong.classification._2007_01.Classification.GetClassificationObjectsResponse;
import com.teamcenter.services.strong.classification._2007_01.Classification.UpdateClassificationObjectsResponse;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.Arrays;

public class ClassificationService {
    private final Connection connection;

    private ClassificationService(Connection connection) {
        this.connection = connection;
    }

    public static ClassificationService getService(Connection connection) {
        return new ClassificationService(connection);
    }

    public GetClassificationObjectsResponse getClassificationObjects(ModelObject[] objects) {
        GetClassificationObjectsResponse response = new GetClassificationObjectsResponse();
        for (ModelObject object : objects) {
            String classId = connection.get(object.getUid(), "class_id");
            if (classId == null) {
                response.data.addPartialError(object.getUid() + " is not a classification object");
                continue;
            }
            // Only classId and clsObjTag are filled in here. The attr.* values, instance_id,
            // unit_base and classified that createClassificationObjects stores are not read back,
            // so properties stays an empty array and wsoId stays null. The library's call, by
            // contrast, returns each classification object's attribute values.
            ClassificationObject co = new ClassificationObject();
            co.classId = classId;
            co.clsObjTag = object;
            response.clsObjs.put(object, co);
        }
        return response;
    }

    /** Makes a classification object on each wsoId and adds it to that object's IMAN_classification. */
    public CreateClassificationObjectsResponse createClassificationObjects(ClassificationObject[] objects) {
        CreateClassificationObjectsResponse response = new CreateClassificationObjectsResponse();
        for (ClassificationObject co : objects) {
            if (checkClass(co, response.data)) {
                String uid = connection.create("ClassificationObject");
                String wso = co.wsoId.getUid();
                connection.set(uid, "class_id", co.classId);
                connection.set(uid, "classified", wso);
                connection.set(uid, "instance_id", co.instanceId);
                connection.set(uid, "unit_base", co.unitBase);
                setAttributes(uid, co);
                String list = connection.get(wso, "IMAN_classification");
                connection.set(wso, "IMAN_classification", list == null || list.isEmpty() ? uid : list + "," + uid);
                response.data.addPlainObject(ModelObject.load(connection, uid));
            }
        }
        connection.save();
        return response;
    }

    /** Sets the given attribute values on each clsObjTag. */
    public UpdateClassificationObjectsResponse updateClassificationObjects(ClassificationObject[] objects) {
        UpdateClassificationObjectsResponse response = new UpdateClassificationObjectsResponse();
        for (ClassificationObject co : objects) {
            if (checkClass(co, response.data)) {
                setAttributes(co.clsObjTag.getUid(), co);
                response.data.addPlainObject(co.clsObjTag);
            }
        }
        connection.save();
        return response;
    }

    /** Whether the class exists and holds every attribute given; a partial error otherwise. */
    private boolean checkClass(ClassificationObject co, ServiceData data) {
        String attributes = connection.get("class." + co.classId);
        if (attributes == null) {
            data.addPartialError("No classification class has the ID " + co.classId);
            return false;
        }
        for (ClassificationProperty property : co.properties) {
            if (!Arrays.asList(attributes.split(",")).contains(String.valueOf(property.attributeId))) {
                data.addPartialError("Class " + co.classId + " has no attribute " + property.attributeId);
                return false;
            }
        }
        return true;
    }

    private void setAttributes(String uid, ClassificationObject co) {
        for (ClassificationProperty property : co.properties) {
            String[] values = new String[property.values.length];
            for (int i = 0; i < values.length; i++) {
                values[i] = property.values[i].dbValue;
            }
            connection.set(uid, "attr." + property.attributeId, String.join(",", values));
        }
    }
}
