/*
 * Reports which page a pager left and which it settled on, with each page's view.
 */
package com.quarero.app.main.sns2.flow;

import android.view.View;

public interface OnPageChangeListener {

    void onPageSelected(int position, View itemView);
    void onPageUnSelected(int position, View itemView);
}
