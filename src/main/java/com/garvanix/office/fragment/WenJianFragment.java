/*
 * Shows a pull-to-refresh list of XinWen items from Config.WENJIAN_LIST. It fetches the whole list
 * in one request and pages it locally. getData replaces dataList and shows the first page, and
 * load more only widens the prefix of dataList passed to the adapter, tracked by the shared page
 * counter. Loads run when the user sees the fragment, on resume while visible, and on
 * pull-to-refresh. Each load ends the refresh animation on both success and failure.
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

public class WenJianFragment extends BaseFragment {

    private TwinklingRefreshLayout twinklingRefreshLayout;
    private RecyclerView recyclerView;
    private XinWenAdapter adapter;
    private int page = 1;
    /**
     * Holds the full result of the last load, and the adapter is given sublists of it. getData
     * swaps in a new list instead of clearing this one.
     */
    private List<XinWen> dataList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.twinking_refresh_without_appbar, container, false);
        twinklingRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.normal_twinkling);
        recyclerView = (RecyclerView) view.findViewById(R.id.normal_twinkling_recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity(),
                2,
                MyUtil.getColorValue(getActivity(), R.color.grey)
        ));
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
                page++;
                // With a page size of 10 and 25 items, page 2 shows 20 items and page 3 shows all
                // 25. Page 4 fails this test because 25 is not above 30, so it shows the toast.
                if (dataList.size() > (page - 1) * Config.PAGE_SIZE) {
                    int size = dataList.size() > page * Config.PAGE_SIZE ? page * Config.PAGE_SIZE : dataList.size();
                    adapter.refreshList(dataList.subList(0, size));
                }else{
                    Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
                // Load more never waits on the network, so the animation is closed at once in both
                // branches.
                twinklingRefreshLayout.finishLoadmore();
            }
        });
        return view;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // This is null when a message arrives before onCreateView has bound the
                    // layout.
                    if (twinklingRefreshLayout != null) {
                        twinklingRefreshLayout.finishRefreshing();
                    }
                    break;
            }
        }
    };

    private void getData() {
        // Until the response arrives, load more runs against this empty list and reports that no
        // more data is left.
        dataList = new ArrayList<>();
        MyOKHttp myOKHttp = MyOKHttp.getInstance(getActivity());
        myOKHttp.requestList(Config.WENJIAN_LIST, null, XinWen.class, new OKHttpCallBack<List<XinWen>>() {
            @Override
            public void onSucess(List<XinWen> xinWens) {
                // A null or empty response goes to the else branch, which refreshes the adapter
                // with the empty list made above and clears the screen.
                if (xinWens != null && xinWens.size() > 0) {
                    dataList = new ArrayList<>();
                    page = 1;
                    for (int i = 0; i < xinWens.size(); i++) {
                        // setKind(2) is applied to every item before it reaches the adapter.
                        xinWens.get(i).setKind(2);
                        dataList.add(xinWens.get(i));
                    }
                    // Only the first page is shown here, and later pages come from the subList
                    // calls in onLoadMore.
                    if (dataList.size() > Config.PAGE_SIZE){
                        adapter.refreshList(dataList.subList(0, Config.PAGE_SIZE));
                    }else {
                        adapter.refreshList(dataList);
                    }
                } else {
                    adapter.refreshList(dataList);
                }
                twinklingRefreshLayout.finishRefreshing();

            }

            @Override
            public void onFailure(String error_msg) {
                // The fragment may be detached when the callback runs, so the toast is skipped,
                // but the animation is still stopped below.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error_msg, Toast.LENGTH_SHORT).show();
                }
                twinklingRefreshLayout.finishRefreshing();

            }
        });
    }


    @Override
    void onUserVisable() {
        if (isAdded()){
            getData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume reloads only while isVisable is set, and onUserVisable covers the case of
        // becoming visible later.
        if (isVisable) {
            getData();
        }
    }
}
