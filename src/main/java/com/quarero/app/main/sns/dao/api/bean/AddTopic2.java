/*
 * Request body for publishing a post. It carries text fields, forum and goods id lists, a location
 * with coordinates, and media described as MideaDTO entries: video holds one entry and picture
 * holds many. The lists start empty rather than null, so callers can add to them directly.
 */
package com.quarero.app.main.sns.dao.api.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布帖子请求：category "01"系统视频 "02"系统图片 "03"用户视频 "04"用户图片
 */
public class AddTopic2 {
    public String category;
    public String title;
    public String comment;
    public List<String> topicForums = new ArrayList<>();
    public List<String> goodIds = new ArrayList<>();
    public String location;
    public double latitude;
    public double longitude;
    public MideaDTO video;
    public String videoThumbnail;
    public List<MideaDTO> picture = new ArrayList<>();

    public static class MideaDTO {
        public String qiniuurl;
        public long size;
        public int width;
        public int height;
        public int duration;

        /**
         * Fills all five fields in one call, storing url into qiniuurl.
         */
        public static MideaDTO create(String url, long size, int width, int height, int duration) {
            MideaDTO dto = new MideaDTO();
            dto.qiniuurl = url;
            dto.size = size;
            dto.width = width;
            dto.height = height;
            dto.duration = duration;
            return dto;
        }
    }
}
