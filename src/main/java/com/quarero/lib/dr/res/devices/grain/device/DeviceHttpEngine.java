/*
 * Sends device commands as HTTP GET requests to the address DrHelper reports and turns JSON
 * replies into DeviceResponse objects with Gson. One lazily created instance uses a static
 * OkHttpClient and Gson shared by every call. action picks a blocking execute or a queued call
 * from callback.sync, and buildCall forms the URL the same way for both paths.
 */
package com.quarero.lib.dr.res.devices.grain.device;

import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quarero.lib.dr.res.devices.grain.device.beans.DeviceRequest;
import com.quarero.lib.dr.res.devices.grain.device.beans.DeviceResponse;
import com.quarero.lib.dr.res.utils.DrHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DeviceHttpEngine {
	private static final String TAG = "DeviceHttpEngine";

	private static final int CONNECT_TIMEOUT_SECONDS = 10;
	private static final int WRITE_TIMEOUT_SECONDS = 60;
	private static final int READ_TIMEOUT_SECONDS = 60;

	private static final OkHttpClient httpClient;
	private static final Gson gson;


	static {

		// Connect times out after 10 s and reads and writes after 60 s. The interceptor sets
		// "Connection: close" on every request, so no connection is kept alive between commands.
		httpClient = new OkHttpClient.Builder()
				.connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
				.addInterceptor(new Interceptor() {
					@Override
					public Response intercept(Chain chain) throws IOException {
						Request request = chain.request();
						Request newRequest = request.newBuilder()
								.header("Connection", "close")
								.build();

						return chain.proceed(newRequest);
					}
				})
				.build();

		gson = new GsonBuilder()
				.create();
	}


	private static DeviceHttpEngine instance = null;

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	synchronized
	public static DeviceHttpEngine getInstance() {
		if (instance == null) {
			instance = new DeviceHttpEngine();
		}
		return instance;
	}

	private DeviceHttpEngine() {
	}

	/**
	 * Wraps a bare command code as "?cmd=N" with no type, param or value.
	 */
	public <T extends DeviceResponse> T action(int cmd, ApiCallback<T> callback) {
		return action(DeviceRequest.get(cmd), callback);
	}

	public <T extends DeviceResponse> T action(@NonNull String params, @NonNull ApiCallback<T> callback) {

		// Pre-builds the result from classz's no-argument constructor and falls back to a plain
		// DeviceResponse when classz is null or construction fails. This object is returned on
		// sync failures and on every async call.
		T result = null;
		if (callback.classz != null) {
			try {
				result = (T) callback.classz.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}

		if (result == null) {
			result = (T) new DeviceResponse();
		}

		if (callback.sync) {//同步
			try {
				Response response = executeCall(params);//返回Status Code 和 信息 (String)
				// Sync status codes: -256 for a missing or empty body, and -1000 for a non-2xx
				// reply or any exception. Otherwise the result is replaced by the parsed object.
				if (response.isSuccessful()) {
					ResponseBody body = response.body();
					if (body == null) {
						result.status = -256;
					} else {
						String respBody = body.string();
						Log.d(TAG, respBody);

						if (TextUtils.isEmpty(respBody)) {
							result.status = -256;
						} else {
							// The sync path calls neither isOK nor the callback, so the caller
							// reads status from the returned object.
							result = gson.fromJson(respBody, callback.classz);
						}
					}
				} else {
					result.status = -1000;
				}
			} catch (Exception e) {
				e.printStackTrace();
				result.status = -1000;
			}
		} else {//异步
			// The outcome is delivered on an OkHttp worker thread. The returned result carries
			// only the Call, which the caller can use, for example, to cancel.
			result.call = enqueueCall(params, new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					callback.onFailure(-1000, e.getMessage());
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					try {
						if (response.isSuccessful()) {
							ResponseBody body = response.body();
							if (body == null) {
								callback.onFailure(-256, "Empty Response Body");
							} else {
								String responseBody = body.string();
								Log.d(TAG, responseBody);
								if (TextUtils.isEmpty(responseBody)) {
									callback.onFailure(-256, "Empty Resonse!");
								} else {
									T r = null;
									if (callback.classz == null) {
										// Without classz the body is parsed as the base
										// DeviceResponse.
										r = (T) gson.fromJson(responseBody, DeviceResponse.class);
									} else {
										r = gson.fromJson(responseBody, callback.classz);
									}

									// Gson yields null for input such as a JSON null. Only a reply
									// passing isOK reaches onSuccess, and any other reply passes
									// its own status to onFailure.
									if (r == null) {
										callback.onFailure(-256, "Unknown error!");
									} else if (r.isOK()) {
										callback.onSuccess(r);
									} else {
										callback.onFailure(r.status, "Unknown error(" + r.status + ")!");
									}
								}
							}
						} else {
							// For a non-2xx reply the HTTP code becomes the message and the status
							// is -1000.
							callback.onFailure(-1000, String.valueOf(response.code()));
						}
					} catch (Exception e) {
						e.printStackTrace();
						callback.onFailure(-1000, e.getMessage());
					}
				}
			});
		}

		return result;
	}

	private Call enqueueCall(String params, Callback callback) {
		Call call = buildCall(params);
		call.enqueue(callback);
		return call;
	}

	private Response executeCall(String params) throws IOException {
		Call call = buildCall(params);
		return call.execute();
	}

	private Call buildCall(String params) {
		String url = "http://" + DrHelper.get().deviceIP() + "/" + params;
		Request httpRequest = new Request.Builder()
				.url(url)
				.build();
		return httpClient.newCall(httpRequest);
	}

}
