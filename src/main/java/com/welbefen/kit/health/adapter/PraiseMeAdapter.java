/*
 * Feeds a ListView-style widget with rows built from a list of HealthPraiseMePO items. Each row
 * shows the item's avatar image, its name and its time formatted through DateUtils. getView reuses
 * recycled rows through a ViewHolder kept in the view's tag. Images load through ImageLoader using
 * one RequestOptions object built in the constructor and shared by every row.
 */
package com.welbefen.kit.health.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.health.bean.HealthPraiseMePO;
import com.welbefen.kit.health.utils.DateUtils;
import com.welbefen.kit.internal.common.util.ImageUtil;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

public class PraiseMeAdapter extends BaseAdapter {
    private Context mCotext;
    private List<HealthPraiseMePO> list;
    /**
     * Built once and reused: memory caching stays on and the disk cache keeps the original DATA.
     * The default avatar serves as both placeholder and error image, and corners are rounded with
     * a 200-pixel radius.
     */
    private RequestOptions options;

    /**
     * The list is kept by reference, so callers who change it must notify the adapter themselves.
     */
    public PraiseMeAdapter(Context mCotext, List<HealthPraiseMePO> list) {
        this.mCotext = mCotext;
        this.list = list;

        options = new RequestOptions()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(R.drawable.mx_default_icon_avatar)
                .placeholder(R.drawable.mx_default_icon_avatar)
                .transform(new RoundedCorners(200));
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which also keeps getView from ever indexing into it.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        // A new row is inflated only when no recycled view is offered. Its child views are looked
        // up once and cached in the tag, so later reuse skips findViewById.
        if (convertView == null){
            holder = new ViewHolder();
            view = View.inflate(mCotext, R.layout.mx_health_praise_me_item,null);
            holder.avatar = (ImageView) view.findViewById(R.id.mx_health_praise_me_avatar);
            holder.name = (TextView) view.findViewById(R.id.mx_health_praise_me_name);
            holder.time = (TextView) view.findViewById(R.id.mx_health_praise_me_time);
            view.setTag(holder);
        }else {
            // A recycled view must have been created by this method, or the tag cast fails.
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // Runs for both new and recycled rows, so a reused row always shows the current item's
        // data rather than stale content.
        ImageLoader.getInstance().displayImage(ImageUtil.inspectUrl(list.get(position).getImage_url()), holder.avatar, options);
        holder.name.setText(list.get(position).getName());
        holder.time.setText(DateUtils.getCurrentTimeSpace(list.get(position).getTime(), mCotext));

        return view;
    }

    class ViewHolder {
        ImageView avatar;
        TextView name;
        TextView time;
    }
}
