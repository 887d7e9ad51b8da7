/*
 * Parses the movie size options reply into two parallel lists under the fixed name MOVIE_SIZE, one
 * Index id and one Name text per Item tag. Both lists are null until parse runs, which creates
 * them fresh and sets status to OK.
 */
package com.quarero.lib.dr.res.devices.novatek.device.beans;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Describe: 视屏大小选项，宽x高k
 */
public class MovieSizeResponse extends DeviceResponse {
    public String name;
    public List<String> texts;
    public List<String> ids;

    public MovieSizeResponse(){
        name = "MOVIE_SIZE";
        texts = null;
        ids = null;
    }

    @Override
    public void parse(String xml) {
        status = TIMA_ERROR_OK;
        texts = new ArrayList<>();
        ids = new ArrayList<>();
        Document doc = Jsoup.parse(xml);
        cusParse(doc);
    }

    @Override
    public void cusParse(Document doc) {
        Elements files = doc.getElementsByTag("Item");
        for (Element fileElement : files) {
            //id
            String id = getFirstTagText(fileElement,"Index");
            ids.add(id);
            //name
            String name = getFirstTagText(fileElement,"Name");
            texts.add(name);
        }
    }

    private String getFirstTagText(Element element, String tagStr) {
        Elements tag = element.getElementsByTag(tagStr);
        return (tag != null && tag.size() > 0) ? tag.first().text() : null;
    }
}
