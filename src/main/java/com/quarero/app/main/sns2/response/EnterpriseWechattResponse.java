/*
 * Response carrying a list of RecordItem entries. Each entry has a name, a picture URL, a request
 * URL, an id, a type, an applet id and a path.
 */
package com.quarero.app.main.sns2.response;

import java.util.List;

public class EnterpriseWechattResponse extends Response {
    public List<RecordItem> record;

    @Override
    public String toString() {
        return "EnterpriseWechattResponse{" +
                "record=" + record +
                '}';
    }

    /**
     * The public no-argument constructor sits beside the picture-only one, so an item can be
     * created empty and filled in through its public fields.
     */
    public static class RecordItem {
        public String name;
        public String pictureUrl;
        public String requestUrl;
        public int id;
        public int type;
        public String appletId;
        public String path;

        public RecordItem() {
        }

        /**
         * The output leaves out id, so two items that differ only in id print the same.
         */
        @Override
        public String toString() {
            return "RecordItem{" +
                    "name='" + name + '\'' +
                    ", pictureUrl='" + pictureUrl + '\'' +
                    ", requestUrl='" + requestUrl + '\'' +
                    ", type=" + type +
                    ", appletId='" + appletId + '\'' +
                    ", path='" + path + '\'' +
                    '}';
        }

        public RecordItem(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }
    }
}
