// Stand-in for the PLM server's SOA client library (see README): login against the users of the
// in-process server's data (user.<name>=<password>), the session's state and site preferences
// (pref.<scope>.<name>=values, comma-separated).
package com.teamcenter.services.strong.core;

import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.core._2007_01.Session.ScopedPreferenceNames;
import com.teamcenter.services.strong.core._2007_12.Session.StateNameValue;
import com.teamcenter.services.strong.core._2010_04.Session.MultiPreferenceResponse2;
import com.teamcenter.services.strong.core._2010_04.Session.ReturnedPreferences2;
import com.teamcenter.soa.client.Connection;
import com.teamcenter.soa.client.model.ServiceData;

import java.util.ArrayList;
import java.util.List;

public class SessionService {
    private final Connection connection;

    private SessionService(Connection connection) {
        this.connection = connection;
    }

    public static SessionService getService(Connection connection) {
        return new SessionService(connection);
    }

    /**
     * The group is neither checked nor used in this stub, unlike the server, whose login puts the
     * session in that group.
     */
    public void login(String username, String password, String group) throws ServiceException {
        if (password == null || !password.equals(connection.get("user." + username))) {
            throw new ServiceException("Invalid user ID or password: " + username);
        }
    }

    /**
     * Only the client session state is cleared here, whereas the server would end the session.
     */
    public void logout() {
        connection.getClientSessionState().clear();
    }

    public ServiceData setUserSessionState(StateNameValue[] pairs) {
        for (StateNameValue pair : pairs) {
            connection.getClientSessionState().put(pair.name, pair.value);
        }
        return new ServiceData();
    }

    public MultiPreferenceResponse2 getPreferences2(ScopedPreferenceNames[] names) {
        List<ReturnedPreferences2> found = new ArrayList<ReturnedPreferences2>();
        for (ScopedPreferenceNames scoped : names) {
            for (String name : scoped.names) {
                String values = connection.get("pref." + scoped.scope + "." + name);
                if (values != null) {
                    ReturnedPreferences2 preference = new ReturnedPreferences2();
                    preference.values = values.isEmpty() ? new String[0] : values.split(",");
                    found.add(preference);
                }
            }
        }
        MultiPreferenceResponse2 response = new MultiPreferenceResponse2();
        response.preferences = found.toArray(new ReturnedPreferences2[0]);
        return response;
    }
}
