/*
 * Carries a post whose agree flag, total count or share count changed; updateFromList copies them
 * onto the matching post in a receiver's list.
 */
package com.quarero.app.main.sns2.event;

import com.quarero.app.main.sns2.response.Forum1DataBean;

import java.util.List;

public class ForumPriseAndShareCountUpdateEvent {
    public Forum1DataBean forum1DataBean;

    public ForumPriseAndShareCountUpdateEvent(Forum1DataBean forum1DataBean) {
        this.forum1DataBean = forum1DataBean;
    }

    public static boolean updateFromList(Forum1DataBean forum1DataBean, List<Forum1DataBean> dataList) {
        if (dataList != null) {
            for (Forum1DataBean bean : dataList) {
                // All three values are copied together onto the first post with the same id, then
                // true is returned; a null list or no match gives false.
                if (bean.getId() == forum1DataBean.getId()) {
                    bean.setTotalCount(forum1DataBean.getTotalCount());
                    bean.setAgreeFlag(forum1DataBean.isAgreeFlag());
                    bean.setShareCount(forum1DataBean.getShareCount());
                    return true;
                }
            }

        }
        return false;
    }

    public Forum1DataBean getForum1DataBean() {
        return forum1DataBean;
    }

    public void setForum1DataBean(Forum1DataBean forum1DataBean) {
        this.forum1DataBean = forum1DataBean;
    }
}
