/*
 * Wraps one numeric EditText limited to six characters. A watcher fires the listener each time the
 * text reaches six characters, whether typed or pasted; paste() pulls digits off the clipboard and
 * puts them in through setText, so a six-digit paste also completes.
 */
package com.quarero.carnet.m.main.lib.common.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The field an SMS code is entered into: it holds up to six digits and tells its listener once
 * all six are in.
 */
public class CodeEditView extends LinearLayout {

    public interface CompleteListener {
        void onComplete(String code);
    }

    /**
     * Both the length filter and the completion check use this count.
     */
    private static final int BORDER_NUM = 6;

    private final EditText editText;
    private CompleteListener completeListener;

    public CodeEditView(Context context) {
        this(context, null);
    }

    public CodeEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Input filters also apply to setText, so no path puts more than six characters in the
        // field.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(BORDER_NUM)});
        editText.setGravity(Gravity.CENTER);
        // Letter spacing is in ems; 1 adds a full em between digits.
        editText.setLetterSpacing(1f);
        editText.setTextSize(24);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires again each time the length returns to six, for example after one deletion
                // and one retyped digit.
                if (s.length() == BORDER_NUM && completeListener != null) {
                    completeListener.onComplete(s.toString());
                }
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnCompleteListener(CompleteListener listener) {
        completeListener = listener;
    }

    /**
     * Puts the digits of the clipboard's text, up to six, into the field.
     */
    public void paste() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        // Without a clipboard service, a clip or items, the field is left unchanged.
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        // Removes every non-digit: "Code 12-34 5678" becomes "12345678".
        String digits = String.valueOf(clip.getItemAt(0).coerceToText(getContext())).replaceAll("\\D", "");
        // Keeps the first six digits, "123456"; setText then triggers the watcher, which can fire
        // onComplete.
        editText.setText(digits.substring(0, Math.min(BORDER_NUM, digits.length())));
        // Puts the cursor after the pasted digits.
        editText.setSelection(editText.length());
    }
}
