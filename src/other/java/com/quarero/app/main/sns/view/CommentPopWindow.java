/*
 * A full-width popup for writing a comment, with an edit box, a submit button and a paste button.
 * The constructor inflates the layout, pre-fills any saved draft, and wires the listeners. Submit
 * hands the text to the callback, and any dismissal hands the remaining text to onSaveDraft. A
 * long press gathers clipboard text into pasteText and shows the paste button, which inserts that
 * text at the cursor. setReplyInfo can then relabel the button and the hint.
 */
package com.quarero.app.main.sns.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarero.app.main.sns.R;
import com.quarero.app.main.sns.util.SnsUtils;

/**
 * @description 弹出评论框
 */

public class CommentPopWindow extends PopupWindow {

    private Context context;
    private EditText editText;
    private TextView submitButton;
    private TextView pasteButton;
    private CommentSubmitListener callback;
    /**
     * Keeps its value between long presses; it is reset only when the clipboard holds a primary
     * clip.
     */
    private String pasteText = "";

    /**
     * 写评论回调
     */
    public interface CommentSubmitListener {
        void onSubmit(String content);

        void onSaveDraft(String content);
    }

    public CommentPopWindow(Context context, CommentSubmitListener callback) {
        this.callback = callback;
        this.context = context;

        // Inflated without a parent because a PopupWindow supplies its own container.
        View rootView = LayoutInflater.from(this.context).inflate(R.layout.sns_comment_window, null);
        editText = rootView.findViewById(R.id.etWriteComment);
        submitButton = rootView.findViewById(R.id.btSubmit);
        pasteButton = rootView.findViewById(R.id.btPaste);

        editText.setFocusable(true);

        // Reads the stored draft. When the draft is empty or null the field stays blank; otherwise
        // the cursor goes to the end of the text.
        String initText = SnsUtils.getSpString("CACHE_COMMENT");
        if (!TextUtils.isEmpty(initText)) {
            editText.setText(initText);
            editText.setSelection(initText.length());
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting neither clears the text nor dismisses the window; the caller decides
                // both.
                callback.onSubmit(editText.getText().toString());
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                String s = editText.getText().toString();
                // Runs on every dismissal, including one after a submit, so whatever text is still
                // in the field is handed over as the draft.
                callback.onSaveDraft(s);
            }
        });

        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text goes in at the selection start, and any selected text stays after it.
                // The button then hides, so each long press allows at most one paste.
                int index = editText.getSelectionStart();
                Editable editor = editText.getText();
                editor.insert(index, pasteText);
                pasteButton.setVisibility(View.GONE);
            }
        });

        editText.setLongClickable(true);
        editText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // When the clipboard has no primary clip, the text gathered by an earlier long
                // press stays in pasteText.
                if (clipboard.hasPrimaryClip()) {
                    pasteText = "";

                    ClipData clipData = clipboard.getPrimaryClip();
                    // Every clip item is coerced to text and joined in order, so two items "ab"
                    // and "cd" give "abcd".
                    int count = clipData.getItemCount();
                    for (int i = 0; i < count; i++) {
                        CharSequence text = clipData.getItemAt(i).coerceToText(context);
                        pasteText += text;
                    }
                }

                if (TextUtils.isEmpty(pasteText)) {
                    pasteButton.setVisibility(View.GONE);
                } else {
                    pasteButton.setVisibility(View.VISIBLE);
                }
                // Returns false so the EditText's own long-press behaviour, such as selection,
                // still runs.
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int length = s.length();
                // The length is only logged against 100; nothing here enforces a limit.
                Log.d("CommentPopWindow", "onTextChanged length: " + length + "/100");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 设置窗体内容
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Being focusable lets the EditText get keyboard input; the background drawable is
        // translucent black.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    /**
     * 设置回复信息
     */
    public void setReplyInfo(String submitText, String replyToName) {
        // An empty argument leaves the current label or hint unchanged; a reply name N gives the
        // hint "回复 N:".
        if (!TextUtils.isEmpty(submitText)) {
            submitButton.setText(submitText);
        }
        if (!TextUtils.isEmpty(replyToName)) {
            editText.setHint("回复 " + replyToName + ":");
        }
    }
}
