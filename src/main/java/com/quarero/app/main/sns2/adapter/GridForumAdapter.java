/*
 * Binds a list of Forum1DataBean items into a RecyclerView grid with two row kinds. Items whose
 * isSketch() is true get a draft card (view type 1), and all others get a forum post card (view
 * type 0). getItemViewType picks the type, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder fills it from the bean at that position and stores the bean as the
 * row's tag. The holders' click handlers either read that tag or call SketchTool. The list given
 * to the constructor is kept by reference.
 */
package com.quarero.app.main.sns2.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.quarero.app.main.login.utils.Utils;
import com.quarero.app.main.sns2.response.Forum1DataBean;
import com.quarero.app.main.sns2.response.Forum2MediaBean;
import com.quarero.app.main.sns2.response.ForumAdType;
import com.quarero.app.main.sns2.utils.SketchTool;
import com.quarero.carnet.m.main.R;
import com.quarero.carnet.m.main.lib.common.dialog.TimaMsgDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GridForumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference from the constructor; a null list makes getItemCount report zero rows.
     */
    private List<Forum1DataBean> datas;
    /**
     * Optional. Post cards check it for null on each click, so it may be set after rows are bound.
     */
    private OnItemClickListener itemClickListener;

    private Context context;
    private Fragment fragment;

    public GridForumAdapter(Context context, List<Forum1DataBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getItemCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // 1 selects the draft layout and 0 the post layout in onCreateViewHolder. There is no null
        // check here, since RecyclerView only asks for positions below getItemCount.
        return datas.get(position).isSketch() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SketchViewHolder){
            SketchViewHolder middleHolder = (SketchViewHolder) holder;
            Forum1DataBean bean = datas.get(position);

            List<Forum2MediaBean> medias = bean.getMediaList();
            // The cover is the first media's middle thumbnail; an empty media list gives null.
            String coverUrl = medias.size()>0?medias.get(0).getMiddleThumbnailUrl():null;
            // Without a cover the draft shows a fixed empty-draft image and hides the tip with
            // INVISIBLE, which keeps its space in the layout. Both branches set the tip visibility
            // because holders are recycled.
            if (!TextUtils.isEmpty(coverUrl)) {
                Glide.with(context).load(coverUrl).centerCrop().into(middleHolder.thumbView);
                middleHolder.tipView.setVisibility(View.VISIBLE);
            }else{
                middleHolder.thumbView.setImageResource(R.drawable.sns2_forum_item_sketch_draft_null);
                middleHolder.tipView.setVisibility(View.INVISIBLE);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.ENGLISH);
            String title = bean.getTitle();
            middleHolder.titleView.setText(!TextUtils.isEmpty(title)?title:"-");
            // The nickName value of a draft bean is parsed as epoch milliseconds and shown as
            // two-digit month and day. A value that is not a long throws NumberFormatException
            // during binding.
            middleHolder.timeView.setText(sdf.format(new Date(Long.parseLong(bean.getNickName()))));
            // The draft click handler calls SketchTool instead of reading this tag.
            middleHolder.rootView.setTag(bean);
        }else if (holder instanceof ForumViewHolder){
            ForumViewHolder middleHolder = (ForumViewHolder) holder;
            Forum1DataBean bean = datas.get(position);


            List<Forum2MediaBean> medias = bean.getMediaList();
            String coverUrl = medias.size()>0?medias.get(0).getMiddleThumbnailUrl():null;
            // Post rows always hand the cover, possibly null, to Glide, with no fallback image set
            // here.
            Glide.with(context).load(coverUrl).centerCrop().into(middleHolder.thumbView);

            String logoUrl = bean.getLogoUrl();
            // The avatar URL goes through Utils.buildGlideUrl and is cropped to a circle. It falls
            // back to the default head image while loading or on error.
            Glide.with(context).load(Utils.buildGlideUrl(logoUrl))
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).placeholder(R.drawable.sns2_forum_head)
                  .error(R.drawable.sns2_forum_head).into(middleHolder.headView);

            String title = bean.getTitle();
            middleHolder.titleView.setText(!TextUtils.isEmpty(title)?title:"-");

            middleHolder.nameView.setText(bean.getNickName());
            // A VIP level above zero shows the name in orange; zero or below shows it in dark
            // gray.
            middleHolder.nameView.setTextColor(Color.parseColor(bean.getVip()>0?"#FC8402":"#343434"));

            middleHolder.priseTimesView.setText(String.valueOf(bean.getTotalCount()));
            // The like icon's selected state mirrors isAgreeFlag(), so the drawable selector picks
            // its look.
            middleHolder.priseIconView.setSelected(bean.isAgreeFlag());

            // A video post shows the duration badge and an image post shows the media count. Any
            // other type hides both. Each branch sets both visibilities because a recycled holder
            // may carry the other type's state.
            if (bean.getForumAdType() == ForumAdType.video){
                middleHolder.videoTimeView.setVisibility(View.VISIBLE);
                middleHolder.imageNumView.setVisibility(View.GONE);
                if (medias.size()>0){
                        // The first media's duration is in milliseconds and is rendered by
                        // formatDuration.
                        middleHolder.videoTimeView.setText(formatDuration(medias.get(0).getDuration()));
                }else{
                    middleHolder.videoTimeView.setText("00:00");
                }
            }else if (bean.getForumAdType() == ForumAdType.image){
                middleHolder.videoTimeView.setVisibility(View.GONE);
                middleHolder.imageNumView.setVisibility(View.VISIBLE);
                middleHolder.imageNumView.setText(String.valueOf(bean.getMediaCount()));
            }else{
                middleHolder.videoTimeView.setVisibility(View.GONE);
                middleHolder.imageNumView.setVisibility(View.GONE);
            }

            // The ForumViewHolder click handler reads this tag back.
            middleHolder.rootView.setTag(bean);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Must agree with getItemViewType: 1 is the draft card, and any other value falls through
        // to the post card.
        if (viewType == 1){
            view = LayoutInflater.from(context).inflate(R.layout.sns2_forum_grid_sketch_item, parent, false);
            return new SketchViewHolder(view);
        }
        view = LayoutInflater.from(context).inflate(R.layout.sns2_forum_grid_item, parent, false);
        return new ForumViewHolder(view);
    }

    //格式化时长
    private String formatDuration(long duration){
        // Formats a millisecond duration as minutes:seconds. UTC keeps the device's time-zone
        // offset out of the result. For example, 75000 gives 01:15. Hours are dropped, so
        // 3,661,000 gives 01:01.
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(duration));
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Used only by post cards; it receives the bean bound to the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(Forum1DataBean data);
    }

    /**
     * Inner rather than static, so its listeners can use the adapter's context.
     */
    public class SketchViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public TextView titleView;

        public ImageView thumbView;

        public TextView timeView;

        public View deleteView;

        public View tipView;

        public SketchViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.title);
            thumbView = (ImageView) itemView.findViewById(R.id.thumb);
            timeView = (TextView) itemView.findViewById(R.id.time);
            deleteView = itemView.findViewById(R.id.delete);
            tipView = itemView.findViewById(R.id.tipText);
            // Tapping a draft card opens the draft through SketchTool, not through the item
            // listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SketchTool.goSketch(context);
                }
            });
            // Delete asks for confirmation first, and only the positive button clears the draft
            // via SketchTool.clear(). The adapter's list is neither changed nor notified here.
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TimaMsgDialog dialog = new TimaMsgDialog.Builder(context)
                            .setMsg("确认删除该草稿吗？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    SketchTool.clear();
                                }
                            }).create();
                    dialog.show();
                }
            });
        }
    }

    /**
     * Inner so its click handler can read the adapter's current itemClickListener.
     */
    public class ForumViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public ImageView headView;

        public TextView titleView;

        public ImageView thumbView;

        public TextView nameView;

        public TextView imageNumView;

        public TextView videoTimeView;

        public TextView priseTimesView;

        public ImageView priseIconView;

        public ForumViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            headView = (ImageView) itemView.findViewById(R.id.head);
            titleView = (TextView) itemView.findViewById(R.id.title);
            thumbView = (ImageView) itemView.findViewById(R.id.thumb);
            nameView = (TextView) itemView.findViewById(R.id.name);
            imageNumView = (TextView) itemView.findViewById(R.id.tvImageNum);
            videoTimeView = (TextView) itemView.findViewById(R.id.tvVideoTime);
            priseTimesView = (TextView) itemView.findViewById(R.id.priseTimes);
            priseIconView = (ImageView) itemView.findViewById(R.id.priseTimesIcon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the bean set in onBindViewHolder, so the callback gets whatever
                    // item the recycled view currently shows.
                    Forum1DataBean bean = (Forum1DataBean) itemView.getTag();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(bean);
                    }
                }
            });
        }
    }
}
