package com.quarero.carnet.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The oldest screens' question dialog: a title, a text and two buttons. setup and setContent take
 * the negative button first, setButtons the positive one first.
 */
public class ConfirmDialog extends AlertDialog {
    private int gravity = Gravity.START;
    private float textSize;

    public ConfirmDialog(Context context) {
        super(context);
    }

    public ConfirmDialog setContent(String title, String content, String negativeText, DialogInterface.OnClickListener negative,
                                    String positiveText, DialogInterface.OnClickListener positive) {
        setTitle(title);
        setMessage(content);
        setButton(BUTTON_NEGATIVE, negativeText, negative);
        setButton(BUTTON_POSITIVE, positiveText, positive);
        return this;
    }

    public ConfirmDialog setup(String title, String content, String negativeText, DialogInterface.OnClickListener negative,
                               String positiveText, DialogInterface.OnClickListener positive) {
        return setContent(title, content, negativeText, negative, positiveText, positive);
    }

    public ConfirmDialog setButtons(String title, String content, String positiveText, DialogInterface.OnClickListener positive,
                                    String negativeText, DialogInterface.OnClickListener negative) {
        return setContent(title, content, negativeText, negative, positiveText, positive);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    @Override
    protected void onStart() {
        super.onStart();
        TextView message = findViewById(android.R.id.message);
        if (message != null) {
            message.setGravity(gravity);
            if (textSize > 0) {
                message.setTextSize(textSize);
            }
        }
    }
}
