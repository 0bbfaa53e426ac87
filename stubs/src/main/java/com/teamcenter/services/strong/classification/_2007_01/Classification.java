// Stand-in for the PLM server's SOA client library (see README): what the classification service takes and returns.
package com.teamcenter.services.strong.classification._2007_01;

import com.teamcenter.soa.client.model.ModelObject;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.HashMap;
import java.util.Map;

public class Classification {
    public static class ClassificationObject {
        public String classId;
        public String instanceId;
        public String unitBase;
        /** The object classified. */
        public ModelObject wsoId;
        /** The classification object itself. */
        public ModelObject clsObjTag;
        public ClassificationProperty[] properties = new ClassificationProperty[0];
    }

    public static class ClassificationProperty {
        public int attributeId;
        public ClassificationPropertyValue[] values;
    }

    public static class ClassificationPropertyValue {
        public String dbValue;
    }

    public static class CreateClassificationObjectsResponse {
        public ServiceData data = new ServiceData();
    }

    public static class UpdateClassificationObjectsResponse {
        public ServiceData data = new ServiceData();
    }

    public static class GetClassificationObjectsResponse {
        public ServiceData data = new ServiceData();
        public Map<ModelObject, ClassificationObject> clsObjs = new HashMap<ModelObject, ClassificationObject>();
    }
}
