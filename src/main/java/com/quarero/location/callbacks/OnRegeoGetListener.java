/*
 * Callback through which RegeocodeTask hands each reverse-geocoding answer onward.
 */
package com.quarero.location.callbacks;

import com.quarero.location.model.RegeoEntity;

/**
 * 拿到逆坐标结果后的回调
 *
 */
public interface OnRegeoGetListener {
	public void onRegecodeGet(RegeoEntity entity);
}
