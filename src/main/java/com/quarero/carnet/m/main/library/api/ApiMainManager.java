/*
 * Holds a single Retrofit ApiService backed by OkHttp and wraps each vehicle and device endpoint
 * in a method that turns a request bean into call arguments. Each endpoint method hands its Call
 * to request(), which calls onStart, enqueues the call, then reports one of onSuccess or onFailed
 * followed by onStop. init must be called before getInstance, which returns null until then.
 */
package com.quarero.carnet.m.main.library.api;

import android.content.Context;

import com.quarero.carnet.base.config.AppConfig;
import com.quarero.carnet.m.main.library.api.bean.Request;
import com.quarero.carnet.m.main.library.api.bean.Response;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiMainManager {
	private static ApiMainManager apiManager;
	private ApiService apiService;
	/**
	 * Seconds, applied separately to the connect, read and write timeouts.
	 */
	private static final int TIME_OUT = 10;

	private ApiMainManager() {
		OkHttpClient httpClient = new OkHttpClient().newBuilder().connectTimeout(TIME_OUT, TimeUnit.SECONDS)
				.readTimeout(TIME_OUT, TimeUnit.SECONDS).writeTimeout(TIME_OUT, TimeUnit.SECONDS).build();
		String url = AppConfig.ServerUrls.getBaseUrl("");
		Retrofit retrofit = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create())
				.client(httpClient).build();
		apiService = retrofit.create(ApiService.class);
	}

	/**
	 * 初始化应用的Api管理器
	 * 
	 * @param context
	 *            应用上下文
	 */
	public static void init(Context context) {
		// Only the first call builds the manager; later calls keep the existing instance.
		if (apiManager == null) {
			apiManager = new ApiMainManager();
		}
	}

	/**
	 * 获取应用的Api管理器，必须先调用{@link #init(Context)}
	 * 
	 * @return 全局单例的ApiManager
	 */
	public static ApiMainManager getInstance() {
		return apiManager;
	}

	/**
	 * 是否已经有异常设备报警
	 * @param request 
	 * @param listener
	 */
	public void getDeviceException(Request.GetDeviceException request, final ApiCallback<Response.GetDeviceException> listener){
		Call<Response.GetDeviceException> call = apiService.getDeviceException(request.userToken);
		request(call, listener);
	}

	/**
	 * 高级设置-车辆违章情况
	 * @param request 
	 * @param listener
	 */
	public void getPenaltyDetails(Request.GetPenaltyDetails request, final ApiCallback<Response.GetPenaltyDetails> listener){
		Call<Response.GetPenaltyDetails> call = apiService.getPenaltyDetails(request.userToken);
		request(call, listener);
	}

	/**
	 * 查询车辆列表
	 * @param request 
	 * @param listener
	 */
	public void getVehicleList(Request.GetVehicleList request, final ApiCallback<Response.GetVehicleList> listener){
		Call<Response.GetVehicleList> call = apiService.getVehicleList(request.userToken);
		request(call, listener);
	}

	/**
	 * 是否有进行中的设备异常订单
	 * @param request 
	 * @param listener
	 */
	public void isDeviceException(Request.IsDeviceException request, final ApiCallback<Response.IsDeviceException> listener){
		Call<Response.IsDeviceException> call = apiService.isDeviceException(request.userToken);
		request(call, listener);
	}

	/**
	 * 删除用户车辆
	 * @param request 
	 * @param listener
	 */
	public void removeVehicle(Request.RemoveVehicle request, final ApiCallback<Response.RemoveVehicle> listener){
		// The DELETE body is a JSON object with exactly the userToken and carNo keys.
		HashMap<String, String> map = new HashMap<>();
		map.put("userToken", request.userToken);
		map.put("carNo", request.carNo);
		Call<Response.RemoveVehicle> call = apiService.removeVehicle(map);
		request(call, listener);
	}

	/**
	 * 保存车辆信息
	 * @param request 
	 * @param listener
	 */
	public void saveVehicle(Request.SaveVehicle request, final ApiCallback<Response.SaveVehicle> listener){
		// Gson serializes the whole bean as the POST body.
		Call<Response.SaveVehicle> call = apiService.saveVehicle(request);
		request(call, listener);
	}

	/**
	 * 高级设置-添加车辆的高级服务消息通知到车志号
	 * @param request 
	 * @param listener
	 */
	public void updateVehicleIsNotify(Request.UpdateVehicleIsNotify request,  final ApiCallback<Response.UpdateVehicleIsNotify> listener){
		Call<Response.UpdateVehicleIsNotify> call = apiService.updateVehicleIsNotify(request);
		request(call, listener);
	}

	/**
	 * 由Retrofit发起的异步网络请求
	 * 
	 * @param call
	 *            网络请求对象
	 * @param callback
	 *            请求回调
	 * @param <T>
	 *            回调的模型
	 */
	private <T extends Response> void request(Call<T> call, final ApiCallback<T> callback) {
		// Runs on the caller's thread before the call is queued, so it always comes before the
		// other callbacks.
		callback.onStart();

		// Retrofit on Android delivers both callbacks on the main thread.
		call.enqueue(new Callback<T>() {
			@Override
			public void onFailure(Call<T> call, Throwable t) {
				// Transport failures such as a timeout get the code -500 and the exception
				// message.
				callback.onFailed(errorResponse("-500", t.getMessage()));
				callback.onStop();
			}

			@Override
			public void onResponse(Call<T> call, retrofit2.Response<T> response) {
				if (response.isSuccessful()) {
					T body = response.body();
					// A 2xx reply can still have no body; that case and the non-2xx case below are
					// failures without a code, which ApiErrorHandler shows as a network error.
					if (body == null) {
						callback.onFailed(errorResponse("HTTP Response body is empty!"));
					} else if (body.isSuccessful()) {
						callback.onSuccess(body, false);
					} else {
						callback.onFailed(body);
					}
				} else {
					// For example, a 404 reply gives the message HTTP ERROR CODE:404.
					callback.onFailed(errorResponse("HTTP ERROR CODE:" + response.code()));
				}
				// Reached after every branch, so onStop follows each onSuccess or onFailed.
				callback.onStop();
			}
		});
	}

	/**
	 * 返回一个错误的数据模型
	 * 
	 * @param msg
	 *            错误信息
	 * @return 错误的数据模型
	 */
	private Response errorResponse(String msg) {
		// Leaves returnErrCode unset, unlike the two-argument version.
		Response response = new Response();
		response.returnSuccess = false;
		response.returnErrMsg = msg;
		return response;
	}

	/**
	 * 返回一个错误的数据模型
	 * 
	 * @param errorCode
	 *            错误码
	 * @param msg
	 *            错误信息
	 * @return 错误的数据模型
	 */
	private Response errorResponse(String errorCode, String msg) {
		Response response = new Response();
		response.returnSuccess = false;
		response.returnErrMsg = msg;
		response.returnErrCode = errorCode;
		return response;
	}
}
