/*
 * Dialog whose title, message, custom content and three buttons all live in dialog_common_old. The
 * constructor sets that layout and looks up the views, and each button setter labels, shows and
 * wires one button. A click calls the given listener with this dialog and the button's BUTTON_*
 * constant but does not close the dialog, so a listener that wants it closed dismisses it.
 */
package com.quarero.carnet.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quarero.carnet.m.main.R;

/**
 * The oldest screens' general dialog (layout dialog_common_old): a title, a content (a text, or a
 * layout of its own) and up to three buttons; a button given no text is hidden.
 */
public class CommonDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final ViewGroup content;

    public CommonDialog(Context context) {
        super(context);
        // setContentView comes first because the findViewById calls below search that layout.
        setContentView(R.layout.dialog_common_old);
        titleView = (TextView) findViewById(R.id.common_dialog_title);
        messageView = (TextView) findViewById(R.id.common_dialog_message);
        content = (ViewGroup) findViewById(R.id.common_dialog_content);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setContentLayout(int layoutId) {
        // Old views are removed first, so a second call replaces the content instead of stacking
        // layouts; attachToRoot true adds the inflated views straight into the container.
        content.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, content, true);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        bind(R.id.common_dialog_negative, text, listener, BUTTON_NEGATIVE);
    }

    public void setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        bind(R.id.common_dialog_neutral, text, listener, BUTTON_NEUTRAL);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        bind(R.id.common_dialog_positive, text, listener, BUTTON_POSITIVE);
    }

    /** A message with a single button. */
    public void setAlert(String title, String message, String buttonText, DialogInterface.OnClickListener listener) {
        setTitle(title);
        messageView.setText(message);
        setNegativeButton(null, null);
        setNeutralButton(buttonText, listener);
        setPositiveButton(null, null);
    }

    private void bind(int id, String text, final DialogInterface.OnClickListener listener, final int which) {
        Button button = (Button) findViewById(id);
        button.setText(text);
        // Only null hides a button; an empty string still shows an empty one.
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button does nothing, not even close the dialog.
                if (listener != null) {
                    listener.onClick(CommonDialog.this, which);
                }
            }
        });
    }
}
