/*
 * Callback base for typed API calls; only onSuccess must be overridden, the other hooks default to
 * no-ops.
 */
package com.quarero.app.vt.plugin.api;

import com.quarero.app.vt.plugin.api.response.Response;

public abstract class ApiCallback<T extends Response> {

    public void onStart() {
    }

    public abstract void onSuccess(T response, boolean fromCache);

    public void onFailed(Response rs) {
    }

    public void onStop() {
    }

}
