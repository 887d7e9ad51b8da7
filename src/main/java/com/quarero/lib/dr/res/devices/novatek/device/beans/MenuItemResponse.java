/*
 * Parses the menu item reply into DynamicConfig entries: for each Item tag it reads the name and
 * command, maps the command to a key through DrHelper, pairs the option Index values with their Id
 * texts, and stores an ItemWrapper. An item is skipped when Cmd is missing, the key lookup returns
 * null, or the Index and Id lists are empty or differ in length. Status is set to OK however many
 * items are kept.
 */
package com.quarero.lib.dr.res.devices.novatek.device.beans;

import com.quarero.lib.dr.res.setting.config.DynamicConfig;
import com.quarero.lib.dr.res.setting.config.ItemWrapper;
import com.quarero.lib.dr.res.utils.DrHelper;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Describe: 配置项吗，名称
 */

public class MenuItemResponse extends DeviceResponse {
    public DynamicConfig dynamicConfig;

    public MenuItemResponse() {
        dynamicConfig = new DynamicConfig();
    }

    @Override
    public void parse(String xml) {
        status = TIMA_ERROR_OK;
        Document doc = Jsoup.parse(xml);
        Elements itemElements = doc.getElementsByTag("Item");
        for (Element element : itemElements) {
            //name
            String name = getFirstTagText(element, "Name");
            // The name is null when the item has no Name tag, and it is passed to getMenuItemText
            // as is.
            name = DrHelper.get().getMenuItemText(name);
            //command
            String cmd = getFirstTagText(element, "Cmd");
            if (cmd != null) {
                //command
                int command = parseIntOrDefault(cmd);
                String cmdStr = DrHelper.get().getElementKey(command);
                if (cmdStr != null) {
                    //id ,id对应的text
                    List<String> ids = new ArrayList<>();
                    List<String> texts = new ArrayList<>();
                    boolean collected = collectIdsAndTexts(element, ids, texts);
                    if (collected) {
                        //包装定义好的viewType
                        dynamicConfig.putItemWrapper(ItemWrapper.fromIdsAndTexts(name, cmdStr, ids, texts));
                    }
                }
            }
        }
    }

    /**
     * Index texts become the option ids and the translated Id texts become their labels, matched
     * by position; two Index and two Id tags give two pairs, while two Index tags and one Id tag
     * return false and add nothing.
     */
    private boolean collectIdsAndTexts(Element element, List<String> ids, List<String> texts) {
        Elements indexElements = element.getElementsByTag("Index");
        if (indexElements == null || indexElements.size() == 0) {
            return false;
        }
        Elements idElements = element.getElementsByTag("Id"); //id
        if (idElements == null || idElements.size() == 0) {
            return false;
        }
        if (indexElements.size() != idElements.size()) {
            return false;
        }
        for (Element idEle : indexElements) {
            ids.add(idEle.text()); //放id
        }
        for (Element idEle : idElements) {
            texts.add(DrHelper.get().getMenuItemText(idEle.text())); // 放id 对应的 text
        }
        return true;
    }

    private int parseIntOrDefault(String cmd) {
        int command;
        try {
            command = Integer.parseInt(cmd);
        } catch (NumberFormatException e) {
            command = -1;
        }
        return command;
    }

    /**
     * 获取当前元素中第一个指定标签的文本
     */
    private String getFirstTagText(Element element, String tagStr) {
        Elements tag = element.getElementsByTag(tagStr);
        // Returns null, not an empty string, when no matching tag exists; the search covers nested
        // descendants too.
        return (tag != null && tag.size() > 0) ? tag.first().text() : null;
    }


}
