/*
 * Shows a loading dialog that the back key and outside touches cannot cancel, with an optional
 * message and an optional close button. The close button is visible only while a close listener is
 * set. Tapping it calls the listener without dismissing the dialog, so the listener or other code
 * must dismiss it. The message view is hidden whenever the message is null or empty.
 */
package com.quarero.carnet.m.main.lib.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quarero.lib.main.common.R;

/**
 * Description: 加载dialog
 */

public class TimaLoadingDialog extends Dialog {

    public interface CloseListener {
        void onClose(DialogInterface dialog);
    }

    private TextView msgView;
    private ImageButton closeButton;
    private CloseListener closeListener;
    private Context context;

    public TimaLoadingDialog(Context context) {
        this(context, null, null);
    }

    public TimaLoadingDialog(Context context, String msg) {
        this(context, msg, null);
    }

    /**
     * The listener is stored before the click is wired so the button's visibility matches it from
     * the start; the click handler still rechecks it because setOnCloseListener can clear it
     * later.
     */
    public TimaLoadingDialog(Context context, String msg, CloseListener listener) {
        super(context, R.style.DialogLoadingTheme);
        closeListener = listener;
        setContentView(R.layout.layout_loading_dialog);
        msgView = findViewById(R.id.tv_msg);
        closeButton = findViewById(R.id.close_btn);
        if (closeListener != null) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose(TimaLoadingDialog.this);
                }
            }
        });
        msgView.setText(R.string.dialog_loading);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Runs last so the msg argument replaces the default loading text set above.
        setMsg(msg);
    }

    public void setMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msgView.setVisibility(View.GONE);
        } else {
            msgView.setVisibility(View.VISIBLE);
        }
        msgView.setText(msg);
    }

    /**
     * Resolves the resource through the context kept at construction.
     */
    public void setMsg(@StringRes int resId) {
        setMsg(context.getString(resId));
    }

    public void setOnCloseListener(CloseListener listener) {
        closeListener = listener;
        if (closeListener != null) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.GONE);
        }
    }
}
