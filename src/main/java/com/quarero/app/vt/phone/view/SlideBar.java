/*
 * A custom view that splits its height into 27 equal cells, one per index letter. onDraw paints
 * each letter centred in its cell and colours the chosen one. onTouchEvent maps the finger's y to
 * a cell and reports it to the listener with a pressed flag. Touching never moves the highlight by
 * itself. The host calls setCurrentIndexChoosed or clearIndexChoosed for that.
 */
package com.quarero.app.vt.phone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside the contact list: "#" and A to Z from top to bottom. Touching it reports
 * the letter under the finger, pressed while it moves and released when it lifts; the letter of
 * the list's first visible contact is drawn highlighted.
 */
public class SlideBar extends View {

    public interface OnTouchLetterChangeListener {
        void onTouchLetterChange(boolean isPress, String letter);
    }

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangeListener listener;
    /**
     * Index into LETTERS of the highlighted letter; -1 means no letter is highlighted.
     */
    private int choosed = -1;

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListener listener) {
        this.listener = listener;
    }

    /** Highlights the letter; anything that is not a letter highlights "#". */
    public void setCurrentIndexChoosed(String letter) {
        int index = 0;
        // The loop starts at 1, so "#" is never matched by text. It stays the default when nothing
        // else matches, for example "7" or null.
        for (int i = 1; i < LETTERS.length; i++) {
            if (LETTERS[i].equalsIgnoreCase(letter)) {
                index = i;
            }
        }
        choosed = index;
        invalidate();
    }

    public void clearIndexChoosed() {
        choosed = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each cell is the height divided by 27, so a 540 px bar has 20 px cells.
        float cell = (float) getHeight() / LETTERS.length;
        // The text size is 80% of the smaller of the cell height and the view width, so letters
        // also fit a narrow bar.
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choosed ? Color.rgb(255, 196, 0) : Color.rgb(170, 170, 170));
            // Each baseline sits 80% of the way down its cell. With 20 px cells, "#" is drawn at y
            // = 16 and "A" at y = 36.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The cell is y / height * 27, truncated. On a 540 px bar, y = 45 gives 2.25, which is
        // index 2, "B".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Clamping keeps a finger dragged above or below the bar on "#" or "Z" instead of indexing
        // out of range.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        // Down and move report pressed. Up and cancel report released, still with the letter under
        // the last position.
        boolean press = event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL;
        if (listener != null) {
            listener.onTouchLetterChange(press, LETTERS[index]);
        }
        // Returning true claims the gesture, so the move and up events keep coming to this view.
        return true;
    }
}
