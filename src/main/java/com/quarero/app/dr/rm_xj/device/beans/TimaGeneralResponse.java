/*
 * Concrete response that adds nothing to the base TimaResponse fields.
 */
package com.quarero.app.dr.rm_xj.device.beans;

public class TimaGeneralResponse extends TimaResponse {
}
