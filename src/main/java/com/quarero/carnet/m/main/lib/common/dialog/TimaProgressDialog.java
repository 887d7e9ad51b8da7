/*
 * Shows a percentage progress dialog whose seek bar only displays progress and cannot be dragged.
 * setProgress keeps the percent label and the bar in step. The optional message view stays hidden
 * until a non-empty message is set, and the close button appears only after setCloseButton
 * supplies a listener. Only outside touches are blocked from cancelling, so the back key can still
 * cancel the dialog.
 */
package com.quarero.carnet.m.main.lib.common.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarero.lib.main.common.R;

/**
 * Description: 带百分比的进度dialog
 */

public class TimaProgressDialog extends Dialog {

    private TextView progressView;
    private TextView msgView;
    private SeekBar progressBar;
    private ImageView closeButton;
    private Context context;

    public TimaProgressDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.layout_progress_dialog);
        progressView = findViewById(R.id.tv_left_hint);
        msgView = findViewById(R.id.tv_msg);
        progressBar = findViewById(R.id.seekBar);
        closeButton = findViewById(R.id.ivClose);
        msgView.setVisibility(View.GONE);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setupViews();
    }

    public TimaProgressDialog(Context context, String msg) {
        this(context);
        setMsg(msg);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupViews() {
        closeButton.setVisibility(View.GONE);
        // Returning true consumes every touch, so the SeekBar never receives drags or taps.
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 禁用progressBar手动拖动动作，只作展示进度
                return true;
            }
        });
    }

    /**
     * Formats the label with an escaped percent sign, e.g. 42 shows "42%", and passes the same
     * value to the bar, which applies its own bounds.
     */
    public void setProgress(int progress) {
        progressView.setText(String.format("%s%%", progress));
        progressBar.setProgress(progress);
    }

    public int getProgress() {
        return progressBar.getProgress();
    }

    public TextView getProgressView() {
        return progressView;
    }

    public void setMsg(String msg) {
        if (TextUtils.isEmpty(msg)) {
            msgView.setVisibility(View.GONE);
        } else {
            msgView.setVisibility(View.VISIBLE);
        }
        msgView.setText(msg);
    }

    public void setMsg(@StringRes int resId) {
        setMsg(context.getString(resId));
    }

    public TextView getMsgView() {
        return msgView;
    }

    /**
     * Shows the close button and forwards taps to the listener with this dialog and 0 as the which
     * argument; the dialog is not dismissed here.
     */
    public void setCloseButton(final DialogInterface.OnClickListener listener) {
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(TimaProgressDialog.this, 0);
            }
        });
    }
}
