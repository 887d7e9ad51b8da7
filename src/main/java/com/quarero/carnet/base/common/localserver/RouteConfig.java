/*
 * A value that pairs a path and a content type with a Handler; the three fields are set once in
 * the constructor and only read afterwards.
 */
package com.quarero.carnet.base.common.localserver;

import org.apache.http.HttpEntity;

/**
 * One route of the local server: the first path segment it answers, the reply's content type,
 * and the handler that makes the reply.
 */
public class RouteConfig {

    public interface Handler {
        /**
         * Builds the reply for a GET of uri, and throws ResourceException when there is nothing to
         * give.
         */
        HttpEntity get(String uri) throws ResourceException;

        /**
         * Builds the reply for a POST of uri, with the request body passed in as data; it declares
         * no checked exception.
         */
        HttpEntity post(String uri, String data);
    }

    private final String path;
    private final String contentType;
    private final Handler handler;

    public RouteConfig(String path, String contentType, Handler handler) {
        this.path = path;
        this.contentType = contentType;
        this.handler = handler;
    }

    public String getPath() {
        return path;
    }

    public String getContentType() {
        return contentType;
    }

    public Handler getHandler() {
        return handler;
    }
}
