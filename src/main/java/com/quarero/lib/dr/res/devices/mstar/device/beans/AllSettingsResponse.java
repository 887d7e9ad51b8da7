package com.quarero.lib.dr.res.devices.mstar.device.beans;

import com.quarero.lib.dr.res.setting.config.DynamicConfig;
import com.quarero.lib.dr.res.utils.DrHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 通用响应结果包装.
 *
 * @see DeviceResponse <pre>
 *      属性存放相应cgi结果的key-value
 *
 * @see #parse(String)
 *
 *      属性存放有效的数据结构.
 * @see #dynamicConfig
 * </pre>
 */
public class AllSettingsResponse extends DeviceResponse {
    public CameraMenuResponse cameraMenu;
    public String             ssid;
    public String             password;
    public DynamicConfig dynamicConfig = new DynamicConfig();
    /**
     * Live stream addresses of a multi-camera device, one per <rtsp> element (a path such as
     * "/liveRTSP/av1"); empty for a device with one stream.
     */
    public ArrayList<String> liveRtsps = new ArrayList<>();

    /**
     * Replaces the base parse, so raw is not stored, cusParse is not run and status is always OK,
     * even for a body with no menu tags.
     */
    @Override
    public void parse(String response) {
        status = TIMA_ERROR_OK;

        Document doc = Jsoup.parse(response);
        List<Element> menus = doc.getElementsByTag("menu");
        for (Element menu : menus) {
            String menuId = menu.attr("id");
            Elements items = menu.getElementsByTag("item");

            if (items != null) {
                for (Element item : items) {
                    // Each item text is stored under its menu id and item id attributes. A missing
                    // id attribute comes through as an empty string.
                    String itemId = item.attr("id");
                    String itemText = item.text();
                    dynamicConfig.addItem(menuId, itemId, itemText);
                }
            }
        }
        for (Element rtsp : doc.getElementsByTag("rtsp")) {
            liveRtsps.add("rtsp://" + DrHelper.get().deviceIP() + rtsp.text());
        }
    }
}
