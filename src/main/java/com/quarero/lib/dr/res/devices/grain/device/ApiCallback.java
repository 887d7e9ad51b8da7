/*
 * Callback for one device command: classz is the response type to create and parse into, and sync
 * chooses a blocking call or a queued call that reports through onSuccess or onFailure. The
 * constructors without a class read T from the generic superclass, so they find it only when a
 * subclass fixes T, as the anonymous subclasses from the factories do.
 */
package com.quarero.lib.dr.res.devices.grain.device;

import com.quarero.lib.dr.res.devices.grain.device.beans.DeviceResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ApiCallback<T extends DeviceResponse> {
	public Class<T> classz;
	public boolean sync;

	public ApiCallback() {
		resolveClassFromGeneric();
		this.sync = false;
	}

	public ApiCallback(boolean sync) {
		this.sync = sync;
		resolveClassFromGeneric();
	}

	public ApiCallback(Class<T> classz, boolean sync) {
		this.classz = classz;
		this.sync = sync;
	}

	/**
	 * Only a subclass such as new ApiCallback<SomeResponse>(){} gives a parameterized superclass.
	 * If the argument is not a Class, for example a type variable, the cast throws and classz
	 * becomes null.
	 */
	private void resolveClassFromGeneric() {
		Type type = this.getClass().getGenericSuperclass(); //等价于 ApiCallback<DeviceResponse>
		if (type instanceof ParameterizedType) {
			Type actualType = ((ParameterizedType) type).getActualTypeArguments()[0];
			try {
				classz = (Class<T>) actualType;
			} catch (Exception e) {
				e.printStackTrace();
				classz = null;
			}
		}
	}

	public void onSuccess(T response) {
		// Do nothing.
	}

	public void onFailure(int status, String msg) {
		// Do nothing.
	}

	public static ApiCallback sync() {
		return new ApiCallback<DeviceResponse>(true) {
		};
	}

	/**
	 * Sets classz directly, because this subclass's type argument is the variable T and cannot be
	 * resolved.
	 */
	public static <T extends DeviceResponse> ApiCallback<T> sync(Class<T> classz) {
		return new ApiCallback<T>(classz, true) {
		};
	}

	public static ApiCallback async() {
		return new ApiCallback<DeviceResponse>(false) {
		};
	}
}
