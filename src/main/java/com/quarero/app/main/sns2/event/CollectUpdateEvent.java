/*
 * Carries a post whose favourite flag and count changed; the static updateFromList copies both
 * onto the matching post in a receiver's own list.
 */
package com.quarero.app.main.sns2.event;

import com.quarero.app.main.sns2.response.Forum1DataBean;

import java.util.List;

public class CollectUpdateEvent {
    public Forum1DataBean forum1DataBean;

    public CollectUpdateEvent(Forum1DataBean forum1DataBean) {
        this.forum1DataBean = forum1DataBean;
    }

    public static boolean updateFromList(Forum1DataBean forum1DataBean, List<Forum1DataBean> dataList) {
        if (dataList != null) {
            for (Forum1DataBean bean : dataList) {
                // Stops at the first post with the same id and returns true; a null list or no
                // match gives false.
                if (bean.getId() == forum1DataBean.getId()) {
                    bean.collectionFlag = forum1DataBean.collectionFlag;
                    bean.collectionCount = forum1DataBean.collectionCount;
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
