/*
 * Static helpers shared by the vehicle screens: sorting brand lists and passing the chosen brand's
 * series list from the picker to the series screen.
 */
package com.quarero.app.main.login.vehicle;

import com.quarero.app.main.login.net.entity.Brand;
import com.quarero.app.main.login.net.entity.Series;

import java.util.Collections;
import java.util.List;

public class BrandKit {


    /**
     * 当前选中品牌的车系列表
     */
    private static List<Series> seriesList;

    /**
     * 对每个品牌调用fill
     *
     * @param values 需要操作的数据
     */
    public static void fill(List<Brand> values) {
        for (Brand brand : values) {
            brand.fill();
        }
    }

    public static synchronized List<Series> getSeriesList() {
        return seriesList;
    }

    public static synchronized void setSeriesList(List<Series> list) {
        seriesList = list;
    }

    public static void sort(List<Brand> values){
        // fill runs on every brand before the sort, so the ordering can use whatever fill
        // prepares.
        fill(values);
        Collections.sort(values);
    }

}
