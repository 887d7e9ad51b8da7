/*
 * Carries a post whose author's follow state changed; updateFromList copies that follow flag onto
 * posts in a receiver's list.
 */
package com.quarero.app.main.sns2.event;

import com.quarero.app.main.sns2.response.Forum1DataBean;

import java.util.List;

/**
 * 关注用户事件。
 */
public class FollowUserEvent {
    public Forum1DataBean forum1DataBean;

    public FollowUserEvent(Forum1DataBean forum1DataBean) {
        this.forum1DataBean = forum1DataBean;
    }

    public static boolean updateFromList(Forum1DataBean forum1DataBean, List<Forum1DataBean> dataList) {
        boolean updated = false;
        if (dataList != null && !dataList.isEmpty()) {
            // The loop does not stop at a match: every post with the same user id gets the flag,
            // and true means at least one matched.
            for (Forum1DataBean bean : dataList) {
                if (bean.getUserId() == forum1DataBean.getUserId()) {
                    bean.followFlag = forum1DataBean.followFlag;
                    updated = true;
                }
            }
        }
        return updated;
    }

    public Forum1DataBean getForum1DataBean() {
        return forum1DataBean;
    }

    public void setForum1DataBean(Forum1DataBean forum1DataBean) {
        this.forum1DataBean = forum1DataBean;
    }
}
