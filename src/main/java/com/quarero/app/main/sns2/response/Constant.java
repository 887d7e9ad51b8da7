/*
 * String values of a forum item's media type, which Forum1DataBean.getForumAdType matches to pick
 * a ForumAdType.
 */
package com.quarero.app.main.sns2.response;

public class Constant {
    public static final String forumTypeArticle = "ARTICLE";
    public static final String forumTypeVedio = "VIDEO";
    public static final String forumTypePicture = "PICTURE";

}
