/*
 * Builds the office screen: a rotating ticker of up to three notice titles, a grid of count tiles,
 * and a list of pending tasks. On each resume, if the user is logged in, getData requests the
 * notice list. Only after that succeeds does it request the count map, so the notice count is
 * known when the final "通知" tile is built. The unfiltered task list is requested at the same time.
 * Tapping a count tile reloads the tasks for that tile's name and highlights it, while the notice
 * tile opens the notice list screen. Delayed handler messages and animation callbacks drive the
 * ticker through a shared index, and onPause drops pending messages to stop it.
 */
package com.garvanix.office.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvanix.office.R;
import com.garvanix.office.activity.NoticeListActivity;
import com.garvanix.office.activity.WebViewActivity;
import com.garvanix.office.adapter.BaseAdapter;
import com.garvanix.office.common.Config;
import com.garvanix.office.model.RenWu;
import com.garvanix.office.model.XinWen;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

// 办公
public class OfficeFragment extends Fragment implements View.OnClickListener {

    /**
     * Grid of count tiles, junFen columns wide.
     */
    private RecyclerView automatic;

    /**
     * Holds one inflated row per pending task; it is emptied before every task request.
     */
    private LinearLayout renWuAutomatic;

    /**
     * Tile data rebuilt from the count response on each load; its last entry is the notice tile.
     */
    private List<XinWen> dataList = new ArrayList<>();

    private RenWuAdapter adapter;

    private TextView noticeItem;

    private Animation animationSet;

    /**
     * Milliseconds a title waits before the next ticker step; the slide animation runs for a sixth
     * of this, 400 ms.
     */
    private int aniTime = 2400;
    /**
     * The first three notice titles at most, in response order, which the ticker cycles through.
     */
    private List<String> noticeList = new ArrayList<>();
    private TextView forNotice;
    /**
     * Index, as a string, of the notice title now shown; the ticker's click handler parses it to
     * choose which notice to open.
     */
    private String tmp = "0";
    private RelativeLayout noticeLayout;
    /**
     * Grid column count, also the divisor used to size each tile from the screen width.
     */
    private int junFen = 4;

    /**
     * Size of the last non-empty notice response, shown on the notice tile.
     */
    private int msgSize = 0;

