/*
 * Static helpers for the vehicle picker: fill each brand and then sort a brand list in place, and
 * hold a single series list shared between activities behind synchronized accessors.
 */
package com.quarero.app.main.login.vehicle;

import com.quarero.app.main.login.net.entity.Brand;
import com.quarero.app.main.login.net.entity.Series;

import java.util.Collections;
import java.util.List;

public class BrandKit {

    /**
     * 填充品牌相关信息
     */
    public static void fill(List<Brand> list) {
        for (Brand brand : list) {
            brand.fill();
        }
    }

    /**
     * Calls fill before sorting, so the sort sees filled brands; Collections.sort requires Brand
     * to be Comparable.
     */
    public static void sort(List<Brand> list) {
        // fill
        fill(list);

        // sort
        Collections.sort(list);
    }

    private static List<Series> seriesList;

    public static synchronized void setSeriesList(List<Series> list) {
        seriesList = list;
    }

    public static synchronized List<Series> getSeriesList() {
        return seriesList;
    }

}
