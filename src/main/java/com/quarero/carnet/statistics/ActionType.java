/*
 * Marks each logged entry: in for single events and out for the end of a timed duration.
 */
package com.quarero.carnet.statistics;

public enum ActionType {
	in, out
}
