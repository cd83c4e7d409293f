/*
 * Shows the leaders' schedule for one day as a list, with the day chosen by previous/next buttons
 * or a date picker. Every date change ends in twinklingRefreshLayout.startRefresh(), whose
 * onRefresh resets page and calls getDataNew, which fetches the whole day's list for the date
 * shown in the time view. The full reply is kept in dataList and only a prefix of it goes to the
 * adapter; load-more widens that prefix in memory without another request. The title keeps the
 * date of the last successful fetch, tracked in choosedDate so it can be swapped by string
 * replace.
 */
package com.garvanix.office.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.garvanix.office.R;
import com.garvanix.office.adapter.BaseAdapter;
import com.garvanix.office.common.Config;
import com.garvanix.office.common.DividerGridItemDecoration;
import com.garvanix.office.model.XinWen;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 领导日程安排列表
 */
public class LeaderPlanListActivity extends RefreshBaseActivity implements View.OnClickListener{

    private Context context;
    private RecyclerView recyclerView;
    private LeaderPlanAdapter adapter;
    /**
     * Holds the whole list returned for the current date; the adapter only ever receives a prefix
     * of it, sized by page.
     */
    private List<XinWen> dataList = new ArrayList<>();
    private TextView time;
    /**
     * Number of pages currently shown: reset to 1 by each refresh and raised by each load-more.
     */
    private int page = 1;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private TextView titleText;

