/*
 * Defines the single log category value, MobileAction.
 */
package com.quarero.carnet.statistics;

public enum LogType {

	
	MobileAction
}
