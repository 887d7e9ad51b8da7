/*
 * Renders a vertical list of goods cards for a forum post. setup clears the layout, inflates one
 * card per GoodsBean and stacks the cards with a bottom margin. Each card has a swipeable photo
 * pager fed by a comma-separated image string, a page indicator bound to that pager, a title and
 * two prices, with the count label hidden. Photo taps, the buy button and taps on the card itself
 * all go to openGoodsDetail with that card's bean, so the three behave the same. release empties
 * the list but keeps the stored forum data.
 */
package com.quarero.app.main.sns2.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.GoodsBean;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.view.CircleIndicator;

import java.util.List;

public class GoodsListView extends LinearLayout {

  private Forum1DataBean forumData;

  public GoodsListView(Context context) {
    super(context);
  }

  /**
   * Inflated with attachToRoot false so setup can add it with its own LayoutParams; the bean is
   * kept as the view tag.
   */
  private View createGoodsItem(GoodsBean it, LayoutInflater layoutInflater) {
    View goodsItem = layoutInflater.inflate(R.layout.video_goods_item, this, false);
    goodsItem.setTag(it);
    ViewPager vpGoodsPhotes = goodsItem.findViewById(R.id.goods_photos);
    String goodImg = it.getGoodImg();
    // Stays null when the image string is null or empty, and the adapter then shows one default
    // page instead of none. Otherwise "a.jpg,b.jpg" gives two pages; String.split drops trailing
    // empty pieces, so "a.jpg," still gives one.
    String[] photoUrls = null;
    if (!TextUtils.isEmpty(goodImg)) {
      photoUrls = goodImg.split(",");
    }
    vpGoodsPhotes.setAdapter(new PhotoPagerAdapter(getContext(), photoUrls, view -> onPhotoClick(it, view)));

    CircleIndicator indicator = goodsItem.findViewById(R.id.goods_photos_indicator);
    // Bound after the adapter is set, so the indicator reads the final page count.
    indicator.setViewPager(vpGoodsPhotes);

    TextView goodsTitleTV = goodsItem.findViewById(R.id.goods_title);
    TextView goodsPResentPriceTV = goodsItem.findViewById(R.id.goods_price_now);
    TextView goodsOriginalPriceTV = goodsItem.findViewById(R.id.goods_price_raw);
    TextView goodsNumberTV = goodsItem.findViewById(R.id.goods_count);
    Button buyBtn = goodsItem.findViewById(R.id.goods_buy_it);

    goodsTitleTV.setText(it.getGoodName());
    goodsPResentPriceTV.setText(it.getPresentPrice());
    goodsOriginalPriceTV.setText(it.getOriginalPrice());
    goodsNumberTV.setVisibility(View.GONE);
    buyBtn.setOnClickListener(view -> onBuyClick(it, view));

    goodsItem.setOnClickListener(view -> onItemClick(it, view));
    return goodsItem;
  }

  /**
   * Single path for every kind of click on a card.
   */
  private void openGoodsDetail(GoodsBean it) {
    TitleViewTool.handleGoodsClick(getContext(), it);
  }

  private void onPhotoClick(GoodsBean it, View view) {
    openGoodsDetail(it);
  }

  private void onBuyClick(GoodsBean it, View view) {
    openGoodsDetail(it);
  }

  private void onItemClick(GoodsBean it, View view) {
    openGoodsDetail(it);
  }

  public void release(){
    removeAllViews();
  }

  /**
   * Replaces the cards from any earlier call. goodList must be non-null; an empty list leaves the
   * layout empty.
   */
  public void setup(Forum1DataBean forum1DataBean) {
    removeAllViews();
    this.forumData = forum1DataBean;
    List<GoodsBean> goodList = forum1DataBean.getGoodList();
    LayoutInflater layoutInflater = LayoutInflater.from(getContext());
    for (GoodsBean it : goodList) {
      View goodsItemLayout = createGoodsItem(it, layoutInflater);

      // Full width with height from content; every card gets the same bottom spacing, the last one
      // included.
      LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
          LayoutParams.WRAP_CONTENT);
      layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_40);
      addView(goodsItemLayout, layoutParams);
    }
  }

  public GoodsListView(Context context, @Nullable
                                 AttributeSet attrs) {
    super(context, attrs);
  }

  public GoodsListView(Context context, @Nullable
                                 AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public GoodsListView(Context context, AttributeSet attrs, int defStyleAttr,
                                 int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  /**
   * The page keys are the ImageViews themselves, which is why isViewFromObject is an identity
   * check and destroyItem casts the key back to an ImageView.
   */
  public static class PhotoPagerAdapter extends PagerAdapter {

    public String[] imageUrls;
    public OnClickListener clickListener;
    public Context context;

    public PhotoPagerAdapter(Context context, String[] imageUrls, OnClickListener clickListener) {
      this.context = context;
      this.imageUrls = imageUrls;
      this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
      // One page in the null case so the default image still shows.
      return imageUrls == null ? 1 : imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull
                                        View view, @NonNull
                                        Object o) {
      return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull
                                          ViewGroup container, int position) {
      ImageView imageView = new ImageView(context);
      // With no URLs the only position is 0, and a centre-cropped default drawable is loaded
      // instead of a URL.
      if (imageUrls == null) {
        Glide.with(context)
            .load(R.drawable.default_no_data)
            .centerCrop()
            .into(imageView);
      } else {
        // Shows a placeholder while loading and the default drawable on failure; DATA caches the
        // original downloaded bytes on disk.
        Glide.with(context)
            .load(imageUrls[position])
            .placeholder(com.quarero.app.dr.ark.R.mipmap.default_pic)
            .error(R.drawable.default_no_data)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .fitCenter()
            .into(imageView);
      }
      container.addView(imageView);
      // All pages share one listener, so a tap on any photo opens the same goods detail.
      imageView.setOnClickListener(clickListener);
      return imageView;
    }

    @Override
    public void destroyItem(@NonNull
                                    ViewGroup container, int position, @NonNull
                                    Object object) {
      ImageView imageView = (ImageView) object;
      // Cancels any pending Glide load for this view before it leaves the container, so a late
      // result is not delivered to a detached page.
      Glide.with(context).clear(imageView);
      container.removeView(imageView);
    }

  }

}
