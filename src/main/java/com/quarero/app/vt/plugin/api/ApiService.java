/*
 * Retrofit declaration of the plugin sign-in call: POSTs a SignIn4PluginRequest as the JSON body
 * and returns a Response.
 */
package com.quarero.app.vt.plugin.api;

import com.quarero.app.vt.plugin.api.request.SignIn4PluginRequest;
import com.quarero.app.vt.plugin.api.response.Response;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ApiService {

    @POST("/carNet/sc/mg/signIn4Plugin")
    Call<Response> signIn4Plugin(@Body SignIn4PluginRequest request);
}
