/*
 * Wraps a list of Plugin entries; the list itself may be null or empty.
 */
package com.quarero.app.vt.plugin.api.request;

import java.util.List;

public class SignIn4PluginRequest {
    public List<Plugin> plugDtoList;
}
