// Stand-in for the PLM server's SOA client library (see README): the client's session, holding the
// one connection that the program's calls go through. The host is not contacted; the server runs
// in-process (see Connection).
package com.teamcenter.clientx;

import com.teamcenter.soa.client.Connection;

public class Session {
    private static Connection connection;

    public Session(String host) {
        connection = new Connection();
    }

    public static Connection getConnection() {
        return connection;
    }
}
