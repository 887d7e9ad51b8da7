/*
 * Carries one log text in the public, mutable logStr field.
 */
package com.quarero.carnet.statistics;

public class Request {
	public String logStr;
}
