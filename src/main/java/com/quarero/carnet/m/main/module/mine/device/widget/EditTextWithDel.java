/*
 * Edit field with a clear icon on the right that is gray when the text is empty and normal
 * otherwise. A touch that ends on the icon's strip empties the field. Input filters keep the text
 * to at most 7 characters made of letters, digits, '_' or '-'.
 */
package com.quarero.carnet.m.main.module.mine.device.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.quarero.carnet.m.main.R;

public class EditTextWithDel extends EditText {

    /**
     * clearDrawableGray is shown while the text is empty, clearDrawable once it has any text.
     */
    private Drawable clearDrawable, clearDrawableGray;

    private Context context;

    public EditTextWithDel(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public EditTextWithDel(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * All three constructors call this after storing the context, so every instance gets the
     * icons, the watcher and the filters.
     */
    private void init() {
        clearDrawableGray = getResources().getDrawable(R.drawable.delete_gray); //获取默认的Drawable
        clearDrawable = getResources().getDrawable(R.drawable.delete);//获取默认的Drawable

        // Only afterTextChanged does any work; it refreshes the icon after every edit, including
        // the setText("") made by a touch on the icon.
        addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // Sets the first icon before any edit happens, so text coming from XML or a constructor is
        // reflected.
        updateClearIcon();
        // LengthFilter(7) runs first, then the character filter.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(7), new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String ret = null;
                // Deletions have start equal to end and pass unchanged. Only the first inserted
                // character is checked: "x" returns null and is kept, while "#" returns "" and the
                // whole insertion is dropped.
                if (start < end) {
                    char ch = source.charAt(start);
                    if (!Character.isLetterOrDigit(ch) && ch != '_' && ch != '-') ret = "";
                }
                return ret;
            }
        }});
    }

    private void updateClearIcon() {
        // length() < 1 means the text is empty.
        setCompoundDrawablesWithIntrinsicBounds(null, null, (length() < 1) ? clearDrawableGray : clearDrawable, null);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Without the drawable there is no hit area to test, so the touch goes straight to
        // EditText.
        if (clearDrawable == null) return super.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The hit strip is as wide as the drawable's intrinsic width.
            int nClearMinX = clearDrawable.getIntrinsicWidth();

            int x = (int) event.getRawX();
            int y = (int) event.getRawY();

            Rect clearRect = new Rect();
            this.getGlobalVisibleRect(clearRect);

            // Shrinks the visible rect to its rightmost strip: with right 1000 and width 48, left
            // becomes 952, so a release at raw x 960 inside the vertical bounds clears the text.
            clearRect.left = clearRect.right - nClearMinX;

            if (clearRect.contains(x, y))
                setText("");
        }

        // The event still reaches EditText after clearing, so its normal touch handling goes on.
        return super.onTouchEvent(event);
    }
}
