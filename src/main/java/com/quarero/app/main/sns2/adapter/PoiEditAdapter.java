/*
 * Lists location search results in a RecyclerView, showing each entity's district line and address
 * with the search keyword colored. The keyword is read from the static PoiEditActivity.keyWord
 * each time a row is bound, so rows show whatever keyword is set at that moment. Each row keeps
 * its LocationEntity as the view tag, and the row's click handler passes it to the listener set
 * through setOnItemClickListener.
 */
package com.quarero.app.main.sns2.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.app.dr.ark.R;
import com.quarero.app.main.sns2.PoiEditActivity;
import com.quarero.location.model.LocationEntity;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import skin.support.content.res.SkinCompatResources;

public class PoiEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<LocationEntity> entities;
    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * Resolved once from the skin resources in the constructor and used for every highlight span.
     */
    private int textColor;

    public PoiEditAdapter(Context context, List<LocationEntity> entities) {
        this.context = context;
        this.entities = entities;
        this.textColor = SkinCompatResources.getInstance().getColor(R.color.skin_text);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return this.entities != null ? this.entities.size() : 0;
    }

    /**
     * 高亮关键字
     *
     * @param str 原字符串
     */
    public SpannableStringBuilder highlight(String str) {

        // Empty input gives an empty builder, and an empty keyword returns the text unstyled;
        // otherwise each non-overlapping occurrence of the whole keyword is colored. Pattern.quote
        // makes the keyword match literally, so "Park" in "Park Rd, Parkside" colors both "Park"
        // runs.
        if (TextUtils.isEmpty(str)) {
            return new SpannableStringBuilder("");
        }
        if (TextUtils.isEmpty(PoiEditActivity.keyWord)) {
            return new SpannableStringBuilder(str);
        }
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        String[] highlights = {PoiEditActivity.keyWord};
        for (String ss : highlights) {
            Pattern pattern = Pattern.compile(Pattern.quote(ss));
            Matcher matcher = pattern.matcher(str);
            while (matcher.find()) {
                style.setSpan(new ForegroundColorSpan(this.textColor),
                        matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return style;
    }

    /**
     * 逐字符高亮关键字
     */
    public SpannableStringBuilder matcherSignText(String signText) {

        // Unlike highlight, this colors each single character of the keyword wherever it appears,
        // in any order. Example: keyword "ab" over "cab ba" colors positions 1, 2, 4 and 5.
        if (TextUtils.isEmpty(signText)) {
            return new SpannableStringBuilder("");
        }
        if (TextUtils.isEmpty(PoiEditActivity.keyWord)) {
            return new SpannableStringBuilder(signText);
        }
        SpannableStringBuilder style = new SpannableStringBuilder(signText);
        int indexLength = PoiEditActivity.keyWord.length();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
        for (int i = 0; i < indexLength; i++) {
            // Each character is quoted so symbols such as "." or "(" match only themselves.
            final String signstr = String.valueOf(PoiEditActivity.keyWord.charAt(i));
            Pattern pattern = Pattern.compile(Pattern.quote(signstr));
            Matcher matcher = pattern.matcher(signText);
            while (matcher.find()) {
                style.setSpan(new ForegroundColorSpan(textColor), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return style;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Holders of any other type are left unbound.
        if (!(holder instanceof PoiViewHolder)) {
            return;
        }

        PoiViewHolder viewHolder = (PoiViewHolder) holder;

        LocationEntity entity = entities.get(position);

        viewHolder.titleView.setText(highlight(entity.addr_city_district));
        viewHolder.subtitleView.setText(highlight(entity.address));
        // The divider shows on every row but the last; INVISIBLE still keeps its space in the
        // layout.
        viewHolder.dividerView.setVisibility(position < entities.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        // The click handler reads this tag at click time, so a recycled holder reports the entity
        // it currently shows.
        viewHolder.rootView.setTag(entity);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for layout parameters but not attached, since RecyclerView
        // attaches item views itself.
        View itemView = LayoutInflater.from(context)
                .inflate(com.quarero.carnet.m.main.R.layout.sns2_activity_poi_edit_item, parent, false);
        return new PoiEditAdapter.PoiViewHolder(itemView);
    }

    public interface OnItemClickListener {
        void onItemClick(LocationEntity entity);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }


    public class PoiViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public TextView titleView;

        public TextView subtitleView;

        public View dividerView;

        public PoiViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;

            titleView = (TextView) itemView.findViewById(R.id.title);
            subtitleView = (TextView) itemView.findViewById(com.quarero.carnet.m.main.R.id.title_sub);
            dividerView = itemView.findViewById(com.quarero.carnet.m.main.R.id.divideLine);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final LocationEntity entity = (LocationEntity) itemView.getTag();
                    // Clicks made before a listener is set are ignored.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(entity);
                    }
                }
            });
        }
    }
}
