/*
 * Shows a pull-to-refresh list of records whose state is 5 or 6, fetched from the server as a JSON
 * array and shown to the user one page at a time. While the fragment is resumed, a 300 ms timer
 * polls the global login flag and starts a refresh once it is set. onPause cancels that timer, and
 * locking on the fragment keeps the timer fields consistent between the UI thread and the timer
 * thread. A pull-down resets the page and reloads through getData, while a pull-up only widens the
 * slice of the already loaded list given to the adapter. A nested adapter binds each record's
 * badges, optional call and reply texts, completion time and a delete button that asks for
 * confirmation before posting the record id to the server.
 */
package com.garvanix.office.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.welbefen.client.AppApplication;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.garvanix.office.R;
import com.garvanix.office.adapter.BaseAdapter;
import com.garvanix.office.common.Config;
import com.garvanix.office.common.DividerGridItemDecoration;
import com.garvanix.office.model.YuYue;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WanJieFragment extends Fragment {
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private RecyclerView recyclerView;
    private com.garvanix.office.adapter.YuYueAdapter adapter;
    /**
     * Page counter for load-more, starting at 1. The visible slice is the first page ×
     * Config.PAGE_SIZE items of dataList, and a pull-down resets it to 1.
     */
    private int page = 1;
    /**
     * Full result of the last fetch. The adapter gets either this list or a subList prefix of it,
     * so new data replaces the list instead of changing it in place.
     */
    private List<YuYue> dataList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.twinking_refresh_without_appbar, container, false);
        twinklingRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.normal_twinkling);
        recyclerView = (RecyclerView) view.findViewById(R.id.normal_twinkling_recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity(),
                6, MyUtil.getColorValue(getActivity(), R.color.grey)));
        // The adapter receives the handler below, whose message codes 1 and 1288 close or start a
        // refresh.
        adapter = new com.garvanix.office.adapter.YuYueAdapter(getActivity(), handler, dataList, 1);
        recyclerView.setAdapter(adapter);
        //刷新或加载
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down restarts paging from the first page before reloading, and getData
                // shows the first page once the response arrives.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page += 1;
                // More items remain only if the list is longer than the end of the previous page.
                // With a PAGE_SIZE of 10 and 25 items, page 2 passes (25 > 10) and page 3 passes
                // (25 > 20), but page 4 fails (25 > 30 is false) and shows the toast.
                if (dataList.size() > (page - 1) * Config.PAGE_SIZE) {
                    // The slice end is capped at the list size, so subList never runs past the
                    // end. Continuing the example, page 2 gives end 20 and page 3 gives end 25
                    // rather than 30.
                    int end = dataList.size() > page * Config.PAGE_SIZE ? page * Config.PAGE_SIZE : dataList.size();
                    adapter.refreshList(dataList.subList(0, end));
                } else {
                    Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
                // The load-more spinner is closed on both paths because no network request is made
                // here.
                twinklingRefreshLayout.finishLoadmore();
            }
        });
        return view;
    }


    /**
     * Fetches records in states 5 and 6 and shows the first page. The refresh spinner is closed on
     * success, before parsing so that a parse error still closes it, and also on failure.
     */
    private void getData() {
        // dataList is swapped for an empty list at once, so a load-more during the request finds
        // no more items. An empty array or a parse error then shows an empty list, while an empty
        // response string leaves the adapter untouched.
        dataList = new ArrayList<>();
        MyOKHttp myOKHttp = MyOKHttp.getInstance(getActivity());
        Map<String, String> params = new HashMap<>();
        // The comma-separated state list matches the two states, 5 and 6, that the binder labels
        // on the status button.
        params.put("appointStateList", "5,6");
        myOKHttp.requestString1(Config.HUIBAO_LIST, params, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String response) {
                try {
                    twinklingRefreshLayout.finishRefreshing();
                    if (!TextUtils.isEmpty(response)) {
                        // fastjson maps each array element onto a YuYue, and a body that is not a
                        // JSON array throws and lands in the catch below.
                        List<YuYue> list = JSON.parseArray(response, YuYue.class);
                        if (list != null && list.size() > 0) {
                            dataList = list;
                            // Only the first page goes to the adapter. Because subList is a view
                            // over dataList, later load-more slices come from the same parsed
                            // list.
                            if (dataList.size() > Config.PAGE_SIZE)
                                adapter.refreshList(dataList.subList(0, Config.PAGE_SIZE));
                            else
                                adapter.refreshList(dataList);
                        } else
                            adapter.refreshList(dataList);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // dataList here is the empty list from the start of getData, or the parsed
                    // list if the failure came after it was stored, so the adapter still gets a
                    // consistent list.
                    adapter.refreshList(dataList);
                    if (getActivity() != null)
                        Toast.makeText(getActivity(), "数据解析失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String message) {
                // getActivity() is checked because the callback can arrive after the fragment has
                // been detached.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                twinklingRefreshLayout.finishRefreshing();
            }
        });
    }


    /**
     * The handler uses the looper of the thread that constructs the fragment. Code 1 closes the
     * refresh spinner, and code 1288 starts a new refresh, which runs onRefresh and so getData.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The null check covers a message that arrives before onCreateView has bound
                    // the layout.
                    if (twinklingRefreshLayout != null)
                        twinklingRefreshLayout.finishRefreshing();
                    break;
                case 1288:
                    twinklingRefreshLayout.startRefresh();
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Polling starts only while the fragment is attached, because the timer task later calls
        // getActivity() and touches the refresh layout.
        if (isAdded()) {
            checkGetData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the timer here keeps the background task from starting refreshes or login
        // checks while the fragment is paused.
        cancelTimer();
    }

    /**
     * The timer and its current task are written only under the fragment's lock, so cancelTimer,
     * checkGetData and the task body always see the same pair.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Tick counter shared across restarts of the timer. It sets the pace of login checks and goes
     * back to 0 after login or after polling gives up.
     */
    int count = 0;

    /**
     * Timer.cancel stops future runs but not a run already in progress. Clearing timerTask makes
     * such a run fail its identity check and return.
     */
    private synchronized void cancelTimer() {
        if (timer != null)
            timer.cancel();
        timer = null;
        timerTask = null;
    }

    /**
     * Replaces any running poll with a new Timer whose task runs at once and then every 300 ms.
     * The task body locks the fragment, so it cannot interleave with cancelTimer or another
     * checkGetData.
     */
    private synchronized void checkGetData() {
        cancelTimer();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (WanJieFragment.this) {
                // Runs of a task that has since been replaced or cleared are dropped, so only the
                // newest task counts ticks or acts.
                if (timerTask != this)
                    return;
                count++;
                // Once the global login flag is set, one refresh is posted to the UI thread and
                // polling stops until checkGetData is called again on the next onResume.
                if (AppApplication.IS_LOGIN) {
                    Log.d("MyTag：", "officeActivity IS_LOGIN count:" + count);
                    FragmentActivity activity = getActivity();
                    if (activity != null)
                        activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // startRefresh touches views, so it runs on the UI thread. It triggers
                            // onRefresh and therefore getData.
                            twinklingRefreshLayout.startRefresh();
                        }
                    });
                    if (timerTask != null) {
                        timerTask.cancel();
                        timer.cancel();
                    }
                    // Clearing both fields leaves nothing for a later cancelTimer to cancel and
                    // makes any stale run fail the identity check.
                    timer = null;
                    timerTask = null;
                    count = 0;
                } else {
                    // Ticks are 300 ms apart, so passing 600 ticks means about three minutes
                    // without a login. At that point the task and timer are cancelled and count
                    // restarts at 0.
                    if (count > 10 * 60) {     //超过600次后停止检查
                        if (timerTask != null) {
                            timerTask.cancel();
                            timer.cancel();
                        }
                        count = 0;
                    } else if (count > 60) {    //超过60次后每60次重新检查登录
                        // From tick 61 to tick 600 a login check runs only on multiples of 60,
                        // that is ticks 120, 180 and so on up to 600. That is roughly every 18 s,
                        // starting about 36 s after polling began.
                        if (count % 60 == 0)
                            if (getActivity() != null) {
                                MXCurrentUser currentUser = MXAPI.getInstance(getActivity()).currentUser();
                                ClientTabActivity.checkLogin(getActivity(), currentUser != null ? currentUser.getLoginName() : "");
                                // Cancels this timer, starts a fresh 300 ms timer and stores it
                                // in timer and timerTask. count is shared and keeps its value.
                                checkGetData();
                            }
                    }
                }
                }
            }
        };
        // A delay of 0 makes the first tick run at once, and the 300 ms period is the unit that
        // all the tick thresholds above count in.
        timer.schedule(timerTask, 0, 300);//设置定时
    }

    /**
     * Nested adapter that binds one YuYue per row from the yuyue_inflate layout. Binding depends
     * on the fragment being attached (getActivity, getResources, the refresh layout), and a
     * failure there is only printed, leaving the row partly bound.
     */
    private class YuYueAdapter extends BaseAdapter<YuYue> {
        private Context context;

        /**
         * The context is used to inflate rows, to build the delete dialog and to make the delete
         * request, while the data goes to BaseAdapter.addData.
         */
        public YuYueAdapter(Context context, List<YuYue> data) {
            this.context = context;
            super.addData(data);
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.yuyue_inflate, parent, false);
            YuYueHolder holder = new YuYueHolder(view);
            return holder;
        }

        @Override
        public void bindHolder(final RecyclerView.ViewHolder viewHolder, int position, final YuYue data) {
            // Rows with any other holder type are left untouched. The whole bind sits in one try,
            // so an exception skips the rest of the row.
            if (viewHolder instanceof YuYueHolder) {
                try {
                    ((YuYueHolder) viewHolder).title.setText(data.getTitle());    //汇报内容标题
                    //设置标题的布局变化
                    ((YuYueHolder) viewHolder).title.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            try {
                                // Copies the title's measured height onto huiBaoTitle so the label
                                // beside it stays as tall as the text, however many lines it wraps
                                // to.
                                int hetght = v.getHeight();
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hetght);
                                ((YuYueHolder) viewHolder).huiBaoTitle.setLayoutParams(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                    // Screen width in pixels, read once per bind and captured for the posted
                    // runnables below.
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getMetrics(metrics);

                    final int width = metrics.widthPixels;
                    ((YuYueHolder) viewHolder).huiBaoTitle.post(new Runnable() {
                        @Override
                        public void run() {
                            // post defers this until after layout so the label's real width is
                            // known. The nested post on anNiu does the same for the button row.
                            final int wid = ((YuYueHolder) viewHolder).huiBaoTitle.getWidth();
                            ((YuYueHolder) viewHolder).anNiu.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The title gets what is left of the screen. For example, a
                                    // 1080 px screen, a 200 px label, 300 px of buttons and 90 dp
                                    // at density 3 (270 px) give a maximum of 310 px.
                                    int anNiuWidth = ((YuYueHolder) viewHolder).anNiu.getWidth();
                                    ((YuYueHolder) viewHolder).title.setMaxWidth(width - wid - anNiuWidth - MyUtil.dip2px(getActivity(), 90));
                                }
                            });
                        }
                    });

                    if (data.getSecret() == 1)    //是否保密：1=保密
                        ((YuYueHolder) viewHolder).imBaoMi.setVisibility(View.VISIBLE);//保密字样显示
                    else
                        ((YuYueHolder) viewHolder).imBaoMi.setVisibility(View.GONE);//保密字样隐藏


                    //紧急度大于1时显示紧急字样
                    if (data.getEmergLevel() > 1) {
                        ((YuYueHolder) viewHolder).imJinJi.setVisibility(View.VISIBLE);//紧急字样显示
                    } else {
                        ((YuYueHolder) viewHolder).imJinJi.setVisibility(View.GONE);//紧急字样隐藏
                    }

                    // The badge container is hidden only when both badges are hidden, as decided
                    // just above from secret and emergLevel.
                    if (((YuYueHolder) viewHolder).imJinJi.getVisibility() == View.GONE
                            && ((YuYueHolder) viewHolder).imBaoMi.getVisibility() == View.GONE) {
                        ((YuYueHolder) viewHolder).statusLinearLayout.setVisibility(View.GONE);   //不显示整个保密+加急的linealayout
                    } else {
                        ((YuYueHolder) viewHolder).statusLinearLayout.setVisibility(View.VISIBLE);//显示整个保密+加急的linealayout
                    }

                    //呼叫时间(可能没有)
                    if (data.getLastCallTime() == null
                            || data.getLastCallTime().isEmpty() || data.getLastCallTime().trim().isEmpty()) {
                        ((YuYueHolder) viewHolder).huJiaoTitle.setVisibility(View.GONE);        //呼叫
                        ((YuYueHolder) viewHolder).huJiaoTime.setVisibility(View.GONE);      //呼叫时间
                    } else {
                        ((YuYueHolder) viewHolder).huJiaoTitle.setVisibility(View.VISIBLE);        //呼叫
                        ((YuYueHolder) viewHolder).huJiaoTime.setVisibility(View.VISIBLE);      //呼叫时间
                        ((YuYueHolder) viewHolder).huJiaoTime.setText(data.getLastCallTime());  //呼叫时间
                    }

                    //呼叫信息(可能没有)
                    if (data.getCallMessage() == null
                            || data.getCallMessage().isEmpty() || data.getCallMessage().trim().isEmpty()) {
                        ((YuYueHolder) viewHolder).lingDaoTitle.setVisibility(View.GONE);        //领导
                        ((YuYueHolder) viewHolder).lingDaoReply.setVisibility(View.GONE);        //呼叫信息内容
                        ((YuYueHolder) viewHolder).line.setVisibility(View.GONE);               //分割线
                    } else {
                        ((YuYueHolder) viewHolder).lingDaoTitle.setVisibility(View.VISIBLE);        //领导
                        ((YuYueHolder) viewHolder).lingDaoReply.setVisibility(View.VISIBLE);        //呼叫信息内容
                        ((YuYueHolder) viewHolder).line.setVisibility(View.VISIBLE);               //分割线
                        ((YuYueHolder) viewHolder).lingDaoReply.setText(data.getCallMessage());    //呼叫信息内容
                        ((YuYueHolder) viewHolder).lingDaoReply.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                try {
                                    // Same height matching as for the title: the label beside the
                                    // call message follows the message's height.
                                    int hetght = v.getHeight();
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hetght);
                                    ((YuYueHolder) viewHolder).lingDaoTitle.setLayoutParams(params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    //回复消息
                    if (data.getReplyMessage() == null
                            || data.getReplyMessage().isEmpty() || data.getReplyMessage().trim().isEmpty()) {
                        ((YuYueHolder) viewHolder).huiFuTitle.setVisibility(View.GONE);        //回复
                        ((YuYueHolder) viewHolder).replyMessage.setVisibility(View.GONE);     //回复内容(可能没有)
                    } else {
                        ((YuYueHolder) viewHolder).huiFuTitle.setVisibility(View.VISIBLE);        //回复
                        ((YuYueHolder) viewHolder).replyMessage.setVisibility(View.VISIBLE);     //回复内容(可能没有)
                        ((YuYueHolder) viewHolder).replyMessage.setText(data.getReplyMessage());     //回复内容(可能没有)

                        ((YuYueHolder) viewHolder).replyMessage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                try {
                                    // The reply label is kept as tall as the reply text in the
                                    // same way.
                                    int hetght = v.getHeight();
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hetght);
                                    ((YuYueHolder) viewHolder).huiFuTitle.setLayoutParams(params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }


                    // The global CLICK value chooses between a leader name and a department plus
                    // proposer name. For any other value these labels keep whatever text the
                    // recycled row last had.
                    if (AppApplication.CLICK == 0) {
                        ((YuYueHolder) viewHolder).who.setText("预约领导:");        //预约领导：或者汇报处室：
                        ((YuYueHolder) viewHolder).whoAmI.setText(data.getLeaderName());   //预约领导名称
                        ((YuYueHolder) viewHolder).lingDaoTitle.setText("领导信息:");
                    } else if (AppApplication.CLICK == 1) {
                        ((YuYueHolder) viewHolder).who.setText("汇报处室:");
                        ((YuYueHolder) viewHolder).whoAmI.setText(data.getProposerDepartmentName() + " " + data.getProposerName());
                        ((YuYueHolder) viewHolder).lingDaoTitle.setText("呼叫信息:");
                    }
                    ((YuYueHolder) viewHolder).timeLimit.setText(data.getTimeLimit());                 //期望时间段
                    ((YuYueHolder) viewHolder).beiZhu.setText(data.getRemark());                       //备注

                    //备注的布局变化
                    ((YuYueHolder) viewHolder).beiZhu.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            try {
                                // The remark's container row follows the remark text's height, so
                                // long remarks are not clipped.
                                int hetght = v.getHeight();
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, hetght);
                                ((YuYueHolder) viewHolder).beiZhuRelative.setLayoutParams(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    //提交时间
                    if (!TextUtils.isEmpty(data.getCreateTime()))
                        ((YuYueHolder) viewHolder).submitTime.setText(data.getCreateTime());

                    //汇报状态为5或6时显示完成时间
                    if (data.getAppointState() > 1) {
                        //完成时间
                        if (data.getAppointState() == 5 || data.getAppointState() == 6) {
                            ((YuYueHolder) viewHolder).doneTime.setText(data.getFinishTime());
                            ((YuYueHolder) viewHolder).doneTime.setVisibility(View.VISIBLE);
                            ((YuYueHolder) viewHolder).doneTimeTitle.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ((YuYueHolder) viewHolder).huJiaoTitle.setVisibility(View.GONE);        //呼叫时间
                        ((YuYueHolder) viewHolder).huJiaoTime.setVisibility(View.GONE);      //呼叫时间
                    }

                    ((YuYueHolder) viewHolder).btn1.setVisibility(View.VISIBLE);        //状态按钮
                    ((YuYueHolder) viewHolder).btn2.setVisibility(View.VISIBLE);        //删除按钮
                    ((YuYueHolder) viewHolder).btn1.setClickable(false);                 //按钮不可点击
                    ((YuYueHolder) viewHolder).btn1CardView.setCardBackgroundColor(getResources().getColor(R.color.gray_90));

                    // Only states 5 and 6 get a status label, and other states keep the previous
                    // text. The completion time above likewise appears only for those two states,
                    // while states of 1 or less hide the call time even when one was set.
                    if (data.getAppointState() == 5) {
                        ((YuYueHolder) viewHolder).btn1.setText("汇报完成");
                    } else if (data.getAppointState() == 6) {
                        ((YuYueHolder) viewHolder).btn1.setText("撤销汇报");
                    }
                    ((YuYueHolder) viewHolder).btn2.setText("　删除　");
                    ((YuYueHolder) viewHolder).btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Returns without opening a dialog when MyUtil.isFastDoubleClick
                            // reports a rapid repeat tap.
                            if (MyUtil.isFastDoubleClick())
                                return;
                            new AlertDialog.Builder(context)
                                    .setTitle("提示")
                                    .setMessage("确定要删除?")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
                                            Map<String, String> params = new HashMap<>();
                                            // The record id is the only parameter sent to
                                            // Config.CHEHUI when deleting.
                                            params.put("id", data.getId());
                                            myOKHttp.requestString(Config.CHEHUI, params, new OKHttpCallBack<String>() {
                                                @Override
                                                public void onSucess(String response) {
                                                    if (!TextUtils.isEmpty(response)) {
                                                        try {
                                                            JSONObject object = new JSONObject(response);
                                                            // Expects a JSON object with a boolean result and,
                                                            // when it is false, a message string. A missing key
                                                            // or a bad body throws and is only printed, with no
                                                            // toast.
                                                            boolean result = object.getBoolean("result");
                                                            if (result) {
                                                                // A successful delete reloads through the refresh
                                                                // listener, so the removed record disappears once
                                                                // getData returns.
                                                                twinklingRefreshLayout.startRefresh();
                                                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                String message = object.getString("message");
                                                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(String message) {
                                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //汇报ViewHolder
        public class YuYueHolder extends BaseAdapter.MyHolder {
            private TextView title, who, whoAmI, timeLimit,
                    beiZhu, submitTime, lingDaoReply, huJiaoTime, replyMessage,
                    lingDaoTitle, huJiaoTitle, huiFuTitle, huiBaoTitle, btn1, btn2;
            private TextView imJinJi, imBaoMi;      //紧急，保密
            private LinearLayout anNiu, line, statusLinearLayout; //按钮布局，分割线，整个保密+加急的linealayout
            private CardView btn1CardView;
            private RelativeLayout beiZhuRelative;

            private TextView doneTimeTitle, doneTime;       //完成时间

            /**
             * Each view is looked up once per holder so bindHolder can set them without more
             * findViewById calls. All ids come from the yuyue_inflate layout.
             */
            public YuYueHolder(View view) {
                super(view);
                huiBaoTitle = (TextView) view.findViewById(R.id.huiBaoTitle);

                title = (TextView) view.findViewById(R.id.yuYue_content);        //汇报内容标题
                imJinJi = (TextView) view.findViewById(R.id.imJinJi);            //紧急
                imBaoMi = (TextView) view.findViewById(R.id.imSheMi);            //保密
                statusLinearLayout = (LinearLayout) view.findViewById(R.id.imStatus); //整个保密+加急的linealayout

                who = (TextView) view.findViewById(R.id.whoAmI);                 //预约领导：或者汇报处室：
                whoAmI = (TextView) view.findViewById(R.id.yuYue_whoAmI);         //预约领导名称
                timeLimit = (TextView) view.findViewById(R.id.yuYue_timeLimit);      //期望时间段
                beiZhuRelative = (RelativeLayout) view.findViewById(R.id.imBeiZhu);
                beiZhu = (TextView) view.findViewById(R.id.yuYue_beiZhu);           //备注

                //-------------呼叫连接信息------------
                submitTime = (TextView) view.findViewById(R.id.yuYue_submitTime);    //提交时间
                lingDaoReply = (TextView) view.findViewById(R.id.yuYue_lingDao);      //呼叫信息内容
                huJiaoTime = (TextView) view.findViewById(R.id.yuYue_huJiaoTime);     //呼叫时间
                replyMessage = (TextView) view.findViewById(R.id.yuYue_replyMessage);   //回复内容(可能没有)

                //分割线═════════════════════
                line = (LinearLayout) view.findViewById(R.id.im4);

                lingDaoTitle = (TextView) view.findViewById(R.id.lingDao_title);        //领导
                huJiaoTitle = (TextView) view.findViewById(R.id.huJiao_title);        //呼叫
                huiFuTitle = (TextView) view.findViewById(R.id.reply_title);          //回复

                btn1 = (TextView) view.findViewById(R.id.yuYue_inflate_btn1);         //状态按钮
                btn2 = (TextView) view.findViewById(R.id.yuYue_inflate_btn2);         //删除按钮
                anNiu = (LinearLayout) view.findViewById(R.id.imAnNiu);             //按钮布局

                doneTimeTitle = (TextView) view.findViewById(R.id.done_time_title);   //完成时间标题
                doneTime = (TextView) view.findViewById(R.id.done_time);              //完成时间

                btn1CardView = (CardView) view.findViewById(R.id.btn1_cardview);
            }
        }
    }
}