    @Override
    protected void initUI() {
        context = this;
        ((TextView) findViewById(R.id.toolbar_title)).setText("领导日程安排");
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        findViewById(R.id.add_text).setVisibility(View.GONE);
        titleText = (TextView) findViewById(R.id.title_text);
        twinklingRefreshLayout = (TwinklingRefreshLayout) findViewById(R.id.twinkling_refreshLayout);
        findViewById(R.id.card_view_btn1).setOnClickListener(this);
        findViewById(R.id.card_view_btn2).setOnClickListener(this);
        time = (TextView) findViewById(R.id.time_text);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        time.setText(date);
        // The layout's title text is expected to contain the literal word "date"; setting
        // choosedDate to it first lets the same replace step used in getDataNew put today's date
        // in its place.
        choosedDate = "date";
        titleText.setText(titleText.getText().toString().replace(choosedDate, date));
        choosedDate = date;
        time.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.twinkling_recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //创建布局管理
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        //添加分割线
        recyclerView.addItemDecoration(new DividerGridItemDecoration(context, 2, MyUtil.getColorValue(context,R.color.grey)));
        adapter = new LeaderPlanAdapter();
        //设置Adapter
        recyclerView.setAdapter(adapter);

        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always starts again from the first page because getDataNew replaces
                // dataList entirely.
                page = 1;
                getDataNew();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page = page + 1;
                // Paging is done in memory: if PAGE_SIZE were 10 and dataList held 25 items, the
                // first load-more (page 2) shows 20 items, the second (page 3) passes 25 > 20 and
                // shows all 25 since 25 is not above 30, and the third fails 25 > 30 and only
                // shows the toast.
                if (dataList.size() > (page - 1) * Config.PAGE_SIZE) {
                    int toIndex = dataList.size() > page * Config.PAGE_SIZE ? page * Config.PAGE_SIZE : dataList.size();
                    adapter.refreshList(dataList.subList(0,toIndex));
                }else {
                    Toast.makeText(context, "没有更多数据了", Toast.LENGTH_SHORT).show();
                }
                // Called on both branches so the load-more indicator stops whether or not more
                // items were shown.
                twinklingRefreshLayout.finishLoadmore();
            }
        });
    }

    @Override
    protected void getData() {
        // Starting the refresh fires the listener's onRefresh, so the first load takes the same
        // path as a pull-to-refresh.
        twinklingRefreshLayout.startRefresh();
    }

    protected void getDataNew() {
        // Cleared before the request, so a load-more during the request finds no items; on a null
        // or empty reply this empty list is what the adapter receives.
        dataList = new ArrayList<>();
        MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
        Map<String, String> params = new HashMap<>();
        // The date sent is whatever the time view shows, so callers set that view before starting
        // the refresh.
        params.put("scheduleDate", time.getText().toString());
        myOKHttp.requestListNew(Config.GET_LEADER_PLAN_LIST, params, XinWen.class, new OKHttpCallBack<List<XinWen>>() {
            @Override
            public void onSucess(List<XinWen> data) {
                // The title switches to the new date only after success; on failure it keeps the
                // old date even though the time view already shows the new one.
                titleText.setText(titleText.getText().toString().replace(choosedDate,time.getText().toString()));
                choosedDate = time.getText().toString();
                if (data != null && data.size() > 0) {
                    dataList = data;
                    // Only the first page is shown at first; the rest waits for load-more.
                    if (dataList.size() > Config.PAGE_SIZE) {
                        adapter.refreshList(dataList.subList(0,Config.PAGE_SIZE));
                    } else {
                        adapter.refreshList(dataList);
                    }
                } else {
                    adapter.refreshList(dataList);
                }
                if (twinklingRefreshLayout != null) {
                    twinklingRefreshLayout.finishRefreshing();
                }
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
                twinklingRefreshLayout.finishRefreshing();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.leader_plan_layout;
    }

    /**
     * Date currently shown in the title, used as the text to replace when the next fetch succeeds.
     */
    String choosedDate;

    /**
     * @param date        yyyy-MM-dd格式的时间
     * @param isPrevious true 上一天，false 下一天
     */
    private String getExOrNextDateStr(String date, Boolean isPrevious) {
        // Null, empty or dash-free input is returned unchanged; otherwise the three dash-separated
        // parts are read as year, month and day.
        if (date != null && !date.isEmpty() && date.contains("-")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // The deprecated Date constructor takes the year minus 1900 and a zero-based month,
            // hence the two offsets.
            Date date2 = new Date(Integer.parseInt(date.split("-")[0]) - 1900, Integer.parseInt(date.split("-")[1]) - 1, Integer.parseInt(date.split("-")[2]));

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date2);
            // Calendar handles rollover, so stepping back from the first of a month gives the last
            // day of the previous month, and stepping forward from the last day of a year gives
            // the first day of the next.
            calendar.add(Calendar.DATE, isPrevious ? -1 : 1);
            date = sdf.format(calendar.getTime());
        }
        return date;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_cancel:
                finish();
                break;
            case R.id.card_view_btn1:
                // The fast double-click guard stops two quick taps from stepping the date twice
                // before a refresh.
                if (MyUtil.isFastDoubleClick()) {
                    return;
                }
                time.setText(getExOrNextDateStr(time.getText().toString(), true));
                twinklingRefreshLayout.startRefresh();
                break;
            case R.id.card_view_btn2:
                if (MyUtil.isFastDoubleClick()) {
                    return;
                }
                time.setText(getExOrNextDateStr(time.getText().toString(), false));
                twinklingRefreshLayout.startRefresh();
                break;
            case R.id.add_text:
                if (MyUtil.isFastDoubleClick()) {
                    return;
                }
                Intent announce = new Intent(context,AddAnnounceActivity.class);
                startActivity(announce);
                break;
            case R.id.time_text:
                try{
                    MyUtil.hideInputMethod(context,time);
                    // The picker shows all fields (Type.ALL) and accepts any moment from the epoch
                    // onward; only the date part of the chosen moment is kept.
                    TimePickerDialog mDialogAll = new TimePickerDialog.Builder()
                            .setCallBack(new OnDateSetListener() {
                                @Override
                                public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                                    try{
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                                        // Formatted in the device's time zone, the same way the
                                        // initial date is produced.
                                        time.setText(formatter.format(new Date(millseconds)));
                                        twinklingRefreshLayout.startRefresh();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            })
                            .setCyclic(false)
                            .setThemeColor(getResources().getColor(R.color.timepicker_dialog_bg))
                            .setType(Type.ALL)
                            .setWheelItemTextNormalColor(getResources().getColor(R.color.timetimepicker_default_text_color))
                            .setWheelItemTextSelectorColor(getResources().getColor(R.color.timepicker_toolbar_bg))
                            .setWheelItemTextSize(12)
                            .setTitleStringId("选择日期")
                            .setMinMillseconds(0)
                            .build();
                    mDialogAll.show(getSupportFragmentManager(), "timeLimit");
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    private class LeaderPlanAdapter extends BaseAdapter<XinWen>{
        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View rootView = inflater.inflate(R.layout.leader_plan_row, parent, false);
            LeaderPlanHolder leaderPlanHolder = new LeaderPlanHolder(rootView);
            return leaderPlanHolder;
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int position, final XinWen data) {
            if (holder instanceof LeaderPlanHolder) {
                // Content with a value gets two full-width spaces in front as a paragraph indent;
                // null content shows as an empty string rather than "null".
                String title = data.getScheduleContent();
                ((LeaderPlanHolder) holder).title.setText(title == null ? "" : "　　" + title);
                ((LeaderPlanHolder) holder).department.setText(data.getDepartmentName());
                ((LeaderPlanHolder) holder).userName.setText(data.getPersonName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }

        /**
         * Caches the three row text views so binding does not look them up again.
         */
        private class LeaderPlanHolder extends MyHolder {
            private TextView userName;
            private TextView department;
            private TextView title;

            public LeaderPlanHolder(View itemView) {
                super(itemView);
                userName = (TextView) itemView.findViewById(R.id.name_text);
                department = (TextView) itemView.findViewById(R.id.department_text);
                title = (TextView) itemView.findViewById(R.id.content_text);
            }
        }
    }

}
