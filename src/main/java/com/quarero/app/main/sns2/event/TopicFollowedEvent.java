/*
 * Carries a follow or unfollow for one or more topics, named by the strings in nos.
 */
package com.quarero.app.main.sns2.event;

import com.quarero.app.main.sns2.response.TopicInfoBean;

import java.util.ArrayList;
import java.util.List;

public class TopicFollowedEvent {
    public TopicInfoBean bean;
    public boolean followed;
    public List<String> nos;

    public TopicFollowedEvent(List<String> nos, boolean followed) {
        this.followed = followed;
        this.nos = nos;
    }

    public TopicFollowedEvent(TopicInfoBean b, boolean followed) {
        this.followed = followed;
        bean = b;
        // The single-topic constructor also updates the bean's follow status and puts its getNo
        // value into nos, so receivers can read nos either way.
        b.setFollowStatus(followed);
        nos = new ArrayList<String>();
        nos.add(b.getNo());
    }
}
