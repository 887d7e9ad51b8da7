/*
 * Builds a message dialog with an optional sub-message and up to two buttons, assembled through a
 * nested Builder that owns one dialog instance. Each Builder setter writes its text or click
 * handler straight into the dialog's views and also records the string. create then shows or hides
 * each section by whether that recorded string is null. The getters expose the live views so
 * callers can style them after building.
 */
package com.quarero.carnet.m.main.lib.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.lib.main.common.R;

/**
 * Description: 信息提示dialog
 */

public class TimaMsgDialog extends Dialog {

    /**
     * Wrapper that create shows or hides, while setSubMsg writes text into subMsgView inside it.
     */
    private LinearLayout subMsgLayout;
    private TextView msgView;
    /**
     * The negative and positive wrappers are toggled by create, but the click listeners are
     * attached to the inner text views.
     */
    private LinearLayout negativeLayout;
    private TextView subMsgView;
    private LinearLayout positiveLayout;
    private TextView negativeView;
    /**
     * Holds both button wrappers and is hidden as a whole when neither button text was set.
     */
    private LinearLayout buttonLayout;
    private TextView positiveView;

    /**
     * Only the Builder creates instances.
     */
    private TimaMsgDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.layout_msg_dialog);
        msgView = findViewById(R.id.tv_msg);
        subMsgLayout = findViewById(R.id.ll_sub_msg_layout);
        subMsgView = findViewById(R.id.tv_sub_msg);
        negativeLayout = findViewById(R.id.ll_negative_layout);
        negativeView = findViewById(R.id.tv_negative);
        positiveLayout = findViewById(R.id.ll_positive_layout);
        positiveView = findViewById(R.id.tv_positive);
        buttonLayout = findViewById(R.id.ll_button_layout);
        // Only outside touches are blocked here; cancelable is left at the Dialog default, so the
        // back key can still cancel.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Text set through these views does not update the Builder's recorded strings, so create still
     * decides visibility from what the Builder setters stored.
     */
    public TextView getMsgView() {
        return msgView;
    }

    public TextView getSubMsgView() {
        return subMsgView;
    }

    public TextView getNegativeView() {
        return negativeView;
    }

    public TextView getPositiveView() {
        return positiveView;
    }

    public static class Builder {

        /**
         * Created once in the Builder constructor. Repeated create or show calls return this same
         * dialog.
         */
        private TimaMsgDialog dialog;
        private Context context;
        private String msg;
        private String subMsg;
        private String negativeText;
        private String positiveText;

        public Builder(Context context) {
            this.context = context;
            // The dialog and its views are created now, so every setter can write into them before
            // create is called.
            dialog = new TimaMsgDialog(context);
        }

        /**
         * The text goes to the view immediately, while create only sets visibility.
         */
        public Builder setMsg(String msg) {
            this.msg = msg;
            dialog.msgView.setText(msg);
            return this;
        }

        public Builder setMsg(@StringRes int resId) {
            // Resource overloads resolve the string with the Builder's context and then go through
            // the String setter, so the same recording and visibility rules apply.
            return setMsg(context.getString(resId));
        }

        public Builder setSubMsg(String subMsg) {
            this.subMsg = subMsg;
            dialog.subMsgView.setText(subMsg);
            return this;
        }

        public Builder setSubMsg(@StringRes int resId) {
            return setSubMsg(context.getString(resId));
        }

        public Builder setNegativeButton(String text, final DialogInterface.OnClickListener listener) {
            negativeText = text;
            dialog.negativeView.setText(text);
            // Calling this setter again replaces the earlier handler, because a view keeps only
            // one OnClickListener.
            dialog.negativeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The negative button passes which = 0 and the positive button passes 1.
                        // These are not the DialogInterface.BUTTON_* constants, so callers must
                        // compare with 0 and 1.
                        listener.onClick(dialog, 0);
                    } else {
                        // Without a listener the button just dismisses. A supplied listener must
                        // dismiss the dialog itself.
                        dialog.dismiss();
                    }
                }
            });
            return this;
        }

        public Builder setNegativeButton(@StringRes int resId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(resId), listener);
        }

        public Builder setPositiveButton(String text, final DialogInterface.OnClickListener listener) {
            positiveText = text;
            dialog.positiveView.setText(text);
            dialog.positiveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // A non-null listener receives which = 1 and must dismiss the dialog
                        // itself, as with the negative button.
                        listener.onClick(dialog, 1);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return this;
        }

        public Builder setPositiveButton(@StringRes int resId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(resId), listener);
        }

        /**
         * Visibility depends on null, not emptiness, so setMsg("") still shows an empty row. A
         * section whose setter was never called stays hidden.
         */
        public TimaMsgDialog create() {
            // create can run again after more setter calls and recomputes every section. For
            // example, setMsg("Saved") then setPositiveButton("OK", null) shows the message row,
            // the positive wrapper and the button bar, and hides the sub-message and negative
            // wrapper.
            if (msg == null) {
                dialog.msgView.setVisibility(View.GONE);
            } else {
                dialog.msgView.setVisibility(View.VISIBLE);
            }
            if (subMsg == null) {
                dialog.subMsgLayout.setVisibility(View.GONE);
            } else {
                dialog.subMsgLayout.setVisibility(View.VISIBLE);
            }
            if (negativeText == null) {
                dialog.negativeLayout.setVisibility(View.GONE);
            } else {
                dialog.negativeLayout.setVisibility(View.VISIBLE);
            }
            if (positiveText == null) {
                dialog.positiveLayout.setVisibility(View.GONE);
            } else {
                dialog.positiveLayout.setVisibility(View.VISIBLE);
            }
            // The whole button bar is hidden only when neither button was set.
            if (negativeText == null && positiveText == null) {
                dialog.buttonLayout.setVisibility(View.GONE);
            } else {
                dialog.buttonLayout.setVisibility(View.VISIBLE);
            }
            return dialog;
        }

        public TimaMsgDialog show() {
            // create runs first so that section visibility is settled before the window appears.
            TimaMsgDialog timaMsgDialog = create();
            timaMsgDialog.show();
            return timaMsgDialog;
        }
    }
}
