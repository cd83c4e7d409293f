/*
 * Lets the user tick tasks from a list that the caller passes in as a JSON string under "data".
 * getData parses that string into AssessmentEntity objects and hands them to TaskAdapter. Tapping
 * a row flips that entity's isChecked flag between 0 and 1 and swaps the checkbox icon in place.
 * Both the "完成" text and the toolbar cancel button serialize dataList back to JSON under "data"
 * and finish with RESULT_OK. Pull-to-refresh and load-more are switched off, because the list
 * comes only from the intent.
 */
package com.garvanix.office.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.garvanix.office.R;
import com.garvanix.office.adapter.BaseAdapter;
import com.garvanix.office.common.DividerGridItemDecoration;
import com.garvanix.office.model.AssessmentEntity;
import com.garvanix.office.util.MyUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ description:选择任务
 */
public class SelectTaskActivity extends BaseActivity implements View.OnClickListener {

    private TwinklingRefreshLayout twinklingRefreshLayout;
    private RecyclerView recyclerView;
    private RelativeLayout no_result;
    private LinearLayout imNoData;
    private TaskAdapter adapter;

    private int page = 1;
    Context context;

    TextView titleRightTv;

    /**
     * Starts empty and is replaced by the parsed list in getData. It is the list serialized into
     * the result.
     */
    private List<AssessmentEntity> dataList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.task_list_ly;
    }

    @Override
    protected void initUI() {
        context = this;
        twinklingRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.normal_twinkling);
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        no_result = (RelativeLayout) findViewById(R.id.no_result);
        imNoData = (LinearLayout) findViewById(R.id.imNoData);
        // The toolbar's right-hand text becomes the "done" action for this screen.
        titleRightTv = (TextView) findViewById(R.id.add_text);
        titleRightTv.setText("完成");
        titleRightTv.setVisibility(View.VISIBLE);
        titleRightTv.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.normal_twinkling_recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(context, 0, MyUtil.getColorValue(context, R.color.grey)));
        adapter = new TaskAdapter(context, dataList);
        recyclerView.setAdapter(adapter);

        // Both callbacks only defer to the adapter base class. With refresh and load-more disabled
        // just below, a pull gesture does not trigger them.
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
            }
        });
        // The list is a fixed set supplied by the caller, so paging is not used.
        twinklingRefreshLayout.setEnableRefresh(false);
        twinklingRefreshLayout.setEnableLoadmore(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Falls through on purpose: leaving through the toolbar back button still reports the
            // current ticks, exactly as "完成" does.
            case R.id.add_text://完成选择
            case R.id.toolbar_cancel:
                Bundle bundle = new Bundle();
                // Every entry is written, ticked or not. Receivers must read each isChecked value
                // to tell which tasks were chosen. With no input the result is "[]".
                bundle.putString("data", JSON.toJSONString(dataList));
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    protected void getData() {

        Bundle bundle = getIntent().getExtras();
        // Without a "data" extra, the adapter keeps the empty list it was built with.
        if (null != bundle && bundle.containsKey("data")) {
            dataList = JSONArray.parseArray(bundle.getString("data"), AssessmentEntity.class);
            adapter.refreshList(dataList);
        }
    }

    /**
     * Binds AssessmentEntity rows as a task name plus a checkbox icon that reflects isChecked.
     */
    private class TaskAdapter extends BaseAdapter<AssessmentEntity> {
        public class TaskHolder extends MyHolder {

            private TextView titleTv;
            private ImageView imageView;

            public TaskHolder(View inflate) {
                super(inflate);
                titleTv = (TextView) inflate.findViewById(R.id.tv_name);
                imageView = (ImageView) inflate.findViewById(R.id.checkbox_im);
            }
        }

        private Context context;

        /**
         * Receives the initial list. In initUI this is the still-empty dataList, before getData
         * supplies real entries.
         */
        public TaskAdapter(Context context, List<AssessmentEntity> list) {
            this.context = context;
            addData(list);
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.my_task_row, parent, false);
            return new TaskHolder(inflate);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int position, AssessmentEntity data) {
            if (holder instanceof TaskHolder) {

                // A failure while binding is only logged, so the row can keep whatever text and
                // icon its recycled views last showed.
                try {
                    ((TaskHolder) holder).titleTv.setText(data.getTaskName());
                    if (data.getIsChecked() > 0) {
                        ((TaskHolder) holder).imageView.setImageResource(R.drawable.ic_vector_check_box_blue);
                    } else {
                        ((TaskHolder) holder).imageView.setImageResource(R.drawable.ic_vector_check_box_outline_blue);
                    }

                    ((TaskHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (data.getIsChecked() > 0) {
                                data.setIsChecked(0);
                                ((TaskHolder) holder).imageView.setImageResource(R.drawable.ic_vector_check_box_outline_blue);
                            } else {
                                data.setIsChecked(1);
                                ((TaskHolder) holder).imageView.setImageResource(R.drawable.ic_vector_check_box_blue);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }


    }

    /**
     * Message what=1 stops the refresh animation, and what=1288 starts a refresh. Nothing else in
     * this class posts these messages.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://下拉刷新
                    if (twinklingRefreshLayout != null) {
                        twinklingRefreshLayout.finishRefreshing();
                    }
                    break;
                case 1288:
                    twinklingRefreshLayout.startRefresh();
                    break;
            }
        }
    };
}
