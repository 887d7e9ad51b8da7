/*
 * Abstract container that shows up to nine pictures from a URL list, either as one sized image or
 * as a grid of square cells. Layout is deferred: the first onLayout records the width and cell
 * size, then posts layoutImages, and later setUrlList calls post it directly, so list changes
 * before the first layout wait for it. layoutImages rebuilds every child each time, sets this
 * view's height through its layout params, and hands loading, single-image sizing and clicks to
 * subclass hooks.
 */
package com.quarero.app.main.sns.view.ninegrid;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quarero.app.main.sns.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public abstract class NineGridView extends ViewGroup {
    protected Context context;

    /**
     * 行数
     */
    private int rowCount;
    /**
     * 列数
     */
    private int columnCount;
    /**
     * NineGridView宽度
     */
    private int width;
    /**
     * NineGridImageView的宽高
     */
    private int itemSize;
    /**
     * 照片之间的间距
     */
    private float spacing = 3;
    /**
     * True until the first onLayout; before that the width is unknown, so no layout is posted.
     */
    private boolean firstLayout = true;
    private List<String> urlList = new ArrayList<>();
    /**
     * Pixel size of a lone image when known in advance; zero means unknown.
     */
    private int singleWidth;
    private int singleHeight;

    public NineGridView(Context context) {
        super(context);
        initContext(context);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The first attribute of the styleable sets the spacing, 3 by default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NineGridView);
        spacing = a.getDimension(0, 3);
        a.recycle();
        initContext(context);
    }

    private void initContext(Context context) {
        this.context = context;
        if (countItems(urlList) == 0) {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        this.width = r - l;
        // Three cells share the width minus two gaps: 306 wide with spacing 3 gives 100-pixel
        // cells.
        this.itemSize = (int) ((width - spacing * 2) / 3);
        // Only the first pass schedules the images; later passes just refresh width and cell size.
        if (firstLayout) {
            scheduleLayout();
            firstLayout = false;
        }
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public void setSingleImage(String url, int singleWidth, int singleHeight) {
        List<String> urlList = new ArrayList<>();
        urlList.add(url);
        setUrlList(urlList);

        // Assigned after setUrlList, which clears these fields, so the posted layout sees them.
        this.singleWidth = singleWidth;
        this.singleHeight = singleHeight;
    }

    public void setUrlList(List<String> urlList) {
        // An empty or null list hides the view and keeps the previous URLs.
        if (countItems(urlList) == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);

            this.urlList.clear();
            this.urlList.addAll(urlList);
            this.singleWidth = 0;
            this.singleHeight = 0;
            if (!firstLayout) {
                scheduleLayout();
            }
        }
    }

    public void scheduleLayout() {
        // Posting defers the rebuild to the UI thread's queue, after the current layout; the
        // TimerTask is used only as a Runnable.
        post(new TimerTask() {
            @Override
            public void run() {
                layoutImages();
            }
        });
    }

    private void layoutImages() {
        // Children are rebuilt from scratch each time so repeated posts don't stack views.
        removeAllViews();

        int len = countItems(urlList);
        if (len > 0) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
        if (len == 1) {
            final String url = urlList.get(0);
            final NineGridImageView imageView = createItem(0, url);
            final ViewGroup.LayoutParams lp = getLayoutParams();
            // The container is first made one cell tall; the subclass may change it when it sizes
            // the image.
            lp.height = itemSize;
            setLayoutParams(lp);

            imageView.layout(0, 0, itemSize, itemSize);
            if (singleWidth > 0 && singleHeight > 0) {
                onSingleImageLayout(imageView, url, width, singleWidth, singleHeight);
                addView(imageView);
            } else if (loadSingleImage(imageView, url, width)) {
                layoutItem(imageView, 0, url);
            } else {
                addView(imageView);
            }
        } else {
            computeGrid(len);
            updateHeight();
            for (int i = 0; i < len; i++) {
                String url = urlList.get(i);
                NineGridImageView imageView = createItem(i, url);
                layoutItem(imageView, i, url);
            }
        }
    }

    /**
     * 更新高度
     */
    private void updateHeight() {
        int h = itemSize;

        final ViewGroup.LayoutParams lp = getLayoutParams();
        // Rows times cell size plus the gaps between rows: 2 rows of 100 with spacing 3 give 203.
        lp.height = (int) (h * rowCount + spacing * (rowCount - 1));
        setLayoutParams(lp);
    }

    /**
     * 创建NineGridImageView
     */
    private NineGridImageView createItem(final int index, final String url) {
        NineGridImageView imageView = new NineGridImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.parseColor("#ebebeb"));
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field's list object is passed, so it reflects any later setUrlList calls.
                onImageClick(index, url, urlList);
            }
        });
        // Single images shrink less when pressed than grid cells.
        if (countItems(urlList) == 1) {
            imageView.setTouchDownScale(0.99f);
        } else {
            imageView.setTouchDownScale(0.98f);
        }
        return imageView;
    }

    /**
     * 装载nineGridImageView
     *
     * @param imageView nineGridImageView
     * @param i         索引
     * @param url       图片链接
     */
    private void layoutItem(NineGridImageView imageView, int i, String url) {
        int h = (int) ((width - spacing * 2) / 3);

        int[] indexGrid = indexToGrid(i);
        // Cells step by size plus spacing: index 4 in three columns is row 1, column 1, so with
        // 100-pixel cells and spacing 3 it spans 103 to 203 on both axes.
        int left = (int) ((h + spacing) * indexGrid[1]);
        int top = (int) ((h + spacing) * indexGrid[0]);

        int right = left + h;
        int bottom = top + h;

        imageView.layout(left, top, right, bottom);
        addView(imageView);

        loadImage(imageView, url);
    }

    /**
     * 将索引index转换为具体位置
     *
     * @param index 索引
     * @return position
     */
    private int[] indexToGrid(int index) {
        int[] ret = new int[2];
        // Linear search over the grid; an index beyond rowCount × columnCount returns row 0,
        // column 0.
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                if (columnCount * i + j == index) {
                    ret[0] = i;
                    ret[1] = j;
                    return ret;
                }
            }
        }
        return ret;
    }

    /**
     * 计算行数与列数
     *
     * @param len 图片数量
     */
    private void computeGrid(int len) {
        if (len <= 3) {
            rowCount = 1;
            columnCount = len;
        } else if (len <= 6) {
            rowCount = 2;
            columnCount = 3;
            // Four pictures form a 2x2 square; 1-3 sit in one row, 5-6 in two rows of three, 7 or
            // more in 3x3.
            if (len == 4) {
                columnCount = 2;
            }
        } else {
            rowCount = 3;
            columnCount = 3;
        }
    }

    protected abstract void onImageClick(int index, String url, List<String> urlList);

    protected abstract void onSingleImageLayout(NineGridImageView imageView, String url, int areaWidth, int drawableWidth, int drawableHeight);

    protected abstract boolean loadSingleImage(NineGridImageView imageView, String url, int size);

    protected abstract void loadImage(NineGridImageView imageView, String url);

    protected void setItemSize(NineGridImageView imageView, int w, int h) {
        // Sizes the child and also sets this container's height to match it.
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w, h);
        imageView.setLayoutParams(params);
        imageView.layout(0, 0, w, h);

        final ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = h;
        setLayoutParams(lp);
    }

    /**
     * 计算list的大小
     *
     * @param list list
     * @return list的长度
     */
    private int countItems(List<String> list) {
        // Null counts as empty.
        return list == null || list.size() == 0 ? 0 : list.size();
    }
}
