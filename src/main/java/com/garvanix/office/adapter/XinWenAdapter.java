/*
 * Binds news items of three kinds to RecyclerView rows. It hands the list to BaseAdapter.addData
 * and overrides that class's createHolder and bindHolder hooks. Each row shows a title chosen by
 * kind, a date, a pinned marker and, except for policy items, a cover image sized from the screen
 * width. Tapping a policy item opens PdfActivity on its file URL; any other kind opens
 * WebViewActivity on a page path joined to the server address.
 */
package com.garvanix.office.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvanix.office.R;
import com.garvanix.office.activity.PdfActivity;
import com.garvanix.office.activity.WebViewActivity;
import com.garvanix.office.common.Config;
import com.garvanix.office.model.XinWen;
import com.garvanix.office.util.MyUtil;

import java.util.List;

public class XinWenAdapter extends BaseAdapter<XinWen> {

    private Context context;

    public XinWenAdapter(Context context, List<XinWen> datas){
        this.context = context;
        addData(datas);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.dongtai_inflate,parent,false);
        return new XinWenHolder(view);
    }

    @Override
    public void bindHolder(RecyclerView.ViewHolder holder, int position, final XinWen data) {
        if(holder instanceof XinWenHolder){
            // A createtime of at least 10 characters is cut to its first 10, such as the date part
            // of "yyyy-MM-dd HH:mm:ss"; shorter or empty values are shown unchanged. An exception
            // in any step skips the rest of this binding, including the click listener.
            try {
                // kind: 0 = 动态, 2 = 政策 (PDF), 其他 = 纪实
                ((XinWenHolder) holder).title.setText(data.getKind() == 0 ? data.getDynamicName()
                        : data.getKind() == 2 ? data.getPolicyName() : data.getRecordName());
                ((XinWenHolder) holder).time.setText(!TextUtils.isEmpty(data.getCreatetime()) && data.getCreatetime().length() >= 10 ? data.getCreatetime().substring(0, 10) : data.getCreatetime());
                // Policy items never show the picture block.
                if (data.getKind() == 2) {
                    ((XinWenHolder) holder).linearLayout.setVisibility(View.GONE);
                } else {
                    // With no cover URL the picture block is hidden, so a recycled row does not
                    // keep space for an earlier image.
                    if (!TextUtils.isEmpty(data.getTitleImgUrl())) {
                        ((XinWenHolder) holder).linearLayout.setVisibility(View.VISIBLE);
                        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                        Display display = windowManager.getDefaultDisplay();
                        DisplayMetrics outMetrics = new DisplayMetrics();
                        display.getMetrics(outMetrics);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The cover is 3/8 of the screen width with a 15:8 shape; on a screen 1080
                        // px wide that gives 1080*3/8 = 405 by 405*8/15 = 216 pixels.
                        params.width = (outMetrics.widthPixels) * 3 / 8;
                        params.height = params.width * 8 / 15;
                        params.gravity = Gravity.CENTER_VERTICAL;
                        ((XinWenHolder) holder).pic.setLayoutParams(params);
                        MyUtil.loadGlide(context, data.getTitleImgUrl(), ((XinWenHolder) holder).pic);
                    } else {
                        ((XinWenHolder) holder).linearLayout.setVisibility(View.GONE);
                    }
                }
                // Only a top value of exactly 1 shows the pinned marker.
                if (data.getTop() == 1) {
                    ((XinWenHolder) holder).top.setVisibility(View.VISIBLE);
                } else {
                    ((XinWenHolder) holder).top.setVisibility(View.GONE);
                }
                // The font is read from assets on every bind and applied to the pinned marker and
                // the date.
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/msyh.ttf");
                ((XinWenHolder) holder).top.setTypeface(typeface);
                ((XinWenHolder) holder).time.setTypeface(typeface);

                // The listener reads the data captured for this binding, so a recycled row opens
                // the item it currently shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent;
                            if (data.getKind() == 2) {
                                 intent = new Intent(context, PdfActivity.class);
                                // Policy URLs are passed on as given, without the server prefix.
                                Log.d("TAG","url:" + data.getPolicyUrl());
                                intent.putExtra("url", data.getPolicyUrl());
                            } else {
                                intent = new Intent(context, WebViewActivity.class);
                                // Kind 0 joins the server address, Config.DONGTAI and the dynamic
                                // id; any other non-policy kind uses Config.JISHI and the record
                                // id.
                                intent.putExtra("url", Config.getServer() + (data.getKind() == 0 ? Config.DONGTAI + data.getDynamicId() : Config.JISHI + data.getRecordId()));
                            }
                            context.startActivity(intent);
                        } catch (Exception e) {
                            // A failure to build or start the activity is only printed.
                            e.printStackTrace();
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the row's cover image, title, date, pinned marker and the layout around the picture,
     * which bindHolder hides for policy items and for missing covers.
     */
    public class XinWenHolder extends BaseAdapter.MyHolder{

        private ImageView pic;
        private TextView title;
        private TextView time;
        private TextView top;
        private LinearLayout linearLayout;
        public XinWenHolder(View view) {
            super(view);
            pic = view.findViewById(R.id.dongTai_inflate_pic);
            title = view.findViewById(R.id.dongTai_inflate_title);
            time = view.findViewById(R.id.dongTai_inflate_time);
            top = view.findViewById(R.id.dongTai_inflate_top);
            linearLayout = view.findViewById(R.id.im4pic);
        }
    }
}
