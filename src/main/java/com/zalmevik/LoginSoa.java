/*
 * Logs in through the client Session's single connection and logs out again: loginSoa stores that
 * connection for logout, and logout clears it, so calling logout before login, or twice in a row,
 * does nothing.
 */
package com.zalmevik;

import com.teamcenter.clientx.Session;
import com.teamcenter.schemas.soa._2006_03.exceptions.ServiceException;
import com.teamcenter.services.strong.core.SessionService;
import com.teamcenter.soa.client.Connection;

import org.apache.log4j.Logger;

/**
 * 登录、登出服务器
 */
public class LoginSoa {
    private static final Logger log = Logger.getLogger(LoginSoa.class);

    private Connection connection;

    /**
     * 登录，返回的连接即 Session.getConnection() 给出的连接
     */
    public Connection loginSoa(String host, String username, String password, String group) throws ServiceException {
        new Session(host);
        // If login throws, the connection field keeps its earlier value, since it is assigned only
        // afterwards.
        SessionService.getService(Session.getConnection()).login(username, password, group);
        connection = Session.getConnection();
        log.warn("登录成功: " + username);
        return connection;
    }

    /**
     * 登出；未登录时什么也不做
     */
    public void logout() {
        if (connection != null) {
            SessionService.getService(connection).logout();
            connection = null;
            log.warn("已登出");
        }
    }
}
