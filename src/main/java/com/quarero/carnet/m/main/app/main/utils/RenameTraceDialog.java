/*
 * Modal dialog that collects one line of text, with a title, an optional remark line, confirm and
 * cancel buttons and a clear icon. The public constructor fills the views from its arguments and
 * wires the buttons. Neither button dismisses the dialog: the listener receives the dialog and the
 * current text and must close it itself.
 */
package com.quarero.carnet.m.main.app.main.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.app.main.main.R;

public class RenameTraceDialog extends Dialog {
    private TextView titleView;
    private EditText inputField;
    private TextView subtitleView;
    private TextView confirmButton;
    private TextView cancelButton;
    private ImageView clearButton;

    /**
     * Private so every dialog goes through the full constructor, which sets texts and listeners on
     * the views found here.
     */
    private RenameTraceDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.rename_trace_dialog);
        titleView = (TextView) findViewById(R.id.title);
        inputField = (EditText) findViewById(R.id.rename_trace_et);
        clearButton = (ImageView) findViewById(R.id.rename_trace_clear_iv);
        subtitleView = (TextView) findViewById(R.id.rename_trace_remark_tv);
        confirmButton = (TextView) findViewById(R.id.btn_ok);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        // Touches outside do not close the dialog; the back key still can, since cancelable is
        // left at its default.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            // Asks for the soft keyboard to show when the window gains focus, so typing can start
            // at once.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    public RenameTraceDialog(Context context, String title, String initValue, String hint, String hintMsg, String
            okText,
                             RenameTraceDialog.DialogClickListener yesListener, String cancelText, RenameTraceDialog.DialogClickListener cancelListener) {
        this(context);
        titleView.setText(title);
        confirmButton.setText(okText);
        cancelButton.setText(cancelText);
        inputField.setHint(hint);
        inputField.setText(initValue);
        // An empty or null hintMsg hides the remark line entirely instead of leaving a blank gap.
        if (TextUtils.isEmpty(hintMsg)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(hintMsg);
        }
        if (!TextUtils.isEmpty(initValue)) {
            // Puts the cursor after the preset text, e.g. initValue "Trip 1" gives selection 6;
            // skipped for empty or null text.
            inputField.setSelection(initValue.length());
        }
        // Reports the text as a String at click time; the dialog stays open unless the listener
        // dismisses it.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesListener != null) {
                    yesListener.onClick(RenameTraceDialog.this, inputField.getText()
                            .toString());
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports through the same onClick method and also passes the current
                // text. A null listener makes the button do nothing.
                if (cancelListener != null) {
                    cancelListener.onClick(RenameTraceDialog.this, inputField.getText()
                            .toString());
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only empties the field; no listener is told.
                inputField.setText("");
            }
        });

    }

    /**
     * Call after construction to change the field's input type, e.g. InputType.TYPE_CLASS_NUMBER
     * for digits only.
     */
    public void setEditInputType(int inputType) {
        inputField.setInputType(inputType);
    }

    /**
     * Shared by confirm and cancel; content is the field's text at the moment the button was
     * pressed.
     */
    public interface DialogClickListener {
        void onClick(DialogInterface dialog, String content);
    }
}
