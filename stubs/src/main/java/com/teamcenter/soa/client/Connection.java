// Stand-in for the PLM server's SOA client library (see README): a connection to a server that runs
// in-process. The server's data is one UTF-8 properties file, named by the system property
// stubs.data (default target/stubs-server.properties) and copied from stubs/server.properties when
// missing; every change is written back at once. Objects are held as obj.<uid>.<property>=value.
package com.teamcenter.soa.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

public class Connection {
    private final File file = new File(System.getProperty("stubs.data", "target/stubs-server.properties"));
    private final Properties data = new Properties();
    private final Map<String, String> state = new HashMap<String, String>();

    public Connection() {
        try {
            if (!file.exists()) {
                file.getAbsoluteFile().getParentFile().mkdirs();
                Files.copy(new File("stubs/server.properties").toPath(), file.toPath());
            }
            try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                data.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Map<String, String> getClientSessionState() {
        return state;
    }

    /** A setting of the server's data (user.*, pref.*, class.*, template.*), or null. */
    public String get(String key) {
        return data.getProperty(key);
    }

    /** A property of the object uid, or null. */
    public String get(String uid, String name) {
        return data.getProperty("obj." + uid + "." + name);
    }

    /** Sets (or, for null, removes) a property of the object uid; save() writes it back. */
    public void set(String uid, String name, String value) {
        if (value == null) {
            data.remove("obj." + uid + "." + name);
        } else {
            data.setProperty("obj." + uid + "." + name, value);
        }
    }

    /** All properties of the object uid, by name. */
    public Map<String, String> properties(String uid) {
        Map<String, String> props = new TreeMap<String, String>();
        String prefix = "obj." + uid + ".";
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                props.put(key.substring(prefix.length()), data.getProperty(key));
            }
        }
        return props;
    }

    /** The UIDs, in order, of the objects of this type whose properties hold all of these values. */
    public List<String> find(String type, Map<String, String> values) {
        List<String> uids = new ArrayList<String>();
        for (String key : new TreeSet<String>(data.stringPropertyNames())) {
            if (key.startsWith("obj.") && key.endsWith(".type") && data.getProperty(key).equals(type)) {
                String uid = key.substring(4, key.length() - 5);
                if (properties(uid).entrySet().containsAll(values.entrySet())) {
                    uids.add(uid);
                }
            }
        }
        return uids;
    }

    /** A new object of this type, with a UID made from the type's first letters. */
    public String create(String type) {
        String prefix = type.substring(0, 3).toUpperCase();
        int n = 1;
        while (get(prefix + n, "type") != null) {
            n++;
        }
        set(prefix + n, "type", type);
        return prefix + n;
    }

    public void save() {
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            data.store(out, "PLM server stand-in data");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
