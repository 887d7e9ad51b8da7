package com.quarero.standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The stand-in backend's forum (COMMUNITY host): posts, comments, likes, collections, shares,
 * follows of authors and of topics, reports, "not interested", the interaction messages a post's
 * author gets, and the counts the "mine" tab shows (MG2 /sc/user/info/details/own).
 *
 * Tables: topics (posts; "preference" marks a post the operator featured: the recommended tab and
 * a user's "selected" list; topicType "OFFICIAL" marks the operator's own posts, the old
 * forum's official tab), topic_comments, topic_agrees, topic_collections, topic_shares,
 * topic_uninterested, topic_reports, topic_browse, user_follows, topic_forums (the topics posts are
 * labelled with: no, topicName, topicIntroduce, topicPortrait, category, recommend), topic_forum_
 * categories (no, categoryName), topic_forum_follows, topic_forum_checks, goods (itemId, goodName,
 * goodImg, goodUrl, originalPrice, presentPrice), good_orders (userId, itemId, goodName, goodImg,
 * sku, orderDate), messages, report_categories (code, name), informations (ads: id, linkUrl,
 * pictureUrl, linkType, title), enterprise_wechat. The catalogue tables (topic_forums, categories,
 * goods, orders, report_categories, informations, enterprise_wechat) are filled by whoever runs the
 * backend; the rest only by the requests. A user is the one the login endpoints signed in: the
 * request's userToken is looked up in user_tokens and users.
 */
public class ForumEndpoints {

    private static final String NO_TOKEN = "VC_0002";
    private static final String BAD_PARAM = "VC_0001";

    public static void register(Backend b) {
        // Lists of posts.
        b.on("GET", "/topic/list/new", r -> cursorPage(b, r, visible(b, r, t -> matchesForum(t, r.param("topicForumNo")))));
        b.on("GET", "/topic/list/recommend", r -> {
            List<Map<String, Object>> all = visible(b, r, t -> Boolean.TRUE.equals(t.get("preference")) && matchesForum(t, r.param("topicForumNo")));
            int current = (int) Math.max(1, number(r.param("current")));
            int size = (int) Math.max(1, number(r.param("size")));
            List<Object> record = new ArrayList<>();
            for (int i = (current - 1) * size; i < Math.min(all.size(), current * size); i++) {
                record.add(forum(b, r, all.get(i)));
            }
            return Backend.ok(Backend.map("cursor", current, "next", current * size < all.size(), "size", record.size(),
                    "total", all.size(), "record", record));
        });
        b.on("GET", "/topic/list/follow/new", r -> withUser(b, r, me -> {
            me.put("followSeen", maxId(b.table("topics")));
            return cursorPage(b, r, visible(b, r, t -> has(b, "user_follows", "userId", me.get("userId"), "targetUserId", t.get("userId"))));
        }));
        b.on("GET", "/topic/list/follow/count", r -> withUser(b, r, me -> {
            long seen = me.get("followSeen") == null ? 0 : ((Number) me.get("followSeen")).longValue();
            int count = visible(b, r, t -> id(t) > seen && has(b, "user_follows", "userId", me.get("userId"), "targetUserId", t.get("userId"))).size();
            return Backend.ok(Backend.map("count", count, "status", count > 0 ? 2 : 0));
        }));
        b.on("GET", "/topic/details/push", r -> {
            Map<String, Object> first = find(b.table("topics"), "id", number(r.param("id")));
            List<Map<String, Object>> list = new ArrayList<>();
            if (first != null && !Boolean.TRUE.equals(first.get("deleted"))) {
                list.add(first);
            }
            for (Map<String, Object> t : visible(b, r, t -> "VIDEO".equals(t.get("mediaType")) && t != first)) {
                if (list.size() < Math.max(1, number(r.param("size")))) {
                    list.add(t);
                }
            }
            return cursorPage(b, r, list);
        });
        b.on("GET", "/user/topic/opus/own", r -> withUser(b, r, me -> cursorPage(b, r,
                visible(b, r, t -> String.valueOf(target(r, me)).equals(String.valueOf(t.get("userId")))))));
        b.on("GET", "/user/topic/preference/own", r -> withUser(b, r, me -> cursorPage(b, r,
                visible(b, r, t -> Boolean.TRUE.equals(t.get("preference")) && String.valueOf(target(r, me)).equals(String.valueOf(t.get("userId")))))));
        b.on("GET", "/user/topic/opus/collection", r -> withUser(b, r, me -> cursorPage(b, r,
                visible(b, r, t -> has(b, "topic_collections", "userId", me.get("userId"), "topicId", t.get("id"))))));
        b.on("GET", "/topic/details", r -> {
            Map<String, Object> t = find(b.table("topics"), "id", number(r.param("id")));
            if (t == null || Boolean.TRUE.equals(t.get("deleted"))) {
                return Backend.fail(BAD_PARAM, "帖子不存在或已删除");
            }
            t.put("accessCount", String.valueOf(number(String.valueOf(t.get("accessCount"))) + 1));
            return Backend.ok(forum(b, r, t));
        });

        // An article's page (the app opens it in a web view): its title and text.
        b.on("GET", "/article/*", r -> {
            Map<String, Object> t = find(b.table("topics"), "id", number(r.param("id")));
            return t == null || Boolean.TRUE.equals(t.get("deleted")) ? null
                    : "<html><body><h1>" + escape(t.get("title")) + "</h1><p>" + escape(t.get("comment")) + "</p></body></html>";
        });

        // Publishing (the old forum's path, which the publish screen still posts to).
        b.on("POST", "/topicApi/addTopic", r -> withUser(b, r, me -> addTopic(b, r, me)));

        // Comments.
        b.on("GET", "/operation/getTopComment", r -> {
            long topicId = number(r.param("topicId"));
            List<Map<String, Object>> top = new ArrayList<>();
            int all = 0;
            for (Map<String, Object> c : rows(b, "topic_comments")) {
                if (String.valueOf(topicId).equals(String.valueOf(c.get("topicId")))) {
                    all++;
                    if (c.get("rootId") == null) {
                        top.add(0, c);
                    }
                }
            }
            Map<String, Object> page = cursorSlice(top, number(r.param("cursor")), number(r.param("size")));
            List<Object> record = new ArrayList<>();
            for (Object c : (List<?>) page.get("record")) {
                record.add(comment(b, (Map<String, Object>) c, true));
            }
            page.put("record", record);
            page.put("other", all);
            return Backend.ok(page);
        });
        b.on("POST", "/operation/publishComment", r -> withUser(b, r, me -> publishComment(b, r.json(), me)));

        // Operations on a post.
        b.on("POST", "/user/operation/agree", r -> withUser(b, r, me -> toggle(b, "topic_agrees", me, r.param("topicId"), r.param("status"))));
        b.on("POST", "/user/operation/collection", r -> withUser(b, r, me -> toggle(b, "topic_collections", me, r.param("id"), r.param("status"))));
        b.on("POST", "/user/operation/share", r -> {
            Map<String, Object> topic = find(b.table("topics"), "id", number(r.param("id")));
            if (topic == null) {
                return Backend.fail(BAD_PARAM, "帖子不存在或已删除");
            }
            Map<String, Object> me = user(b, r);
            b.table("topic_shares").add(Backend.map("topicId", topic.get("id"), "userId", me == null ? null : me.get("userId")));
            return Backend.ok();
        });
        b.on("POST", "/user/operation/uninterested", r -> withUser(b, r, me -> {
            b.table("topic_uninterested").add(Backend.map("userId", me.get("userId"), "topicId", number(r.param("id"))));
            return Backend.ok();
        }));
        b.on("POST", "/user/topic/opus/delete", r -> withUser(b, r, me -> {
            Map<String, Object> topic = find(b.table("topics"), "id", number(r.param("id")));
            if (topic == null || !sameUser(topic.get("userId"), me.get("userId"))) {
                return Backend.fail(BAD_PARAM, "只能删除自己的帖子");
            }
            topic.put("deleted", true);
            return Backend.ok();
        }));
        b.on("POST", "/user/operation/report", r -> withUser(b, r, me -> {
            if (find(b.table("topics"), "id", number(r.param("id"))) == null) {
                return Backend.fail(BAD_PARAM, "帖子不存在或已删除");
            }
            b.table("topic_reports").add(Backend.map("userId", me.get("userId"), "topicId", number(r.param("id")), "reportReason", r.param("reportReason")));
            return Backend.ok();
        }));
        b.on("POST", "/user/operation/browseRecord", r -> {
            b.table("topic_browse").add(Backend.map("topicId", number(r.param("id")), "category", r.param("category"), "videoTime", r.param("videoTime"), "viewTime", r.param("viewTime")));
            return Backend.ok();
        });
        b.on("POST", "/user/topic/visit/total", r -> Backend.ok());

        // Authors.
        b.on("POST", "/user/topic/author/follow", r -> withUser(b, r, me -> {
            long target = number(r.param("targetUserId"));
            if (find(b.table("users"), "userId", target) == null || sameUser(target, me.get("userId"))) {
                return Backend.fail(BAD_PARAM, "用户不存在");
            }
            return toggle(b, "user_follows", me, "targetUserId", target, r.param("status"));
        }));
        b.on("GET", "/user/topic/author/list", r -> withUser(b, r, me -> {
            List<Object> users = new ArrayList<>();
            for (Map<String, Object> f : rows(b, "user_follows")) {
                Map<String, Object> u = sameUser(f.get("userId"), me.get("userId")) ? find(b.table("users"), "userId", f.get("targetUserId")) : null;
                if (u != null) {
                    users.add(Backend.map("id", u.get("userId"), "logoUrl", u.get("logoUrl"), "nickName", u.get("nickName"),
                            "vip", vip(b, u.get("userId")), "userIntroduce", u.get("introduction")));
                }
            }
            return page(users, r);
        }));
        b.on("GET", "/sc/user/info/details/own", r -> withUser(b, r, me -> {
            Object id = me.get("userId");
            return Backend.ok(Backend.map("nickName", me.get("nickName"), "userIntroduce", me.get("introduction"),
                    "opuCount", String.valueOf(visible(b, r, t -> sameUser(t.get("userId"), id)).size()),
                    "collectionCount", String.valueOf(visible(b, r, t -> has(b, "topic_collections", "userId", id, "topicId", t.get("id"))).size()),
                    "followCount", count(b, "user_follows", "userId", id),
                    "preferenceCount", visible(b, r, t -> Boolean.TRUE.equals(t.get("preference")) && sameUser(t.get("userId"), id)).size()));
        }));

        // Topics (labels).
        b.on("GET", "/topicForum/category", r -> Backend.ok(Backend.map("record", rows(b, "topic_forum_categories"))));
        b.on("GET", "/topicForum/list", r -> page(topicForums(b, r, f -> r.param("category") == null || r.param("category").equals(String.valueOf(f.get("category")))), r));
        b.on("GET", "/topicForum/recommend", r -> Backend.ok(Backend.map("record", topicForums(b, r, f -> Boolean.TRUE.equals(f.get("recommend"))))));
        b.on("GET", "/topicForum/label", r -> page(topicForums(b, r, f -> true), r));
        b.on("GET", "/topicForum/follow/check", r -> withUser(b, r, me -> {
            // Offered once, to a user who follows no topic yet.
            boolean offer = count(b, "topic_forum_follows", "userId", me.get("userId")) == 0
                    && find(b.table("topic_forum_checks"), "userId", me.get("userId")) == null;
            b.table("topic_forum_checks").add(Backend.map("userId", me.get("userId")));
            return Backend.ok(Backend.map("record", offer ? topicForums(b, r, f -> Boolean.TRUE.equals(f.get("recommend"))) : new ArrayList<>()));
        }));
        b.on("GET", "/topicForum/follow/list", r -> withUser(b, r, me -> {
            Object userId = number(r.param("userId")) != 0 ? number(r.param("userId")) : me.get("userId");
            return page(topicForums(b, r, f -> has(b, "topic_forum_follows", "userId", userId, "no", f.get("no"))), r);
        }));
        b.on("GET", "/topicForum/details", r -> {
            List<Object> one = topicForums(b, r, f -> String.valueOf(f.get("no")).equals(r.param("topicForumNo")));
            return one.isEmpty() ? Backend.fail(BAD_PARAM, "话题不存在") : Backend.ok((Map<String, ?>) one.get(0));
        });
        b.on("POST", "/topicForum/follow", r -> withUser(b, r, me -> {
            JsonElement nos = r.json().get("topicForumNos");
            boolean on = Boolean.parseBoolean(r.param("status"));
            for (JsonElement no : nos != null && nos.isJsonArray() ? nos.getAsJsonArray() : new JsonArray()) {
                b.table("topic_forum_follows").removeIf(f -> sameUser(f.get("userId"), me.get("userId")) && no.getAsString().equals(f.get("no")));
                if (on) {
                    b.table("topic_forum_follows").add(Backend.map("userId", me.get("userId"), "no", no.getAsString()));
                }
            }
            return Backend.ok();
        }));

        // Goods a post can carry.
        b.on("GET", "/topic/goods/recommend", r -> page(new ArrayList<>(rows(b, "goods")), r));
        b.on("GET", "/topic/goods/order", r -> withUser(b, r, me -> {
            List<Object> mine = new ArrayList<>();
            for (Map<String, Object> o : rows(b, "good_orders")) {
                if (sameUser(o.get("userId"), me.get("userId"))) {
                    mine.add(o);
                }
            }
            return page(mine, r);
        }));
        b.on("GET", "/user/topic/enterpriseWechat/list", r -> Backend.ok(Backend.map("record", rows(b, "enterprise_wechat"))));
        b.on("GET", "/carNet/sc/mg/information/list", r -> Backend.ok(Backend.map("list", rows(b, "informations"))));
        b.on("POST", "/carNet/sc/mg/information/mark", r -> {
            Map<String, Object> info = find(b.table("informations"), "id", number(r.param("id")));
            if (info == null) {
                return Backend.fail(BAD_PARAM, "没有这条资讯");
            }
            String key = "MARK_TYPE_CLICK".equals(r.param("markType")) ? "clickCount" : "displayCount";
            info.put(key, number(String.valueOf(info.get(key))) + 1);
            return Backend.ok();
        });

        // Interaction messages and reports of the old forum's message center.
        b.on("GET", "/messageCenter/hasNewMessage", r -> withUser(b, r, me -> Backend.ok(Backend.map("hasNew",
                !messages(b, me, m -> !Boolean.TRUE.equals(m.get("delivered"))).isEmpty()))));
        b.on("GET", "/messageCenter/getMessageList", r -> withUser(b, r, me -> {
            long cursor = number(r.param("cursorId"));
            List<Map<String, Object>> list = messages(b, me, m -> cursor == 0 || id(m) < cursor);
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> m : list.subList(0, (int) Math.min(list.size(), Math.max(1, number(r.param("pageSize")))))) {
                m.put("delivered", true);
                Map<String, Object> out = Backend.map();
                for (String key : new String[]{"id", "message", "topicId", "userId", "commentId", "createdTime", "category", "messageType"}) {
                    out.put(key, m.get(key) == null ? null : String.valueOf(m.get(key)));
                }
                data.add(out);
            }
            return Backend.ok(Backend.map("dataCount", data.size(), "data", data));
        }));
        b.on("GET", "/commentsMgmt/getReportCategoryList", r -> Backend.ok(Backend.map("list", rows(b, "report_categories"))));
        b.on("POST", "/commentsMgmt/reportTopicOrComment", r -> withUser(b, r, me -> {
            b.table("topic_reports").add(Backend.map("userId", me.get("userId"), "topicId", number(r.param("targetId")),
                    "targetType", r.param("targetType"), "reportCode", r.param("reportCode"), "reportReason", r.param("comment")));
            return Backend.ok();
        }));
        // The old forum (TopicsActivity, TopicInfoActivity, a user's shares): its lists, a post, its comments, likes and deletes.
        b.on("GET", "/topicApi/getNewTopicList", r -> oldTopics(b, r, visible(b, r, t -> true), false));
        b.on("GET", "/topicApi/official/list", r -> oldTopics(b, r, visible(b, r, t -> "OFFICIAL".equals(t.get("topicType"))), false));
        b.on("GET", "/topicApi/getHotTopicList", r -> {
            List<Map<String, Object>> all = visible(b, r, t -> true);
            all.sort((x, y) -> Integer.compare(count(b, "topic_agrees", "topicId", y.get("id")), count(b, "topic_agrees", "topicId", x.get("id"))));
            return oldTopics(b, r, all, true);
        });
        b.on("GET", "/topicApi/getTopicInfo", r -> {
            Map<String, Object> t = find(b.table("topics"), "id", number(r.param("topicId")));
            if (t == null || Boolean.TRUE.equals(t.get("deleted"))) {
                return Backend.fail(BAD_PARAM, "帖子不存在或已删除");
            }
            t.put("accessCount", String.valueOf(number(String.valueOf(t.get("accessCount"))) + 1));
            return Backend.ok(Backend.map("topicInfo", oldTopic(b, r, t, 0)));
        });
        b.on("PUT", "/topicApi/updatePraiseCount", r -> withUser(b, r, me -> toggle(b, "topic_agrees", me, r.param("topicId"), "true")));
        b.on("PUT", "/topicApi/deleteTopic", r -> withUser(b, r, me -> {
            Map<String, Object> topic = find(b.table("topics"), "id", number(r.param("topicId")));
            if (topic == null || !sameUser(topic.get("userId"), me.get("userId"))) {
                return Backend.fail(BAD_PARAM, "只能删除自己的帖子");
            }
            topic.put("deleted", true);
            return Backend.ok();
        }));
        b.on("GET", "/commentsMgmt/commentsPage", r -> {
            List<Object> all = new ArrayList<>();
            for (Map<String, Object> c : rows(b, "topic_comments")) {
                if (String.valueOf(number(r.param("topicId"))).equals(String.valueOf(c.get("topicId")))) {
                    Map<String, Object> out = comment(b, c, false);
                    out.put("createdTime", seconds(c.get("createdTime")));
                    out.put("isValid", true);
                    out.put("isDelete", false);
                    all.add(0, out);
                }
            }
            int size = (int) Math.max(1, number(r.param("pageSize")));
            int cur = (int) Math.max(1, number(r.param("curPage")));
            int start = Math.min(all.size(), (cur - 1) * size);
            return Backend.ok(Backend.map("curPage", cur, "pageSize", size, "totalRows", all.size(), "start", start,
                    "data", new ArrayList<>(all.subList(start, Math.min(all.size(), start + size)))));
        });
        b.on("GET", "/sc/user/info/topic", r -> {
            Map<String, Object> author = find(b.table("users"), "userId", number(r.param("userId")));
            if (author == null) {
                return Backend.fail(BAD_PARAM, "用户不存在");
            }
            List<Map<String, Object>> own = visible(b, r, t -> sameUser(t.get("userId"), author.get("userId")));
            List<?> data = (List<?>) ((Map<?, ?>) oldTopics(b, r, own, false)).get("data");
            return Backend.ok(Backend.map("topic", Backend.map("dataTotalCount", own.size(), "dataCount", data.size(), "data", data),
                    "data", Backend.map("id", author.get("userId"), "nickName", author.get("nickName"), "logoUrl", author.get("logoUrl"),
                            "vipLevel", vip(b, author.get("userId")))));
        });
        b.on("POST", "/commentsMgmt/saveComment", r -> withUser(b, r, me -> publishComment(b, r.json(), me)));
    }

    private static Object publishComment(Backend b, JsonObject j, Map<String, Object> me) {
        Map<String, Object> topic = find(b.table("topics"), "id", number(text(j, "topicId")));
        String content = text(j, "content");
        if (topic == null || Boolean.TRUE.equals(topic.get("deleted"))) {
            return Backend.fail(BAD_PARAM, "帖子不存在或已删除");
        }
        if (content == null || content.trim().isEmpty()) {
            return Backend.fail(BAD_PARAM, "评论内容不能为空");
        }
        Map<String, Object> to = find(b.table("topic_comments"), "gid", number(text(j, "toCommentId")));
        boolean reply = "replies".equals(text(j, "commentType")) && to != null;
        Map<String, Object> c = Backend.map("gid", maxOf(b.table("topic_comments"), "gid") + 1, "topicId", topic.get("id"),
                "content", content, "commentType", reply ? "replies" : "comment", "commentUserId", me.get("userId"),
                "toCommentId", reply ? to.get("gid") : 0L, "receiveUserId", reply ? to.get("commentUserId") : 0L,
                "rootId", reply ? (to.get("rootId") != null ? to.get("rootId") : to.get("gid")) : null, "createdTime", now());
        b.table("topic_comments").add(c);
        if (!sameUser(topic.get("userId"), me.get("userId"))) {
            message(b, topic.get("userId"), me, topic, c, "COMMENT", nick(b, me.get("userId")) + " 评论了你的帖子：" + content);
        }
        if (reply && !sameUser(to.get("commentUserId"), me.get("userId")) && !sameUser(to.get("commentUserId"), topic.get("userId"))) {
            message(b, to.get("commentUserId"), me, topic, c, "REPLY", nick(b, me.get("userId")) + " 回复了你的评论：" + content);
        }
        return Backend.ok(comment(b, c, false));
    }

    /** A page of posts in the old forum's shape, after the cursor: an id, or a rank where ranked. */
    private static Object oldTopics(Backend b, Backend.Request r, List<Map<String, Object>> posts, boolean ranked) {
        long cursor = number(r.param("cursorId"));
        List<Object> data = new ArrayList<>();
        for (int i = 0; i < posts.size() && data.size() < Math.max(1, number(r.param("pageSize"))); i++) {
            long key = ranked ? i + 1 : id(posts.get(i));
            if (cursor <= 0 || (ranked ? key > cursor : key < cursor)) {
                data.add(oldTopic(b, r, posts.get(i), key));
            }
        }
        return Backend.ok(Backend.map("dataCount", posts.size(), "data", data));
    }

    private static Map<String, Object> oldTopic(Backend b, Backend.Request r, Map<String, Object> t, long cursorId) {
        Map<String, Object> f = forum(b, r, t);
        List<Object> media = new ArrayList<>();
        for (Object o : (List<?>) t.getOrDefault("mediaList", new ArrayList<>())) {
            Map<?, ?> m = (Map<?, ?>) o;
            media.add(Backend.map("originalUrl", m.get("qiniuurl"), "smallThumbnailUrl", m.get("smallThumbnailUrl"),
                    "middleThumbnailUrl", m.get("middleThumbnailUrl"), "largeThumbnailUrl", m.get("largeThumbnailUrl"),
                    "size", m.get("size"), "width", m.get("width"), "height", m.get("height"), "duration", m.get("duration")));
        }
        return Backend.map("id", t.get("id"), "name", t.get("title"), "comment", t.get("comment"), "topicCategoryId",
                number(String.valueOf(t.get("category"))), "praiseCount", f.get("praiseCount"), "totalCount", f.get("totalCount"),
                "commentCount", f.get("commentCount"), "logoUrl", f.get("logoUrl"), "mediaType", t.get("mediaType"),
                "mediaInfos", media, "location", t.get("location"), "userNickName", f.get("nickName"), "userId", t.get("userId"),
                "createdTime", seconds(t.get("publishDate")), "isValid", true, "isDelete", false, "isAllowComments", true,
                "accessCount", number(String.valueOf(t.get("accessCount"))), "cursorId", cursorId, "vipLevel", f.get("vip"));
    }

    /** The old forum's times carry seconds. */
    private static String seconds(Object time) {
        String s = String.valueOf(time);
        return s.length() == 16 ? s + ":00" : s;
    }

    private static Object addTopic(Backend b, Backend.Request r, Map<String, Object> me) {
        JsonObject j = r.json();
        String title = text(j, "title");
        JsonArray pictures = j.has("picture") && j.get("picture").isJsonArray() ? j.getAsJsonArray("picture") : new JsonArray();
        JsonObject video = j.has("video") && j.get("video").isJsonObject() ? j.getAsJsonObject("video") : null;
        if (title == null || title.trim().isEmpty()) {
            return Backend.fail(BAD_PARAM, "标题不能为空");
        }
        if (pictures.size() == 0 && video == null) {
            return Backend.fail(BAD_PARAM, "请添加照片或视频");
        }
        long id = maxId(b.table("topics")) + 1;
        List<Object> media = new ArrayList<>();
        for (JsonElement e : video != null ? singleton(video) : pictures) {
            JsonObject m = e.getAsJsonObject();
            String key = text(m, "qiniuurl");
            if (find(b.table("uploads"), "key", key) == null) {
                return Backend.fail(BAD_PARAM, "没有这个文件：" + key);
            }
            String url = fileUrl(r, key);
            String thumb = video != null && text(j, "videoThumbnail") != null ? fileUrl(r, text(j, "videoThumbnail")) : url;
            media.add(Backend.map("id", media.size() + 1L, "topicId", id, "qiniuurl", url, "size", number(text(m, "size")),
                    "duration", number(text(m, "duration")), "width", number(text(m, "width")), "height", number(text(m, "height")),
                    "smallThumbnailUrl", thumb, "middleThumbnailUrl", thumb, "largeThumbnailUrl", thumb, "createdTime", now()));
        }
        List<Object> labels = new ArrayList<>();
        for (JsonElement no : j.has("topicForums") ? j.getAsJsonArray("topicForums") : new JsonArray()) {
            Map<String, Object> f = find(b.table("topic_forums"), "no", no.getAsString());
            if (f != null) {
                labels.add(Backend.map("topicForumNo", f.get("no"), "topicForumName", f.get("topicName"), "status", true));
            }
        }
        List<Object> goods = new ArrayList<>();
        for (JsonElement itemId : j.has("goodIds") ? j.getAsJsonArray("goodIds") : new JsonArray()) {
            Map<String, Object> g = find(b.table("goods"), "itemId", itemId.getAsString());
            if (g == null) {
                g = find(b.table("good_orders"), "itemId", itemId.getAsString());
            }
            if (g != null) {
                goods.add(g);
            }
        }
        b.table("topics").add(Backend.map("id", id, "title", title, "comment", text(j, "comment"), "category", text(j, "category"),
                "mediaType", video != null ? "VIDEO" : "PICTURE", "mediaCount", media.size(), "mediaList", media, "labelList", labels,
                "goodList", goods, "userId", me.get("userId"), "location", text(j, "location"),
                "latitude", j.has("latitude") ? j.get("latitude").getAsDouble() : 0, "longitude", j.has("longitude") ? j.get("longitude").getAsDouble() : 0,
                "publishDate", now(), "accessCount", "0", "topicType", "USER", "preference", false, "deleted", false));
        return Backend.ok(Backend.map("id", id));
    }

    /** A post as the app reads it, with the asking user's flags and live counts. */
    private static Map<String, Object> forum(Backend b, Backend.Request r, Map<String, Object> t) {
        Map<String, Object> me = user(b, r);
        Object myId = me == null ? null : me.get("userId");
        Map<String, Object> f = Backend.map();
        f.putAll(t);
        f.remove("preference");
        f.remove("deleted");
        Map<String, Object> author = find(b.table("users"), "userId", t.get("userId"));
        f.put("nickName", author == null ? null : author.get("nickName"));
        f.put("logoUrl", author == null ? null : author.get("logoUrl"));
        f.put("vip", vip(b, t.get("userId")));
        int agrees = count(b, "topic_agrees", "topicId", t.get("id"));
        f.put("praiseCount", agrees);
        f.put("totalCount", agrees);
        f.put("agreeFlag", has(b, "topic_agrees", "userId", myId, "topicId", t.get("id")));
        boolean collected = has(b, "topic_collections", "userId", myId, "topicId", t.get("id"));
        f.put("collection", collected);
        f.put("collectionFlag", collected);
        f.put("collectionCount", count(b, "topic_collections", "topicId", t.get("id")));
        f.put("followFlag", has(b, "user_follows", "userId", myId, "targetUserId", t.get("userId")));
        f.put("shareCount", count(b, "topic_shares", "topicId", t.get("id")));
        List<Object> comments = new ArrayList<>();
        for (Map<String, Object> c : rows(b, "topic_comments")) {
            if (String.valueOf(c.get("topicId")).equals(String.valueOf(t.get("id")))) {
                comments.add(0, comment(b, c, false));
            }
        }
        f.put("commentCount", comments.size());
        f.put("commentsList", comments.subList(0, Math.min(2, comments.size())));
        return f;
    }

    private static Map<String, Object> comment(Backend b, Map<String, Object> c, boolean withReplies) {
        Map<String, Object> out = Backend.map();
        out.putAll(c);
        out.remove("rootId");
        Map<String, Object> from = find(b.table("users"), "userId", c.get("commentUserId"));
        out.put("commentNickname", from == null ? null : from.get("nickName"));
        out.put("commentLogoUrl", from == null ? null : from.get("logoUrl"));
        out.put("commentUserVipLevel", vip(b, c.get("commentUserId")));
        Map<String, Object> to = find(b.table("users"), "userId", c.get("receiveUserId"));
        out.put("receiveNickname", to == null ? null : to.get("nickName"));
        out.put("receiveUserVipLevel", vip(b, c.get("receiveUserId")));
        if (withReplies) {
            List<Object> replies = new ArrayList<>();
            for (Map<String, Object> reply : rows(b, "topic_comments")) {
                if (String.valueOf(c.get("gid")).equals(String.valueOf(reply.get("rootId")))) {
                    replies.add(comment(b, reply, false));
                }
            }
            out.put("secondaryComment", replies);
            out.put("secondaryCommentCount", replies.size());
        }
        return out;
    }

    private static void message(Backend b, Object toUserId, Map<String, Object> from, Map<String, Object> topic, Map<String, Object> c, String type, String text) {
        b.table("messages").add(Backend.map("id", maxId(b.table("messages")) + 1, "userId", toUserId, "fromUserId", from.get("userId"),
                "message", text, "topicId", topic.get("id"), "commentId", c.get("gid"), "createdTime", now(), "category", "DYNAMIC",
                "messageType", type, "delivered", false));
    }

    /** The user's messages, newest first. */
    private static List<Map<String, Object>> messages(Backend b, Map<String, Object> me, Predicate<Map<String, Object>> keep) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> m : rows(b, "messages")) {
            if (sameUser(m.get("userId"), me.get("userId")) && keep.test(m)) {
                list.add(0, m);
            }
        }
        return list;
    }

    /** Adds (status true) or removes the row {userId, key: value}. */
    private static Object toggle(Backend b, String table, Map<String, Object> me, String key, Object value, String status) {
        b.table(table).removeIf(row -> sameUser(row.get("userId"), me.get("userId")) && String.valueOf(value).equals(String.valueOf(row.get(key))));
        if (Boolean.parseBoolean(status)) {
            b.table(table).add(Backend.map("userId", me.get("userId"), key, value));
        }
        return Backend.ok();
    }

    private static Object toggle(Backend b, String table, Map<String, Object> me, String topicId, String status) {
        Map<String, Object> topic = find(b.table("topics"), "id", number(topicId));
        if (topic == null || Boolean.TRUE.equals(topic.get("deleted"))) {
            return Backend.fail(BAD_PARAM, "帖子不存在或已删除");
        }
        return toggle(b, table, me, "topicId", topic.get("id"), status);
    }

    /** Posts not deleted and not marked "not interested" by the asking user, newest first. */
    private static List<Map<String, Object>> visible(Backend b, Backend.Request r, Predicate<Map<String, Object>> keep) {
        Map<String, Object> me = user(b, r);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> t : rows(b, "topics")) {
            if (!Boolean.TRUE.equals(t.get("deleted")) && keep.test(t)
                    && (me == null || !has(b, "topic_uninterested", "userId", me.get("userId"), "topicId", t.get("id")))) {
                list.add(0, t);
            }
        }
        list.sort((x, y) -> Long.compare(id(y), id(x)));
        return list;
    }

    private static boolean matchesForum(Map<String, Object> t, String topicForumNo) {
        if (topicForumNo == null || topicForumNo.isEmpty()) {
            return true;
        }
        for (Object label : (List<?>) t.getOrDefault("labelList", new ArrayList<>())) {
            if (topicForumNo.equals(String.valueOf(((Map<?, ?>) label).get("topicForumNo")))) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> topicForums(Backend b, Backend.Request r, Predicate<Map<String, Object>> keep) {
        Map<String, Object> me = user(b, r);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> f : rows(b, "topic_forums")) {
            if (keep.test(f)) {
                Map<String, Object> out = Backend.map("id", f.get("no"), "no", f.get("no"), "topicName", f.get("topicName"),
                        "topicIntroduce", f.get("topicIntroduce"), "topicPortrait", f.get("topicPortrait"));
                out.put("followStatus", me != null && has(b, "topic_forum_follows", "userId", me.get("userId"), "no", f.get("no")));
                list.add(out);
            }
        }
        return list;
    }

    /** A cursor page of posts: ids below the cursor (all when 0), newest first. */
    private static Object cursorPage(Backend b, Backend.Request r, List<Map<String, Object>> posts) {
        Map<String, Object> page = cursorSlice(posts, number(r.param("cursor")), number(r.param("size")));
        List<Object> record = new ArrayList<>();
        for (Object t : (List<?>) page.get("record")) {
            record.add(forum(b, r, (Map<String, Object>) t));
        }
        page.put("record", record);
        return Backend.ok(page);
    }

    private static Map<String, Object> cursorSlice(List<Map<String, Object>> rows, long cursor, long size) {
        List<Map<String, Object>> after = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            if (cursor <= 0 || key(row) < cursor) {
                after.add(row);
            }
        }
        List<Map<String, Object>> record = after.subList(0, (int) Math.min(after.size(), size <= 0 ? 20 : size));
        return Backend.map("cursor", record.isEmpty() ? cursor : key(record.get(record.size() - 1)),
                "next", after.size() > record.size(), "size", record.size(), "total", rows.size(), "record", new ArrayList<Object>(record));
    }

    /** A page by number: {current, pages, size, total, record}. */
    private static Object page(List<Object> all, Backend.Request r) {
        int current = (int) Math.max(1, number(r.param("current")));
        int size = (int) (number(r.param("size")) > 0 ? number(r.param("size")) : 20);
        List<Object> record = new ArrayList<>(all.subList(Math.min(all.size(), (current - 1) * size), Math.min(all.size(), current * size)));
        return Backend.ok(Backend.map("current", current, "pages", (all.size() + size - 1) / size, "size", size, "total", all.size(), "record", record));
    }

    private interface UserHandler {
        Object handle(Map<String, Object> user) throws Exception;
    }

    private static Object withUser(Backend b, Backend.Request r, UserHandler handler) throws Exception {
        Map<String, Object> user = user(b, r);
        return user == null ? Backend.fail(NO_TOKEN, "token失效") : handler.handle(user);
    }

    /** The signed-in user the request's userToken names, or null. */
    private static Map<String, Object> user(Backend b, Backend.Request r) {
        Map<String, Object> token = find(b.table("user_tokens"), "userToken", r.param("userToken"));
        return token == null ? null : find(b.table("users"), "userId", token.get("userId"));
    }

    private static Object target(Backend.Request r, Map<String, Object> me) {
        return number(r.param("targetUserId")) != 0 ? number(r.param("targetUserId")) : me.get("userId");
    }

    private static int vip(Backend b, Object userId) {
        return find(b.table("user_vips"), "userId", userId) == null ? 0 : 1;
    }

    private static String nick(Backend b, Object userId) {
        Map<String, Object> u = find(b.table("users"), "userId", userId);
        return u == null ? "" : String.valueOf(u.get("nickName"));
    }

    private static boolean has(Backend b, String table, String k1, Object v1, String k2, Object v2) {
        for (Map<String, Object> row : rows(b, table)) {
            if (v1 != null && String.valueOf(v1).equals(String.valueOf(row.get(k1))) && String.valueOf(v2).equals(String.valueOf(row.get(k2)))) {
                return true;
            }
        }
        return false;
    }

    private static int count(Backend b, String table, String key, Object value) {
        int n = 0;
        for (Map<String, Object> row : rows(b, table)) {
            if (String.valueOf(value).equals(String.valueOf(row.get(key)))) {
                n++;
            }
        }
        return n;
    }

    private static List<Map<String, Object>> rows(Backend b, String table) {
        synchronized (b.table(table)) {
            return new ArrayList<>(b.table(table));
        }
    }

    private static Map<String, Object> find(List<Map<String, Object>> table, String key, Object value) {
        synchronized (table) {
            for (Map<String, Object> row : table) {
                Object v = row.get(key);
                if (v != null && value != null && String.valueOf(v).equals(String.valueOf(value))) {
                    return row;
                }
            }
        }
        return null;
    }

    private static boolean sameUser(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    private static long id(Map<String, Object> row) {
        return number(String.valueOf(row.get("id")));
    }

    private static long key(Map<String, Object> row) {
        return row.containsKey("gid") ? number(String.valueOf(row.get("gid"))) : id(row);
    }

    private static long maxId(List<Map<String, Object>> table) {
        return maxOf(table, "id");
    }

    private static long maxOf(List<Map<String, Object>> table, String key) {
        long max = 0;
        synchronized (table) {
            for (Map<String, Object> row : table) {
                max = Math.max(max, number(String.valueOf(row.get(key))));
            }
        }
        return max;
    }

    private static List<JsonElement> singleton(JsonElement e) {
        List<JsonElement> list = new ArrayList<>();
        list.add(e);
        return list;
    }

    private static String text(JsonObject j, String key) {
        return j.has(key) && !j.get(key).isJsonNull() ? j.get(key).getAsString() : null;
    }

    /** An uploaded file's address on this backend (a full address is kept as it is). */
    private static String fileUrl(Backend.Request r, String key) {
        return key.startsWith("http") ? key : "http://" + r.headers.get("host") + "/qiniu/file/" + key;
    }

    private static String escape(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date());
    }

    private static long number(String s) {
        try {
            return s == null ? 0 : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
