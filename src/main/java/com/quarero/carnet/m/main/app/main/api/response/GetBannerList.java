package com.quarero.carnet.m.main.app.main.api.response;

import java.util.List;

public class GetBannerList extends Response {
    public List<Banner> list;

    public static class Banner {
        /**
         * An int id; passing it to BannerMarkRequest widens it to long without loss.
         */
        public int id;
        public String title;
        public String pictureUrl;
        public String linkUrl;
        public String linkType;
        public boolean displayMarked;
        /** For a WeChat mini-program link: its id and the page to open. */
        public String appletId;
        public String path;
    }
}
