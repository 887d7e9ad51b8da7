/*
 * Response listing notices, each with an id, validity bounds, type, terminal, text, picture and
 * link fields, and an int affectCount. toString shows the list and the three inherited status
 * fields. NoticeDto has no toString of its own, so each entry prints as Object's default form.
 */
package com.quarero.carnet.m.main.app.main.api.response;

import java.util.List;

public class NoticeResponse extends Response {
    public List<NoticeDto> list;

    @Override
    public String toString() {
        return "NoticeResponse{" +
                "list=" + list +
                ", returnSuccess=" + returnSuccess +
                ", returnErrCode='" + returnErrCode + '\'' +
                ", returnErrMsg='" + returnErrMsg + '\'' +
                '}';
    }

    /**
     * When linkType is APPLET, appletId and path name the target in place of jumpUrl.
     */
    public static class NoticeDto {
        public long id;
        public String validDateBegin;
        public String validDateEnd;
        public String type;
        public String terminal;
        public String title;
        public String description;
        public String picUrl;
        public String picCache;
        public String jumpUrl;
        public int affectCount;
        /**
         * Starts false on every new NoticeDto, and nothing in this class sets it.
         */
        public boolean fetched = false;

        public String linkType;

        /**
         * The WeChat mini program and its page, for linkType APPLET.
         */
        public String appletId;
        public String path;

        public String status;

    }
}
