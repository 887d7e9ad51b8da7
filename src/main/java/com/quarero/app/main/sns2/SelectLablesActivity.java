/*
 * Lets the user pick topics from the topic list and returns the picked ones to the caller. A
 * caller starts it through startActivityForResult, passing the topics already chosen under
 * keyData, and onCreate keeps that list. When a logged-in user's topic list loads, entries whose
 * number matches an initial topic are marked checked and moved to the front. Item clicks in the
 * adapter re-evaluate the next button, and tapping that button sends the adapter's selected topics
 * back under the same key with RESULT_OK.
 */
package com.quarero.app.main.sns2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.main.sns2.adapter.PagedLoadTool;
import com.quarero.app.main.sns2.adapter.TopicLinearAdapter;
import com.quarero.app.main.sns2.api.ApiCallback;
import com.quarero.app.main.sns2.api.ApiManager;
import com.quarero.app.main.sns2.response.Response;
import com.quarero.app.main.sns2.response.TopicInfoBean;
import com.quarero.app.main.sns2.response.TopicListResponse;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.base.BaseActivity;
import com.quarero.carnet.p2p.util.LogUtil;
import com.quarero.carnet.user.UserManage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectLablesActivity extends BaseActivity implements  View.OnClickListener
{
	private static final String TAG = "RecommendTopicActivity";

	/**
	 * The next button is highlighted and tappable only while at least one topic is selected, so
	 * the result sent through it is never an empty list.
	 */
	private void updateNextButtonState()
	{
		ArrayList<TopicInfoBean> beans = adapter.getSelectedTopicBeans();
		nextButton.setSelected(beans.size() > 0);
		nextButton.setClickable(beans.size() > 0);
	}

	/**
	 * datas may be null, in which case onCreate finds no initial selection and the preselection
	 * step in onSuccess is skipped.
	 */
	public static  void startActivityForResult(Activity context, int requestCode, ArrayList<TopicInfoBean> datas)
	{
		Intent intent = new Intent();
		intent.setClass(context, SelectLablesActivity.class);
		intent.putParcelableArrayListExtra(keyData, datas);
		context.startActivityForResult(intent,requestCode);
	}

	public static final String keyData = "keyData";

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.clickNext)
		{
			ArrayList<TopicInfoBean> beans = adapter.getSelectedTopicBeans();
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra(keyData,beans);
			setResult(RESULT_OK,intent);
			finish();
		}
	}

	private ArrayList<TopicInfoBean> initialSelectedBeans;
	public TopicLinearAdapter adapter;
	private TextView nextButton;
	private final List<TopicInfoBean> topicBeans = new ArrayList<TopicInfoBean>();
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns2_activity_select_lables);
		initialSelectedBeans = getIntent().getParcelableArrayListExtra(keyData);
		nextButton = findViewById(R.id.clickNext);
		nextButton.setOnClickListener(this);

		adapter = new TopicLinearAdapter(mContext,topicBeans,3);
		adapter.setOnItemClickListener(new TopicLinearAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(TopicInfoBean data) {
				updateNextButtonState();
			}
		});
		RecyclerView rv = findViewById(R.id.recyclerView);
		rv.setLayoutManager(new LinearLayoutManager(mContext));
		new PagedLoadTool<TopicInfoBean>(mContext,findViewById(R.id.rootView),adapter,topicBeans) {
			@Override
			public void requestDataList(boolean firstLoad,final int page, int rows, final DataListResponseListener<TopicInfoBean> listener)
			{
				LogUtil.E("requestTopicList .. "+page);
				// A request is made only for a logged-in user, and the page and rows arguments are
				// not passed on: every call asks for entries 0 to 9999 in one response.
				if(UserManage.getInstance().isLogin()) {
					ApiManager.getInstance().topicLableList(0,9999, new ApiCallback<TopicListResponse>(SelectLablesActivity.this.mContext) {
							@Override
							public void onSuccess(TopicListResponse rs) {
								// Because the whole list comes back at once, both page fields of
								// the response are set to the page number that was requested.
								rs.pages = rs.current = page;
								// mark the topics that were already selected, then list them first
								if (initialSelectedBeans != null) {
									// Each initial topic checks at most one record, the first with
									// an equal number, because the inner loop breaks on that
									// match.
									for (int i = 0; i < initialSelectedBeans.size(); i++) {
										TopicInfoBean topicInfoBean = initialSelectedBeans.get(i);
										for (int g = 0; g < rs.record.size(); g++) {
											TopicInfoBean recordBean = rs.record.get(g);
											if (topicInfoBean.getNo().equals(recordBean.getNo())) {
												recordBean.setChecked(true);
												break;
											}
										}
									}
								}
								// Collections.sort is stable, so checked records move ahead while
								// each group keeps its server order; with checked flags A false, B
								// true, C false and D true, the result is B, D, A, C.
								Collections.sort(rs.record, new Comparator<TopicInfoBean>() {
									@Override
									public int compare(TopicInfoBean o1, TopicInfoBean o2) {
										if (o1.isChecked() && !o2.isChecked()) {
											return -1;
										} else if (!o1.isChecked() && o2.isChecked()) {
											return 1;
										} else {
											return 0;
										}
									}
								});
								listener.onSuccess(rs, rs.record);
								// Runs after the records are handed to the listener so the button
								// reflects preselected topics without any tap.
								updateNextButtonState();
							}

							@Override
							public void onFailed(Response rs) {
								listener.onFailure(rs.returnErrCode, rs.returnErrMsg);
							}
						});
				}
			}
		};

		// Runs once before any data arrives, giving the button its starting state from the
		// adapter's current selection.
		updateNextButtonState();

	}

	public void clickBack(View view){
		finish();
	}

}
