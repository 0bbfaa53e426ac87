// Stand-in for the PLM server's SOA client library (see README): the values setProperties takes.
package com.teamcenter.services.strong.core._2007_01;

public class DataManagement {
    public static class VecStruct {
        public String[] stringVec;
    }
}
