/*
 * Base for topic-category fragments, each of which must implement loadRecommendTopics.
 */
package com.quarero.app.main.sns2.fragment;

import com.quarero.app.main.sns2.BaseFragment;

public abstract class TopicCategoryBaseFragment extends BaseFragment {

    public abstract void loadRecommendTopics();
}
