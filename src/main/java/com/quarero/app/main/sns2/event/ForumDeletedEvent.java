/*
 * Carries a deleted post; deleteFromList removes the post with the same id from a receiver's list
 * and reports whether it did.
 */
package com.quarero.app.main.sns2.event;

import com.quarero.app.main.sns2.response.Forum1DataBean;

import java.util.List;

public class ForumDeletedEvent {
    public Forum1DataBean forum1DataBean;

    public ForumDeletedEvent(Forum1DataBean forum1DataBean) {
        this.forum1DataBean = forum1DataBean;
    }

    public static boolean deleteFromList(Forum1DataBean forum1DataBean, List<Forum1DataBean> dataList) {
        if (dataList != null) {
            for (Forum1DataBean bean : dataList) {
                if (bean.getId() == forum1DataBean.getId()) {
                    // Returning right after remove stops the for-each loop before it steps over
                    // the changed list, which standard lists answer with
                    // ConcurrentModificationException.
                    dataList.remove(bean);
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
