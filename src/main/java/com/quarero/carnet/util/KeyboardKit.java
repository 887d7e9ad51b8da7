/*
 * Sends the keys of an on-screen KeyboardView into one bound EditText in place of the system input
 * method. The constructor registers the listener on the view, setKeyboardLayout loads a keyboard
 * XML, and setEditText picks the target field and stops the system keyboard from opening for it.
 * setEditText must run before the first key press, because the listener reads editText with no
 * null check. Key code 6666 inserts nothing; it hands the field's text to the CustomCallback
 * instead.
 */
package com.quarero.carnet.util;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.Method;

/**
 * 自定义键盘工具
 */

public class KeyboardKit {
    /*** 自定义Key值 用以回调给调用者 */
    private static final int KEYCODE_CUSTOM = 6666;

    /**
     * Used to build Keyboard layouts and to look up the InputMethodManager.
     */
    private Context context;
    /**
     * 自定义按键的回调接口 供于调用者使用
     * 特殊功能追加可以通过此接口传递给调用方
     */
    private CustomCallback keyCallback;
    private KeyboardView keyboardView;
    private EditText editText;

    /**
     * Edits the current editText at its selection; press, release and swipe events are ignored.
     */
    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int keyCode, int[] keyCodes) {
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            switch (keyCode) {
                case Keyboard.KEYCODE_DELETE:
                    if (editable != null && editable.length() > 0) {
                        // With no selection, deletes the one character before the caret: "abc"
                        // with the caret at 2 becomes "ac"; at position 0 nothing happens.
                        if (start == end) {
                            // 光标在开头时没有可删除的字符
                            if (start > 0) {
                                editable.delete(start - 1, start);
                            }
                        } else {
                            // With a selection, Delete removes only the selected range.
                            editable.delete(start, end);
                        }
                    }
                    break;
                case KEYCODE_CUSTOM://自定义
                    if (keyCallback != null) {
                        // Passes the whole field text, not the key, to the callback.
                        keyCallback.keyCallback(editText.getText().toString());
                    }
                    break;
                default:
                    // Typed characters replace the selection: "abc" with "b" selected and key 'x'
                    // becomes "axc".
                    if (start != end) {
                        editable.delete(start, end);
                    }
                    // The key code is cast straight to a char, so layouts must use character codes
                    // for ordinary keys.
                    editable.insert(start, Character.toString((char) keyCode));
                    break;
            }
        }

        @Override
        public void onPress(int keyCode) {

        }

        @Override
        public void onRelease(int keyCode) {

        }

        @Override
        public void onText(CharSequence text) {
            // Handles keys that output text; like a typed key, it replaces any selection and
            // inserts at its start.
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            editable.delete(start, editText.getSelectionEnd());
            editable.insert(start, text);
        }

        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeDown() {

        }

        @Override
        public void swipeUp() {

        }
    };

    /**
     * 默认键盘
     *
     * @param context
     * @param keyboardView
     */
    public KeyboardKit(Context context, KeyboardView keyboardView) {
        // Has no custom callback; one can be added later with setCustomCallback.
        this(context, keyboardView, null);
    }

    /**
     * @param context
     * @param keyboardView
     * @param callback     按下KEYCODE_CUSTOM时回调
     */
    public KeyboardKit(Context context, KeyboardView keyboardView, CustomCallback callback) {
        this.context = context;
        this.keyboardView = keyboardView;
        // Key preview popups are turned off here for every keyboard shown in this view.
        this.keyboardView.setOnKeyboardActionListener(listener);
        this.keyboardView.setEnabled(true);
        this.keyboardView.setPreviewEnabled(false);

        this.keyCallback = callback;
    }

    /**
     * 设置键盘布局
     *
     * @param keyboardLayout
     */
    public void setKeyboardLayout(int keyboardLayout) {
        if (keyboardView != null) {
            // Parses the layout resource again on every call and replaces the whole keyboard.
            Keyboard keyboard = new Keyboard(context, keyboardLayout);
            keyboardView.setKeyboard(keyboard);
        }
    }

    /**
     * 设置 自定义的回调
     *
     * @param callback
     */
    public void setCustomCallback(CustomCallback callback) {
        this.keyCallback = callback;
    }


    /***
     * EditText绑定软键盘
     * 初始化EditText软键盘
     * @param editText EditTextView
     */
    public void setEditText(EditText editText) {
        // Only one field is bound at a time; a new call replaces the previous one.
        this.editText = editText;
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the system keyboard if it is already open for this window, before blocking it
            // on focus.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        //禁止获得焦点时弹出系统键盘
        hideSoftInput(editText);
    }

    /**
     * 显示键盘
     */
    public void show() {
        int visibility = keyboardView.getVisibility();
        // Shows the view from either GONE or INVISIBLE; it does nothing if already visible.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 键盘隐藏
     */
    public void hide() {
        int visibility = keyboardView.getVisibility();
        // Hides with GONE, so the keyboard frees its layout space; an INVISIBLE view is left as it
        // is.
        if (visibility == View.VISIBLE) {
            keyboardView.setVisibility(View.GONE);
        }
    }

    public boolean isVisibility() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    /**
     * 隐藏系统键盘
     *
     * @param edittext inputtext
     */
    public static void hideSoftInput(EditText edittext) {
        Class<EditText> cls = EditText.class;
        Method setShowSoftInputOnFocus;
        String methodName = null;

        // API 16 and up uses setShowSoftInputOnFocus, API 14–15 uses setSoftInputShownOnFocus, and
        // lower levels get no name and fall back to TYPE_NULL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // 4.1
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            //4.0
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            edittext.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                // getMethod finds public methods only; if the lookup or the call fails, the catch
                // falls back to TYPE_NULL.
                setShowSoftInputOnFocus = cls.getMethod(methodName,
                        boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(edittext, false);
            } catch (Exception e) {
                edittext.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            }
        }
    }

    /**
     * 弹出系统键盘
     *
     * @param edittext inputText
     */
    public static void showSoftInput(EditText edittext) {
        // Asks the system to show its own keyboard for the field, undoing what hideSoftInput
        // blocked.
        InputMethodManager imm = (InputMethodManager)
                edittext.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edittext, 0);
    }

    /**
     * 自定义键盘回调接口
     */
    public interface CustomCallback {
        /**
         * Called with the bound field's full text when the custom key is pressed.
         */
        void keyCallback(String result);
    }
}
