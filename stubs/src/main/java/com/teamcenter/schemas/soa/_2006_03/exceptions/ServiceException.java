// Stand-in for the PLM server's SOA client library (see README): a service call the server refused.
package com.teamcenter.schemas.soa._2006_03.exceptions;

public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
