/*
 * Response listing vehicle series, sortable by name through Series.compareTo.
 */
package com.quarero.app.main.login.net.response;

import com.quarero.app.main.login.net.entity.Series;

import java.util.List;

public class ResVehicleSeries extends Response {
    public List<Series> list;
}
