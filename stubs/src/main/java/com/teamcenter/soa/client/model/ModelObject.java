// Stand-in for the PLM server's SOA client library (see README): the client's copy of a server object.
// Only the properties loaded (object_string at first, then those asked for by getProperties) can be
// read; refresh reloads them from the server's data.
package com.teamcenter.soa.client.model;

import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.exceptions.NotLoadedException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ModelObject {
    private Connection server;
    private String uid;
    private final Map<String, String> loaded = new HashMap<String, String>();

    /** The object uid as the server holds it, of the class named by its type, or null when unknown. */
    public static ModelObject load(Connection server, String uid) {
        String type = server.get(uid, "type");
        if (type == null) {
            return null;
        }
        ModelObject object;
        try {
            object = (ModelObject) Class.forName(ModelObject.class.getPackage().getName() + ".strong." + type)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            object = new ModelObject();
        }
        object.server = server;
        object.uid = uid;
        object.fetch("object_string");
        return object;
    }

    public String getUid() {
        return uid;
    }

    public void fetch(String name) {
        loaded.put(name, server.get(uid, name));
    }

    public void refresh() {
        for (String name : new ArrayList<String>(loaded.keySet())) {
            fetch(name);
        }
    }

    protected String value(String name) throws NotLoadedException {
        if (!loaded.containsKey(name)) {
            throw new NotLoadedException("Property " + name + " of " + uid + " is not loaded");
        }
        return loaded.get(name);
    }

    /** A reference property: the objects whose UIDs it lists, comma-separated. */
    @SuppressWarnings("unchecked")
    protected <T extends ModelObject> T[] references(String name, Class<T> type) throws NotLoadedException {
        String value = value(name);
        String[] uids = value == null || value.isEmpty() ? new String[0] : value.split(",");
        T[] objects = (T[]) Array.newInstance(type, uids.length);
        for (int i = 0; i < uids.length; i++) {
            objects[i] = type.cast(load(server, uids[i]));
        }
        return objects;
    }

    public String get_object_string() throws NotLoadedException {
        return value("object_string");
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ModelObject && uid.equals(((ModelObject) other).uid);
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }

    @Override
    public String toString() {
        return uid;
    }
}
