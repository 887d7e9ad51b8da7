/*
 * The constructor sets up everything: the theme and layout, the click handlers for the cancel and
 * add views, and the window background. A caller only has to construct the dialog and call show.
 * The listeners are captured once, so they cannot be swapped later.
 */
package com.quarero.carnet.m.main.app.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import androidx.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quarero.app.main.main.R;

/**
 * Two-button dialog. Each button calls its listener, or dismisses when the listener is null, so a
 * supplied listener must dismiss the dialog itself.
 */
public class VtAddHelpDialog extends Dialog{
    public VtAddHelpDialog(@NonNull Context context, final DialogInterface.OnClickListener cancelListener, final DialogInterface.OnClickListener addListener) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.dialog_vt_add_help);
        // Both views are looked up once and captured by the handlers below. The layout must
        // contain these ids, or setOnClickListener is called on null.
        TextView mTvCancel = findViewById(R.id.tvCancel);
        TextView mTvAdd = findViewById(R.id.tvAdd);
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelListener != null){
                    // which is plain 0 for cancel and 1 for add, not a DialogInterface.BUTTON_*
                    // value.
                    cancelListener.onClick(VtAddHelpDialog.this,0);
                }else {
                    dismiss();
                }
            }
        });
        mTvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addListener != null){
                    // The add view reports 1, so one shared listener can tell it apart from cancel
                    // by which.
                    addListener.onClick(VtAddHelpDialog.this,1);
                }else {
                    dismiss();
                }
            }
        });
        // Only the buttons or back can close it.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        // When there is no window, the background stays as the theme sets it.
        if (window != null) {
            // Color 0 is fully transparent, so only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }
}
