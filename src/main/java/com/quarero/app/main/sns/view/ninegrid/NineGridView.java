/*
 * A ViewGroup that lays out up to nine image children in a grid of square cells, leaving image
 * loading and click handling to subclasses. setUrlList copies the urls, and a refresh posted to
 * the UI thread rebuilds all children. populateChildren picks rows and columns, sets this view's
 * own height, then creates, positions and adds one RatioImageView per url and asks the subclass to
 * load it. The first onLayout supplies the container width and posts the first refresh; before
 * that, setUrlList only stores the list.
 */
package com.quarero.app.main.sns.view.ninegrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarero.carnet.m.main.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public abstract class NineGridView extends ViewGroup {

    /**
     * containerWidth and itemSize come from the last onLayout, so cell sizes are zero until the
     * view has been laid out once.
     */
    private int oneImageWidth, oneImageHeight, containerWidth;
    private int itemSize;
    private int columns, rows;
    private float spacing = DEFAULT_SPACING;
    private static final float DEFAULT_SPACING = 3f;
    public Context mContext;
    /**
     * True until the first onLayout; while true, setUrlList does not post a refresh because the
     * width is still unknown.
     */
    private boolean pendingNotify = true;
    private List<String> urlList = new ArrayList<>();

    public NineGridView(Context context) {
        super(context);
        initView(context);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.NineGridView);
        // Index 0 is the first attribute of the NineGridView styleable, read as a dimension in
        // pixels; the one-argument constructor keeps the 3px default.
        spacing = t.getDimension(0, DEFAULT_SPACING);
        t.recycle();
        initView(context);
    }

    public abstract void displayImage(RatioImageView imageView, String url);

    public abstract boolean displayOneImage(RatioImageView imageView, String url, int parentWidth);

    public abstract void displayOneImage(RatioImageView imageView, String url, int parentWidth,
                                         int width, int height);

    public abstract void onClickImage(int i, String url, List<String> urlList);

    private RatioImageView createImageView(final int position, final String url) {
        RatioImageView imageView = new RatioImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.parseColor("#ebebeb"));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is read at click time, so the callback receives the urls of the current
                // grid.
                onClickImage(position, url, getUrlList(NineGridView.this));
            }
        });
        int count = countItems(urlList);
        // A single image shrinks slightly less when pressed than the cells of a multi-image grid.
        if (count == 1) {
            imageView.setTouchDownScale(0.99f);
        } else {
            imageView.setTouchDownScale(0.98f);
        }
        return imageView;
    }

    private int countItems(List<String> list) {
        return (null == list || list.size() == 0) ? 0 : list.size();
    }

    private void initView(Context context) {
        mContext = context;
        // urlList is always empty at construction, so a new view starts GONE.
        if (countItems(urlList) == 0) {
            setVisibility(GONE);
        }
    }

    public void notifyDataSetChanged() {
        // TimerTask is a Runnable, so post runs the refresh later on the UI thread, outside the
        // current onLayout call.
        post(new TimerTask() {
            @Override
            public void run() {
                refresh(NineGridView.this);
            }
        });
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        containerWidth = r - l;
        // Three cells and two gaps fill the width: containerWidth 306 and spacing 3 give itemSize
        // 100.
        itemSize = (int) ((containerWidth - spacing * 2) / 3);
        if (pendingNotify) {
            notifyDataSetChanged();
            pendingNotify = false;
        }
    }

    public void setOneUrl(String url, int width, int height) {
        List<String> list = new ArrayList<>();
        list.add(url);
        setUrlList(list);
        oneImageWidth = width;
        oneImageHeight = height;
    }

    public void setOneImageLayoutParams(RatioImageView imageView, int width, int height) {
        imageView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // Laid out at the origin immediately, since this view's onLayout does not position
        // children; the grid's own height then follows the image height.
        imageView.layout(0,0,width,height);

        ViewGroup.LayoutParams lps = getLayoutParams();
        lps.height = height;
        setLayoutParams(lps);
    }

    public void setSpacing(float space) {
        this.spacing = space;
    }

    private void layoutChild(RatioImageView imageView, int position, String url) {
        int left, top, right, bottom;
        int checkGrid[] = computeGridPosition(position);
        // Recomputed from containerWidth, giving the same value as itemSize after onLayout.
        int checkedItemSize = (int) ((containerWidth - spacing * 2) / 3);
        // Example with cell 100 and spacing 3: position 3 of a 2x2 grid is row 1, column 1, so the
        // cell spans 103–203 on both axes.
        left = (int) ((checkedItemSize + spacing) * checkGrid[1]);
        top = (int) ((checkedItemSize + spacing) * checkGrid[0]);
        right = left + checkedItemSize;
        bottom = top + checkedItemSize;
        imageView.layout(left, top, right, bottom);
        addView(imageView);
        displayImage(imageView, url);
    }

    private void resizeHeight() {
        int s = itemSize;
        ViewGroup.LayoutParams originLayoutParams = getLayoutParams();
        // Example: 2 rows of 100 with spacing 3 give a height of 203.
        originLayoutParams.height = (int) (s * rows + spacing * (rows - 1));
        setLayoutParams(originLayoutParams);
    }

    private void computeGridSize(int count) {
        // Counts map to grids: 1–3 in one row, 4 as 2x2, 5–6 as 2x3, and 7 or more as 3x3.
        if (count <= 3) {
            rows = 1;
            columns = count;
        } else if (count <= 6) {
            rows = 2;
            columns = 3;
            if (count == 4) {
                columns = 2;
            }
        } else {
            rows = 3;
            columns = 3;
        }
    }

    /**
     * @return position[0] is row， position[1] is column
     */
    private int[] computeGridPosition(int childNum) {
        // Cells are numbered row by row as row*columns+col; a position outside the grid matches no
        // cell and stays at row 0, column 0.
        int[] position = new int[2];
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                if (row * columns + col == childNum) {
                    position[0] = row;
                    position[1] = col;
                }
            }
        }
        return position;
    }

    private void populateChildren() {
        // Every refresh rebuilds all children from urlList, so no child views are reused.
        removeAllViews();
        int childCount = countItems(urlList);
        setVisibility(childCount > 0 ? VISIBLE : GONE);
        computeGridSize(childCount);
        resizeHeight();
        for (int i = 0; i < childCount; i++) {
            String url = urlList.get(i);
            RatioImageView childView = createImageView(i, url);
            layoutChild(childView, i, url);
        }
    }

    public void setUrlList(List<String> list) {
        if (countItems(list) == 0) {
            // An empty or null list only hides the view; the previous urls and children stay.
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        urlList.clear();
        // The list is copied, so later changes to the caller's list do not reach the grid.
        urlList.addAll(list);
        if (!pendingNotify) {
            notifyDataSetChanged();
        }
    }

    public static List getUrlList(NineGridView view) {
        return view.urlList;
    }

    public static void refresh(NineGridView view) {
        view.populateChildren();
    }
}
