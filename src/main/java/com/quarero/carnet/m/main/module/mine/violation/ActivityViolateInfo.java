/*
 * Shows the violations of one vehicle passed in by intent. initView reads the serialized vehicle
 * for the title and city, then loadViolations fills the count line and the list from the "violate"
 * extra. The top-bar right button reopens QueryActivity with the same vehicle and closes this
 * screen.
 */
package com.quarero.carnet.m.main.module.mine.violation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.utils.TimeUtils;
import com.quarero.carnet.m.base.ui.activity.BaseActivity;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.library.api.bean.Response;
import com.quarero.carnet.m.main.module.homepage.view.adapter.BaseListAdapter;
import com.quarero.carnet.m.main.module.homepage.view.adapter.ViewHolder;
import com.quarero.carnet.m.main.module.mine.violation.bean.VioInfo;

import java.util.ArrayList;
import java.util.List;

public class ActivityViolateInfo extends BaseActivity {
    ListView listView;
    TextView countView;
    TextView cityView;
    List<VioInfo> violations = new ArrayList<>();
    Response.Vehicle vehicle;

    private void loadViolations() {
        violations = (List<VioInfo>) (List) getIntent().getStringArrayListExtra("violate");
        // The count is wrapped in an orange font tag and rendered with Html.fromHtml; with 3
        // entries the format argument is <font color='#F08300'>3</font>, and a missing extra shows
        // 0.
        String count = getString(R.string.violation_count, "" + "<font color='#F08300'>" + (violations == null ? 0 : violations.size()) + "</font>");
        countView.setText(Html.fromHtml(count));

        // Without the extra the list gets no adapter and stays empty.
        if (violations != null) {
            BaseListAdapter adp = new BaseListAdapter<VioInfo>(getApplicationContext(), violations, R.layout.list_item_vio_info) {
                @Override
                public void convert(ViewHolder holder, VioInfo item) {
                    holder.setText(R.id.tv_money, item.money + " ￥");
                    holder.setText(R.id.tv_score, item.point);
                    // Rows are numbered from 1 by position, so the first row reads 违章1.
                    holder.setText(R.id.tv_no_s, "违章"+(holder.getPosition() + 1));
                    // date holds epoch milliseconds as a string; Long.parseLong throws
                    // NumberFormatException if it is not a plain number.
                    holder.setText(R.id.tv_time, TimeUtils.millis2String(Long.parseLong(item.date), "yyyy-MM-dd EEEE HH:mm"));
                    holder.setText(R.id.tv_location, item.address);
                    holder.setText(R.id.tv_action, item.detail);
                }
            };

            listView.setAdapter(adp);
        }
    }



    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vioinfo);

        initTitleBar();
        // The vehicle extra must be present, since carNo and city are read from it right away.
        vehicle = (Response.Vehicle) getIntent().getSerializableExtra("vehicle");
        setTopbarTitle(vehicle.carNo);
        showLeftButton();
        showRightButtonBg(R.drawable.editor);

        listView = (ListView) findViewById(R.id.lv_vioinfo);
        cityView = (TextView) findViewById(R.id.tvCity);
        countView = (TextView) findViewById(R.id.tvCount);
        cityView.setText(vehicle.city);

        // Runs last because it writes to countView and listView, which are looked up just above.
        loadViolations();
    }

    @Override
    protected void onClickRightBtn() {
        super.onClickRightBtn();
        Intent i = new Intent(this, QueryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("vehicle", vehicle);
        i.putExtras(bundle);
        startActivity(i);
        finish();
    }
}
