/*
 * Shows a modal single-line text input with a title, an optional help line, a clear icon and two
 * buttons. The private constructor inflates the layout and finds the views, then the public one
 * fills in the texts and wires the clicks. Each button passes this dialog and the current input
 * text to its listener and does not dismiss the dialog itself. The setters used after construction
 * narrow what may be typed: the key-listener setters replace one another, and the length setter
 * replaces any earlier filters.
 */
package com.quarero.carnet.m.main.lib.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.lib.main.common.R;

public class DrWifiSettingDialog extends Dialog {
    private TextView titleView;
    private TextView negativeButton;
    private TextView positiveButton;
    private EditText inputView;
    private ImageView clearView;
    private TextView helpView;

    public interface DialogClickListener {
        void onClick(DialogInterface dialog, String text);
    }

    private DrWifiSettingDialog(@NonNull Context context) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.layout_wifi_setting_dialog);

        titleView = findViewById(R.id.tvTitle);
        inputView = findViewById(R.id.etText);
        clearView = findViewById(R.id.ivDelete);
        helpView = findViewById(R.id.tvHelpHint);
        negativeButton = findViewById(R.id.tv_negative);
        positiveButton = findViewById(R.id.tv_positive);
        setCanceledOnTouchOutside(false);

        // Asks for the soft keyboard to show as soon as the dialog window gains focus.
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Callers must build the dialog through this constructor, because the private one only builds
     * the views; either listener may be null, and then that button does nothing on click.
     */
    public DrWifiSettingDialog(Context context, String title, String text, String hint, String helpText, String negativeText, final DialogClickListener negativeListener, String positiveText, final DialogClickListener positiveListener) {
        this(context);
        titleView.setText(title);
        negativeButton.setText(negativeText);
        positiveButton.setText(positiveText);
        inputView.setHint(hint);
        inputView.setText(text);
        if (TextUtils.isEmpty(helpText)) {
            helpView.setVisibility(View.GONE);
        } else {
            helpView.setVisibility(View.VISIBLE);
            helpView.setText(helpText);
        }
        // Moves the cursor past the prefilled text so typing appends rather than inserting at the
        // start, e.g. "Home" puts the cursor at 4.
        if (!TextUtils.isEmpty(text)) {
            inputView.setSelection(text.length());
        }
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(DrWifiSettingDialog.this, inputView.getText().toString());
                }
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(DrWifiSettingDialog.this, inputView.getText().toString());
                }
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputView.setText("");
            }
        });
    }

    public EditText getEditText() {
        return inputView;
    }

    /**
     * TextView.setKeyListener also applies the listener's own input type, so a later setEditDigits
     * or setEditAcceptedByCharNum call can override the type set here.
     */
    public void setEditInputType(int type) {
        inputView.setInputType(type);
    }

    /**
     * Limits typing to the given characters; a null string leaves the current key listener in
     * place.
     */
    public void setEditDigits(String digits) {
        if (digits != null) {
            inputView.setKeyListener(DigitsKeyListener.getInstance(digits));
        }
    }

    /**
     * Accepts only ASCII letters, digits, underscore and hyphen as a plain text class, and
     * replaces any digits set earlier.
     */
    public void setEditAcceptedByCharNum() {
        inputView.setKeyListener(new NumberKeyListener() {
            @NonNull
            @Override
            protected char[] getAcceptedChars() {
                String character = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-";
                return character.toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }
        });
    }

    /**
     * Replaces every existing filter with a single length limit, so any other filters added before
     * it are dropped.
     */
    public void setEditMaxLength(int maxLength) {
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(maxLength);
        inputView.setFilters(filters);
    }
}
