/*
 * Retrofit declarations of the vehicle and device endpoints; the four read calls are GETs that
 * pass the token as a query parameter, and the write calls send JSON bodies.
 */
package com.quarero.carnet.m.main.library.api;

import com.quarero.carnet.m.main.library.api.bean.Request;
import com.quarero.carnet.m.main.library.api.bean.Response;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface ApiService {

	/**
	 * The paths begin with a slash, so Retrofit resolves them against the host root of the base
	 * URL and drops any path the base URL has.
	 */
	@GET("/carNet/sc/mg/getDeviceException")
	Call<Response.GetDeviceException> getDeviceException(
			@Query("userToken") String userToken);

	@GET("/carNet/sc/mg/getPenaltyDetails")
	Call<Response.GetPenaltyDetails> getPenaltyDetails(
			@Query("userToken") String userToken);

	@GET("/carNet/sc/mg/getVehicleList")
	Call<Response.GetVehicleList> getVehicleList(
			@Query("userToken") String userToken);

	@GET("/carNet/sc/mg/isDeviceException")
	Call<Response.IsDeviceException> isDeviceException(
			@Query("userToken") String userToken);

	@HTTP(method = "DELETE", path = "/carNet/sc/mg/removeVehicle", hasBody = true)
	Call<Response.RemoveVehicle> removeVehicle(@Body HashMap<String, String> map);

	@POST("/carNet/sc/mg/saveVehicle")
	Call<Response.SaveVehicle> saveVehicle(@Body Request.SaveVehicle request);

	@PUT("/carNet/sc/mg/updateVehicleIsNotify")
	Call<Response.UpdateVehicleIsNotify> updateVehicleIsNotify(@Body Request.UpdateVehicleIsNotify request);
}
