/*
 * AppCompatEditText with just the two constructors needed for creation from code and from layout
 * XML; both pass straight to the superclass and add no behaviour here.
 */
package com.quarero.carnet.ui.main.app.main.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The field a device code is typed into with the app's own keyboard (KeyboardKit).
 */
public class CodeEditText extends AppCompatEditText {

    public CodeEditText(Context context) {
        super(context);
    }

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
