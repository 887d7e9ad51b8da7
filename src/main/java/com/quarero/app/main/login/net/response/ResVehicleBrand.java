/*
 * Response listing vehicle brands, which sort correctly only after each Brand is filled.
 */
package com.quarero.app.main.login.net.response;

import com.quarero.app.main.login.net.entity.Brand;

import java.util.List;

public class ResVehicleBrand extends Response{
    public List<Brand> list;
}
