/*
 * Shows a pull-to-refresh list of YuYue records from Config.HUIBAO_LIST, received as a JSON
 * string, parsed with fastjson and paged locally by the load-more callback. Each resume starts a
 * timer that checks AppApplication.IS_LOGIN every 300 ms. Once the flag is set, it starts the
 * refresh on the UI thread, which reloads the data, and stops polling. While logged out, it calls
 * ClientTabActivity.checkLogin every 60 ticks from tick 120 and gives up after 600 ticks. The
 * timer, task and tick count are shared by the UI and timer threads and guarded by the fragment's
 * monitor.
 */
package com.garvanix.office.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.welbefen.client.AppApplication;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.garvanix.office.R;
import com.garvanix.office.activity.YuYueActivity;
import com.garvanix.office.adapter.YuYueAdapter;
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

public class YuYueHuiBaoFragment extends Fragment {

    private TwinklingRefreshLayout twinklingRefreshLayout;
    private RecyclerView recyclerView;
    private YuYueAdapter adapter;
    private int page = 1;
    private List<YuYue> dataList = new ArrayList<>();
    /**
     * This is replaced on each checkGetData call and cleared on login or destroy.
     */
    Timer timer;
    /**
     * Only this task may act, and a task that finds it has been replaced returns at once.
     */
    TimerTask timerTask;
    /**
     * Counts 300 ms ticks. It carries across the timer restarts made in the logged-out branch and
     * is reset only on login or at the 600-tick limit.
     */
    int count = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.twinking_refresh_without_appbar, container, false);
        twinklingRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.normal_twinkling);
        recyclerView = (RecyclerView) view.findViewById(R.id.normal_twinkling_recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity(),
                6,
                MyUtil.getColorValue(getActivity(), R.color.grey)
        ));
        // The adapter receives handler, whose messages are handled below on the main thread.
        adapter = new YuYueAdapter(getActivity(), handler, dataList, 0);
        recyclerView.setAdapter(adapter);

        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page++;
                if (dataList.size() > (page-1) * Config.PAGE_SIZE) {
                    int size = dataList.size() > page * Config.PAGE_SIZE ? page * Config.PAGE_SIZE : dataList.size();
                    adapter.refreshList(dataList.subList(0, size));
                } else {
                    Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
                twinklingRefreshLayout.finishLoadmore();
            }
        });
        return view;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (twinklingRefreshLayout != null) {
                        twinklingRefreshLayout.finishRefreshing();
                    }

                    break;
                case 1288:
                    // startRefresh makes the layout run its refresh listener, so this reloads
                    // through onRefresh and getData.
                    twinklingRefreshLayout.startRefresh();

                    break;
            }
        }
    };


    public void getData() {
        dataList = new ArrayList<>();
        MyOKHttp myOKHttp = MyOKHttp.getInstance(getActivity());
        Map<String, String> params = new HashMap<>();
        // The filter is sent with the request as a single comma-separated value.
        params.put("appointStateList", "1,2,3,4");
        myOKHttp.requestString1(Config.HUIBAO_LIST, params, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String s) {
                try {

                    // This is called first so the animation stops even when parsing throws into
                    // the catch below.
                    twinklingRefreshLayout.finishRefreshing();
                    // An empty body leaves the adapter showing its previous items.
                    if (!TextUtils.isEmpty(s)) {
                        List<YuYue> yuYues = JSON.parseArray(s, YuYue.class);
                        if (yuYues != null && yuYues.size() > 0) {
                            dataList = yuYues;
                            if (dataList.size() > Config.PAGE_SIZE) {
                                adapter.refreshList(dataList.subList(0, Config.PAGE_SIZE));
                            } else {
                                adapter.refreshList(dataList);
                            }
                        } else {
                            // The empty list here is the one made at the top of getData, so the
                            // screen is cleared.
                            adapter.refreshList(dataList);
                            Toast.makeText(getActivity(), "暂无内容", Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error_msg) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT).show();
                }
                twinklingRefreshLayout.finishRefreshing();

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling needs getActivity for the UI-thread post and the login check, so it starts only
        // while attached.
        if (isAdded()) {
            checkGetData();
        }
    }

    //判断是否登录
    private synchronized void checkGetData() {
        // stop any polling timer still running before starting a new one
        if (timer != null) {
            timer.cancel();
        }
        // Each call restarts polling with a fresh timer and task, so only one timer is live at a
        // time.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Uses the same monitor as checkGetData and onDestroy, so a tick never interleaves
                // with a restart or teardown.
                synchronized (YuYueHuiBaoFragment.this) {
                // A tick from a canceled timer that was already waiting on the lock finds a newer
                // task here and does nothing.
                if (timerTask != this) {
                    return;
                }
                count++;
                if (AppApplication.IS_LOGIN) {
                    Log.d("MyTag：", "YuYueHuiBaoFragment IS_LOGIN count:" + count);
                    final FragmentActivity activity = getActivity();
                    if (activity != null) {
                        // The refresh layout is a view, so it is touched only on the main thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                twinklingRefreshLayout.startRefresh();
                            }
                        });
                    }
                    if (timerTask != null) {
                        timerTask.cancel();
                        timer.cancel();
                    }
                    timer = null;
                    timerTask = null;
                    count = 0;
                } else {
                    // 600 ticks of 300 ms is about three minutes without login, after which
                    // polling stops until the next onResume starts it again.
                    if (count > 10 * 60) {
                        if (timerTask != null) {
                            timerTask.cancel();
                            timer.cancel();
                        }
                        count = 0;
                    } else if (count > 60) {
                        // Past tick 60, this fires at ticks 120, 180 and so on up to 600, roughly
                        // every 18 seconds.
                        if (count % 60 == 0) {
                            if (getActivity() != null) {
                                MXCurrentUser user = MXAPI.getInstance(getActivity()).currentUser();
                                ClientTabActivity.checkLogin(getActivity(), (user != null) ? user.getLoginName() : "");
                                // This re-enters the monitor this thread already holds. It cancels
                                // the current timer and schedules a new task, whose first tick
                                // waits until this run releases the lock, while count keeps rising
                                // toward the limit.
                                checkGetData();
                            }
                        }
                    }
                }
                }
            }
        };
        // With delay 0 and a period of 300 ms, the first tick runs immediately, and Timer runs the
        // task on its own background thread.
        timer.schedule(timerTask, 0, 300);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling timerTask makes any tick still waiting on the lock return at the identity check.
        synchronized (this) {
            if (timer != null) {
                timer.cancel();
            }
            timer = null;
            timerTask = null;
        }
        // Clears the fragment reference held through YuYueActivity's static setter.
        YuYueActivity.setYuYueHuiBaoFragment(null);
    }
}
