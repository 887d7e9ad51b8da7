/*
 * Shows a full-width, focusable popup with a comment box, a submit button and a paste button, and
 * reports the typed text through CommentPopListener. The constructor restores a draft read under
 * CACHE_COMMENT and then wires the handlers. Submit and dismiss both pass the box's current text
 * to the listener. A long-press on the box collects clipboard text into clipText, and the paste
 * button later inserts that text. setPopContent can change the button label and the hint after
 * construction.
 */
package com.quarero.app.main.sns.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.quarero.app.main.sns.utils.SnsUtils;
import com.quarero.carnet.m.main.R;

public class CommentPopWindow extends PopupWindow {
    private static final String TAG = "CommentPopWindow";
    /**
     * Key read in the constructor to restore an unfinished comment into the box.
     */
    public static final String CACHE_COMMENT = "CACHE_COMMENT";
    private EditText commentEdit;
    private TextView submitButton, pasteButton;
    private CommentPopListener listener;
    private Context context;
    /**
     * Clipboard text collected on the last long-press; starts empty and keeps its old value when
     * the clipboard has no primary clip.
     */
    private String clipText = "";

    /**
     * The listener must be non-null, because every handler below calls it without a check.
     */
    public CommentPopWindow(final Context context, CommentPopListener listener) {
        this.listener = listener;
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.sns_comment_window, null);
        commentEdit = (EditText) view.findViewById(R.id.etWriteComment);
        submitButton = (TextView) view.findViewById(R.id.btSubmit);
        pasteButton = (TextView) view.findViewById(R.id.btPaste);
        commentEdit.setFocusable(true);
        String comment = SnsUtils.getString(CACHE_COMMENT);
        if(!TextUtils.isEmpty(comment)){
            commentEdit.setText(comment);
            // Places the caret after the restored draft so typing continues at its end.
            commentEdit.setSelection(comment.length());
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the text; the window stays open unless the listener dismisses it.
                CommentPopWindow.this.listener.onSubmit(commentEdit.getText().toString());
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                CommentPopWindow.this.listener.onDismiss(commentEdit.getText().toString());
            }
        });
        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inserts at the selection start, so with a range selected the clip goes before it
                // and nothing is replaced.
                int pos = commentEdit.getSelectionStart();
                commentEdit.getText().insert(pos, clipText);
                // Hidden after one use, so pasting again needs another long-press to refill
                // clipText.
                pasteButton.setVisibility(View.GONE);
            }
        });
        commentEdit.setLongClickable(true);
        commentEdit.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                if(clipboard.hasPrimaryClip()) {
                    // Reset only when a clip exists; each item is coerced to text and appended, so
                    // items "ab" and "c" give "abc".
                    clipText = "";
                    ClipData clipData = clipboard.getPrimaryClip();
                    int count = clipData.getItemCount();
                    for (int i = 0; i < count; ++i) {
                        CharSequence str = clipData.getItemAt(i).coerceToText(context);
                        clipText+=str;
                    }
                }
                if(TextUtils.isEmpty(clipText)){
                    pasteButton.setVisibility(View.GONE);
                }else {
                    pasteButton.setVisibility(View.VISIBLE);
                }
                // Returning false lets the EditText's own long-press handling, such as selection,
                // run as well.
                return false;
            }
        });
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only logs the length against 100; no limit is enforced here.
                LogUtils.d(TAG, "onTextChanged length: "
                        + s.length() + "/100");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the EditText inside the popup can take keyboard input.
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    /**
     * Null or empty arguments keep the layout's defaults; the hint wraps hintStr in a fixed prefix
     * and a trailing colon.
     */
    public void setPopContent(String buttonName, String hintStr) {
        if (!TextUtils.isEmpty(buttonName)) {
            submitButton.setText(buttonName);
        }
        if (!TextUtils.isEmpty(hintStr)) {
            commentEdit.setHint("回复 " + hintStr + ":");
        }

    }

    public interface CommentPopListener {
        void onSubmit(String content);
        void onDismiss(String cache);
    }
}
