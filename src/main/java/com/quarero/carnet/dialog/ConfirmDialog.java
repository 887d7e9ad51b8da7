/*
 * Builds a dialog from a fixed layout and looks up its title, message and two buttons once,
 * keeping them in final fields. All three fill methods end in setContent, which sets the texts and
 * wires each button through bind. The fill methods return this, so calls can chain before show.
 */
package com.quarero.carnet.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarero.carnet.m.main.R;

/**
 * The oldest screens' question dialog (layout dialog_confirm_old): a title, a text
 * (dialog_generic_htv_message) and two buttons. setup and setContent take the negative button
 * first, setButtons the positive one first; a button's listener hears (this dialog, BUTTON_*).
 */
public class ConfirmDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button negativeButton;
    private final Button positiveButton;

    public ConfirmDialog(Context context) {
        super(context);
        // The layout must be set before the findViewById calls, or the lookups find nothing.
        setContentView(R.layout.dialog_confirm_old);
        titleView = (TextView) findViewById(R.id.dialog_generic_htv_title);
        messageView = (TextView) findViewById(R.id.dialog_generic_htv_message);
        negativeButton = (Button) findViewById(R.id.dialog_generic_btn_negative);
        positiveButton = (Button) findViewById(R.id.dialog_generic_btn_positive);
    }

    public ConfirmDialog setContent(String title, String content, String negativeText, DialogInterface.OnClickListener negative,
                                    String positiveText, DialogInterface.OnClickListener positive) {
        titleView.setText(title);
        // A null title hides the whole title view, so no blank row is left. Any other text, even
        // an empty one, keeps it shown.
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        messageView.setText(content);
        bind(negativeButton, negativeText, negative, BUTTON_NEGATIVE);
        bind(positiveButton, positiveText, positive, BUTTON_POSITIVE);
        return this;
    }

    public ConfirmDialog setup(String title, String content, String negativeText, DialogInterface.OnClickListener negative,
                               String positiveText, DialogInterface.OnClickListener positive) {
        return setContent(title, content, negativeText, negative, positiveText, positive);
    }

    public ConfirmDialog setButtons(String title, String content, String positiveText, DialogInterface.OnClickListener positive,
                                    String negativeText, DialogInterface.OnClickListener negative) {
        // The arguments are reordered here, so the positive pair given first still lands on the
        // positive button.
        return setContent(title, content, negativeText, negative, positiveText, positive);
    }

    /**
     * Only the message text is aligned. The title keeps the gravity set in the layout.
     */
    public void setGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public void setTextSize(float textSize) {
        messageView.setTextSize(textSize);
    }

    /**
     * listener and which are final so the anonymous click handler can capture them.
     */
    private void bind(Button button, String text, final DialogInterface.OnClickListener listener, final int which) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click with a null listener does nothing and leaves the dialog open, because
                // nothing here dismisses it.
                if (listener != null) {
                    listener.onClick(ConfirmDialog.this, which);
                }
            }
        });
    }
}
