/*
 * Shows a popup whose content is inflated from a layout picked by a type code; the constructor
 * inflates before sizing and attaching it, and findChildView searches that inflated content.
 */
package com.quarero.carnet.mobile.main.app.web;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.quarero.app.main.web.R;

public class WebPopupWindow extends PopupWindow {
    private View contentView;
    private LayoutInflater inflateLayout;
    private Context context;
    private int layoutType;


    public WebPopupWindow(Context context, int layoutType, int width, int height) {
        super(context);
        this.context = context;
        this.layoutType = layoutType;
        // Runs first so contentView exists before setContentView below.
        initView();
        this.setWidth(width);
        this.setHeight(height);
        this.setContentView(contentView);
        setOutsideTouchable(true);      //点击外部关闭
        setFocusable(true);
    }


    private void initView() {
        inflateLayout = LayoutInflater.from(context);
        switch (layoutType) {
            // Only type 5 has a layout; any other type leaves contentView null, so findChildView
            // then fails.
            case 5:
                contentView = inflateLayout.inflate(R.layout.web_pop_window, null);
                break;
        }

    }

    /**
     * 根据id查找弹窗内容中的子View
     *
     * @param viewId
     * @return
     */
    public View findChildView(int viewId) {
        return contentView.findViewById(viewId);
    }
}
