/*
 * Carries the topic the user picked to whoever listens for it.
 */
package com.quarero.app.main.sns2.event;

import com.quarero.app.main.sns2.response.TopicInfoBean;

/**
 * 选择了话题
 */
public class TopicCheckedEvent {
    public TopicInfoBean bean;

    public TopicCheckedEvent(TopicInfoBean b) {
        this.bean = b;
    }
}
