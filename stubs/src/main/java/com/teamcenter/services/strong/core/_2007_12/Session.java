// Stand-in for the PLM server's SOA client library (see README): the session state setUserSessionState takes.
package com.teamcenter.services.strong.core._2007_12;

public class Session {
    public static class StateNameValue {
        public String name;
        public String value;
    }
}
