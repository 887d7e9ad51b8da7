/*
 * Carries a forum entry whose like count or agree flag changed, and copies those two values onto
 * the entry with the same id in another list.
 */
package com.quarero.app.main.sns2.event;

import com.quarero.app.main.sns2.response.Forum1DataBean;

import java.util.List;

public class ForumPriseUpdateEvent  {
    public Forum1DataBean forum1DataBean;
    public ForumPriseUpdateEvent(Forum1DataBean forum1DataBean){
        this.forum1DataBean  = forum1DataBean;
    }

    /**
     * Walks datas in order and updates only the first entry with a matching id, copying its total
     * count and agree flag; returns false when datas is null or has no such id.
     */
    public static boolean updateFromList(Forum1DataBean forum1DataBean,List<Forum1DataBean> datas){
        if(datas != null){
            for (Forum1DataBean cr : datas){
                if(cr.getId() == forum1DataBean.getId()) {
                    cr.setTotalCount(forum1DataBean.getTotalCount());
                    cr.setAgreeFlag(forum1DataBean.isAgreeFlag());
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
