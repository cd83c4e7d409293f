/*
 * Same local-paging news list as DongTaiFragment, but fed from Config.JISHI_LIST with items tagged
 * kind 1. Fetching follows BaseFragment's visibility flag rather than running on every resume. A
 * fetch runs from onUserVisable when the page becomes visible while attached, from onResume when
 * it is already marked visible, and from a pull-down. getData itself resets the page counter
 * before each request.
 */
package com.garvanix.office.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.garvanix.office.R;
import com.garvanix.office.adapter.XinWenAdapter;
import com.garvanix.office.common.Config;
import com.garvanix.office.common.DividerGridItemDecoration;
import com.garvanix.office.model.XinWen;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

public class JiShiFragment extends BaseFragment {
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private RecyclerView recyclerView;
    private XinWenAdapter adapter;
    /**
     * This is a 1-based count of pages shown; the visible prefix is page * PAGE_SIZE items, capped
     * at the list size.
     */
    private int page = 1;
    private List<XinWen> dataList = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (twinklingRefreshLayout != null) {
                    twinklingRefreshLayout.finishRefreshing();
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.twinking_refresh_without_appbar, container, false);
        twinklingRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.normal_twinkling);
        recyclerView = (RecyclerView) view.findViewById(R.id.normal_twinkling_recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity(), 2, MyUtil.getColorValue(getActivity(), R.color.grey)));
        // The adapter is built on the initial empty list; later content arrives only through
        // refreshList, because getData swaps the dataList reference.
        adapter = new XinWenAdapter(getActivity(), dataList);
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
                // With PAGE_SIZE 10 and 25 items, page 2 shows 20, page 3 shows 25 and page 4
                // fails the check and toasts; page is not rolled back.
                page += 1;
                // Paging is done locally over the already loaded list
                if (dataList.size() > (page - 1) * Config.PAGE_SIZE) {
                    adapter.refreshList(dataList.subList(0, Math.min(dataList.size(), page * Config.PAGE_SIZE)));
                } else {
                    Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
                // This runs on both branches, so the footer always stops.
                twinklingRefreshLayout.finishLoadmore();
            }
        });
        return view;
    }

    private void getData() {
        // Resetting here covers every caller: pull-down, onResume and onUserVisable.
        page = 1;
        // Until the response arrives, dataList is empty, so a load-more in that window only
        // toasts.
        dataList = new ArrayList<>();
        MyOKHttp.getInstance(getActivity()).requestList(Config.JISHI_LIST, null, XinWen.class,
                new OKHttpCallBack<List<XinWen>>() {
                    @Override
                    public void onSucess(List<XinWen> data) {
                        // A null or empty response leaves the adapter showing its previous rows.
                        if (data != null && data.size() > 0) {
                            dataList = new ArrayList<>();
                            for (int i = 0; i < data.size(); i++) {
                                // Kind 1 tags items from this list, while DongTaiFragment uses 0.
                                data.get(i).setKind(1);
                                dataList.add(data.get(i));
                            }
                            // Only the first page is handed over, as a subList view of dataList.
                            if (dataList.size() > Config.PAGE_SIZE) {
                                adapter.refreshList(dataList.subList(0, Config.PAGE_SIZE));
                            } else {
                                adapter.refreshList(dataList);
                            }
                        }
                        // Runs on success and on failure, so the refresh header never stays
                        // spinning.
                        twinklingRefreshLayout.finishRefreshing();
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // getActivity is null once the fragment is detached, and the toast needs a
                        // Context.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                        }
                        twinklingRefreshLayout.finishRefreshing();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only fetches when the visible flag is set, so a resume while this page is off-screen
        // does not trigger a request.
        if (isVisable) {
            getData();
        }
    }

    @Override
    void onUserVisable() {
        // If setUserVisibleHint(true) arrives before the fragment is attached, this is skipped,
        // but isVisable is already true, so the later onResume performs the fetch instead.
        if (isAdded()) {
            getData();
        }
    }
}