    /**
     * Incremented per task request so that responses to older requests can be recognised and
     * dropped.
     */
    private int renWuRequest = 0;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.module, container, false);
        automatic = (RecyclerView) view.findViewById(R.id.msg_automatic);
        automatic.setLayoutManager(new GridLayoutManager(getActivity(), junFen));
        automatic.setItemAnimator(new DefaultItemAnimator());
        automatic.setOverScrollMode(View.OVER_SCROLL_NEVER);

        adapter = new RenWuAdapter();
        automatic.setAdapter(adapter);

        noticeItem = (TextView) view.findViewById(R.id.imNoticeItem);
        animationSet = AnimationUtils.loadAnimation(getActivity(), R.anim.msg_up_down);
        // Each step shows a title for the 2400 ms message delay, then slides for these 400 ms.
        animationSet.setDuration(aniTime / 6);
        animationSet.setInterpolator(new AccelerateInterpolator());
        noticeLayout = (RelativeLayout) view.findViewById(R.id.imNotice);
        forNotice = (TextView) view.findViewById(R.id.imForNotice);

        renWuAutomatic = (LinearLayout) view.findViewById(R.id.renWuAutomatic);

        return view;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onResume() {
        super.onResume();
        // getData needs the activity for the login check and the requests, so it only runs while
        // attached.
        if (isAdded()) {
            getData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping every pending message stops the ticker while hidden; the next onResume restarts
        // it from the first title through getData.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void getData() {
        if (MyUtil.isLogin(getActivity())) {
            // A fresh list and index 0 keep titles from an earlier load from piling up or pointing
            // the click at the wrong notice.
            noticeList = new ArrayList<>();
            tmp = "0";
            MyOKHttp.getInstance(getActivity()).requestList(Config.NOTICE_LIST, null, XinWen.class, new OKHttpCallBack<List<XinWen>>() {
                @Override
                public void onSucess(final List<XinWen> list) {
                    try {
                        if (list != null && list.size() > 0) {

                            // Set before the count request below is sent, so the notice tile built
                            // in its callback shows this number.
                            msgSize = list.size();

                            noticeLayout.setVisibility(View.VISIBLE);
                            forNotice.setVisibility(View.VISIBLE);
                            noticeItem.setText(list.get(0).getNoticeName());
                            // The ticker is capped at three titles even when more notices arrive.
                            int len = 3;
                            if (list.size() < 3) {
                                len = list.size();
                            }
                            for (int i=0; i<len; i++) {
                                noticeList.add(list.get(i).getNoticeName());
                            }
                            // A single title needs no rotation. The first message carries index 0,
                            // which re-shows the current title and then slides to index 1, so the
                            // first change comes after 2400 ms plus the 400 ms slide.
                            if (len > 1) {
                                Message message = new Message();
                                message.what = 1;
                                message.obj = 0;
                                tmp = "0";
                                handler.sendMessageDelayed(message, aniTime);
                            }

                            noticeItem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                                        // The URL is the server, a slash, NOTICE_URL and the id of
                                        // the notice at index tmp; a bad index throws and is
                                        // caught, so the tap does nothing.
                                        intent.putExtra("url", Config.getServer() + "/" + Config.NOTICE_URL + list.get(Integer.parseInt(tmp)).getNoticeId());

                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else {
                            noticeLayout.setVisibility(View.GONE);
                            forNotice.setVisibility(View.GONE);
                        }


                        // Counts are requested only inside the notice callback so that msgSize is
                        // already current.
                        if (MyUtil.isLogin(getActivity())) {
                            // Reset so repeated loads do not append duplicate tiles.
                            dataList = new ArrayList<>();

                            MyOKHttp.getInstance(getActivity()).requestString(Config.XIAOXI, null, new OKHttpCallBack<String>() {
                                @Override
                                public void onSucess(String s) {
                                    if (!TextUtils.isEmpty(s)) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(s);
                                            Iterator<String> it = jsonObject.keys();
                                            while (it.hasNext()) {
                                                String tmpString = it.next();
                                                // Each key becomes a tile labelled with the key and
                                                // showing its integer, e.g. a key "a" with value 3
                                                // gives a tile "a" showing 3. A non-integer value
                                                // throws, and the catch skips the refresh, leaving
                                                // the old tiles.
                                                Integer value = jsonObject.getInt(tmpString);
                                                XinWen myData = new XinWen();
                                                myData.setRecordName(String.valueOf(value));
                                                myData.setDynamicName(tmpString);
                                                dataList.add(myData);
                                            }

                                            // The notice tile is appended after every server key,
                                            // so it always sits last in the grid.
                                            XinWen myData = new XinWen();
                                            myData.setDynamicName("通知");
                                            myData.setRecordName(String.valueOf(msgSize));
                                            dataList.add(myData);

                                            adapter.refreshList(dataList);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(String msg) {
                                    if (!TextUtils.isEmpty(msg)) {
                                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String msg) {
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // -1 clears the tile highlight because the task list below reloads unfiltered; this
            // runs straight after the notice request is sent, without waiting for it.
            adapter.refreshList(-1);
            // An empty type selects the plain DAIBAN_LIST address.
            getRenWuList("");

        }
    }

    private void getRenWuList(String type) {
        // Rows are cleared at once, so the list stays empty until this request's response arrives.
        renWuAutomatic.removeAllViews();
        // Captured per call; only the response whose number still matches the counter may fill the
        // list.
        final int request = ++renWuRequest;

        // A non-empty type is appended as a path segment to filter the tasks.
        MyOKHttp.getInstance(getActivity()).requestList(TextUtils.isEmpty(type) ? Config.DAIBAN_LIST : Config.DAIBAN_LIST + "/" + type, null, RenWu.class, new OKHttpCallBack<List<RenWu>>() {
            @Override
            public void onSucess(List<RenWu> list) {
                // With two quick taps, requests 2 and 3 are in flight; if response 2 arrives last,
                // 2 != 3 and it is ignored.
                if (request != renWuRequest) {
                    return;
                }
                if (list !=null && list.size() > 0) {
                    try {
                        for (int i=0; i<list.size(); i++) {
                            RenWu ren = list.get(i);
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            View renView = inflater.inflate(R.layout.renwu_inflate, null);
                            TextView name = (TextView) renView.findViewById(R.id.task_name);
                            TextView userType = (TextView) renView.findViewById(R.id.task_type);
                            TextView time = (TextView) renView.findViewById(R.id.task_time);

                            name.setText(ren.getTaskName());
                            userType.setText(ren.getSourceType());

                            // Only the first ten characters of the creation date are shown.
                            time.setText(formatTime(ren.getCreateDate()));

                            renWuAutomatic.addView(renView);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String msg) {
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private String formatTime(String time) {
        // Values shorter than ten characters, empty or null are returned unchanged.
        if (!TextUtils.isEmpty(time) && time.length() >= 10) {
            return time.substring(0, 10);
        }
        return time;
    }

    private class RenWuAdapter extends BaseAdapter<XinWen> {
        /**
         * Position of the highlighted tile; -1 means none is highlighted.
         */
        private int pos = -1;
        /**
         * Sets the highlight and redraws every tile so the old highlight is cleared as well.
         */
        public void refreshList(int p) {
            this.pos = p;
            adapter.notifyDataSetChanged();
        }
        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View renView = inflater.inflate(R.layout.num_inflate, parent, false);
            return new NumHolder(renView);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, final int position, final XinWen data) {
            try {
                if (holder instanceof NumHolder) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    DisplayMetrics dm = new DisplayMetrics();
                    display.getMetrics(dm);
                    int screenWidth  = dm.widthPixels;
                    // Example: a screen 1080 px wide gives 1080 / 4 = 270 px per column.
                    int fourAll = screenWidth / junFen;

                    // Two thirds of the column, 270 * 2 / 3 = 180 px, used as both tile width and
                    // height.
                    int heightWidth = fourAll * 2 / 3;

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(heightWidth, heightWidth);
                    ((NumHolder) holder).cardView.setLayoutParams(params);


                    ((NumHolder) holder).num.setText(data.getRecordName());
                    ((NumHolder) holder).name.setText(data.getDynamicName());

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(data.getDynamicName())) {
                                // The notice tile is recognised by its exact label, the same one
                                // appended in getData.
                                if (data.getDynamicName().equals("通知")) {
                                    Intent intent = new Intent(getActivity(), NoticeListActivity.class);
                                    startActivity(intent);
                                } else {
                                    // Reloads the tasks filtered by the tile label and highlights
                                    // the tapped tile.
                                    getRenWuList(data.getDynamicName());
                                    adapter.refreshList(position);
                                }
                            }
                        }
                    });


                    // Only the tile at pos is coloured with colorPrimary; all the others, or every
                    // tile when pos is negative, are grey.
                    if (pos >= 0) {
                        if (position == pos) {
                            ((NumHolder) holder).cardView.setCardBackgroundColor(MyUtil.getColor(getActivity(), R.color.colorPrimary));
                        } else {
                            ((NumHolder) holder).cardView.setCardBackgroundColor(MyUtil.getColor(getActivity(), R.color.grey));
                        }
                    } else {
                        ((NumHolder) holder).cardView.setCardBackgroundColor(MyUtil.getColor(getActivity(), R.color.grey));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private class NumHolder extends MyHolder {
            private TextView num, name;
            private CardView cardView;
            public NumHolder(View itemView) {
                super(itemView);
                num = (TextView) itemView.findViewById(R.id.num_num);
                name = (TextView) itemView.findViewById(R.id.num_name);
                // The card is the view that gets resized and recoloured in bindHolder.
                cardView = (CardView) itemView.findViewById(R.id.imDaiBanCard);
            }
        }
    }

    /**
     * Runs the ticker. Each message with what 1 carries the index of the title to show, and each
     * step schedules the next one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                try {
                    // Shows the carried index first, so the animation starts from the intended
                    // title.
                    int firstIndex = (int) msg.obj;
                    noticeItem.setText(noticeList.get(firstIndex));

                    final Message message = new Message();
                    message.what = 1;
                    // Wraps back to the start: with three titles the indices go 0, 1, 2, 0.
                    if (firstIndex + 1 > noticeList.size() - 1) {
                        message.obj = 0;
                    } else {
                        message.obj = (firstIndex + 1);
                    }
                    // The listener is replaced on every step so that it captures this step's
                    // message.
                    animationSet.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The list may have been replaced by a newer load with fewer titles;
                            // out-of-range indices end the rotation.
                            if (noticeList != null && noticeList.size() > (int)message.obj) {
                                noticeItem.setText(noticeList.get((int)message.obj));
                                // tmp moves only when the new title appears, so a tap opens the
                                // notice actually on screen.
                                tmp = String.valueOf(message.obj);
                                // The same message is rescheduled, continuing the cycle until
                                // onPause removes it.
                                handler.sendMessageDelayed(message, aniTime);
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    noticeItem.startAnimation(animationSet);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
