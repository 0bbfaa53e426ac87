// Stand-in for the PLM server's SOA client library (see README): the preference names getPreferences2 takes.
package com.teamcenter.services.strong.core._2007_01;

public class Session {
    public static class ScopedPreferenceNames {
        public String[] names;
        public String scope;
    }
}
