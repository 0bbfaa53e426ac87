// Stand-in for the PLM server's SOA client library (see README): the preferences getPreferences2 returns.
package com.teamcenter.services.strong.core._2010_04;

public class Session {
    public static class MultiPreferenceResponse2 {
        public ReturnedPreferences2[] preferences;
    }

    public static class ReturnedPreferences2 {
        public String[] values;
    }
}
