/*
 * Shows the push-message list. A pull-to-refresh fetches the whole list from the server in one
 * request and keeps it in dataList, but shows only its first Config.PAGE_SIZE rows. Each load-more
 * then reveals the next page from that in-memory list without another request. Users whose
 * ROLE_LIST holds Config.TuiSong_Admin see an add button and a per-row edit button; both open
 * AddMsgListActivity, and the edit button also passes the row as JSON. A row's delete button asks
 * for confirmation, posts the row's noticeId to the remove endpoint and, on a true result, reloads
 * the list; tapping a row opens its page in WebViewActivity.
 */
package com.garvanix.office.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.welbefen.client.AppApplication;
import com.garvanix.office.R;
import com.garvanix.office.adapter.BaseAdapter;
import com.garvanix.office.common.Config;
import com.garvanix.office.common.DividerGridItemDecoration;
import com.garvanix.office.common.XiaoMiMessageReceiver;
import com.garvanix.office.model.XinWen;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推送消息主界面
 */
public class MsgListActivity extends RefreshBaseActivity implements View.OnClickListener {

    /**
     * Holds the activity itself, set at the start of initUI, so the anonymous listeners and the
     * inner adapter can inflate views, show toasts and start activities.
     */
    private Context context;

    /**
     * Complete result of the last successful fetch. The adapter is only ever given a prefix of it,
     * which is why load-more can page without a new request.
     */
    private List<XinWen> dataList=new ArrayList<>();
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private RecyclerView recyclerView;
    private AnnouncementAdapter adapter;
    /**
     * One-based count of pages currently revealed from dataList. It is reset to 1 on refresh and
     * raised by one on each load-more.
     */
    private int page=1;

    @Override
    protected int getLayoutId() {
        return R.layout.announcement_layout;
    }

    @Override
    protected void initUI() {
        this.context=this;
        ((TextView)findViewById(R.id.toolbar_title)).setText("推送消息");
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        findViewById(R.id.add_text).setOnClickListener(this);
        // The add button is shown only to holders of the push admin role. The same role check in
        // bindHolder decides whether each row's edit button is shown.
        if(AppApplication.ROLE_LIST.contains(Config.TuiSong_Admin)){
            findViewById(R.id.add_text).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.add_text).setVisibility(View.GONE);
        }
        twinklingRefreshLayout= (TwinklingRefreshLayout) findViewById(R.id.twinkling_refreshLayout);
        recyclerView= (RecyclerView) findViewById(R.id.twinkling_recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(context, 2, MyUtil.getColorValue(context,R.color.grey)));
        adapter=new AnnouncementAdapter();
        recyclerView.setAdapter(adapter);

        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Paging restarts at the first page before the refetch, so the next load-more
                // reveals page 2 of the new data.
                page=1;
                getDataNew();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is raised first, then checked against the data. For example, with a
                // page size of 10 and 25 items, going to page 3 passes 25 > 20 and end = min(30,
                // 25) = 25; going to page 4 fails 25 > 30 and the toast shows instead.
                page++;
                if(dataList.size()>((page-1)*Config.PAGE_SIZE)){
                    int end=dataList.size()>page*Config.PAGE_SIZE?page*Config.PAGE_SIZE:dataList.size();
                    // The adapter always gets rows from 0 up to end, the whole revealed prefix,
                    // not just the newly revealed page.
                    adapter.refreshList(dataList.subList(0,end));
                }else{
                    Toast.makeText(context,"没有更多数据了",Toast.LENGTH_SHORT).show();
                }
                // Runs on both branches so the load-more footer stops even when there is nothing
                // more to show.
                twinklingRefreshLayout.finishLoadmore();
            }
        });

    }

    @Override
    protected void getData() {
        // getData only starts the refresh animation; the fetch itself lives in getDataNew, which
        // is reached from the listener's onRefresh.
        twinklingRefreshLayout.startRefresh();
    }

    /**
     * 初始加载数据
     */
    protected void getDataNew(){
        // The list is emptied before the request, so a null or empty response leaves nothing for
        // load-more to page through.
        dataList=new ArrayList<>();
        // Called with no parameters; each element of the response is parsed into a XinWen.
        MyOKHttp.getInstance(context).requestList(Config.GET_MSG_LIST, null, XinWen.class, new OKHttpCallBack<List<XinWen>>() {
            @Override
            public void onSucess(List<XinWen> data) {
                // On a null or empty result the adapter is cleared, matching the empty dataList.
                if(data!=null&&data.size()>0){
                    dataList=data;
                    // Only the first page is bound. For example, 25 items with a page size of 10
                    // shows rows 0 to 9 and keeps the rest for load-more.
                    if(dataList.size()>Config.PAGE_SIZE){
                        adapter.refreshList(dataList.subList(0,Config.PAGE_SIZE));
                    }else{
                        adapter.refreshList(dataList);
                    }
                }else{
                    adapter.refreshList(dataList);
                }
                if(twinklingRefreshLayout!=null) twinklingRefreshLayout.finishRefreshing();
                // The shared static unread counter in XiaoMiMessageReceiver is reset only after a
                // successful load, so a failed fetch leaves the count unchanged.
                XiaoMiMessageReceiver.unReadNum=0;
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(context,error,Toast.LENGTH_SHORT).show();
                // On failure the header stops and the adapter keeps whatever rows it last had,
                // while dataList stays as the empty list set before the request.
                twinklingRefreshLayout.finishRefreshing();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_cancel:
                finish();
                break;
            case R.id.add_text:
                // Returns early when MyUtil.isFastDoubleClick reports a repeated tap, so one quick
                // double tap does not open the screen twice.
                if(MyUtil.isFastDoubleClick())return;
                // Opens the editor without the data and canEdit extras that a row's edit button
                // sends.
                startActivity(new Intent(context,AddMsgListActivity.class));
                break;
        }
    }



    /**
     * 消息列表适配器
     */
    private class AnnouncementAdapter extends BaseAdapter<XinWen> {
        /**
         * Every row is inflated from msg_new_row and wrapped in an AnnouncementHolder.
         */
        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view= LayoutInflater.from(context).inflate(R.layout.msg_new_row,parent,false);
            return new AnnouncementHolder(view);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int position, final XinWen data) {
            // createHolder only builds AnnouncementHolder, and a holder of any other type is left
            // unbound.
            if(holder instanceof AnnouncementHolder){
                AnnouncementHolder annoHolder= (AnnouncementHolder) holder;
                annoHolder.title.setText(data.getMessageName());
                annoHolder.department.setText(data.getDepartmentName());
                annoHolder.time.setText(MyUtil.formatTime(data.getCreatetime()));
                // Visibility is set in both branches on every bind because holders are recycled;
                // setting only one case would keep a previous row's state.
                if(AppApplication.ROLE_LIST.contains(Config.TuiSong_Admin)){
                    annoHolder.btn1.setVisibility(View.VISIBLE);
                }else{
                    annoHolder.btn1.setVisibility(View.GONE);
                }
                // The listeners are rebound on every bind so that they capture this row's data
                // rather than the row a recycled holder showed before.
                annoHolder.btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(MyUtil.isFastDoubleClick())return;
                        Intent intent=new Intent(context,AddMsgListActivity.class);
                        // The edit screen receives the row serialized by fastjson, plus canEdit
                        // set to true.
                        intent.putExtra("data",JSON.toJSONString(data));
                        intent.putExtra("canEdit",true);
                        context.startActivity(intent);
                    }
                });
                annoHolder.btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(MyUtil.isFastDoubleClick())return;
                        // The delete request is sent only from the dialog's positive button; the
                        // negative button just dismisses the dialog.
                        new AlertDialog.Builder(context).setTitle("提示").setMessage("确定要删除?")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Map<String,String> map=new HashMap<>();
                                        // The server identifies the row to remove by its noticeId.
                                        map.put("noticeId",data.getNoticeId());
                                        MyOKHttp.getInstance(context).requestString(Config.REMOVE_NOTICE, map, new OKHttpCallBack<String>() {
                                            @Override
                                            public void onSucess(String data) {
                                                try{
                                                    // An empty body is ignored without feedback. A body
                                                    // lacking a boolean result makes getBoolean throw
                                                    // JSONException, which the catch below swallows.
                                                    if(!TextUtils.isEmpty(data)){
                                                        JSONObject object=new JSONObject(data);
                                                        boolean result=object.getBoolean("result");
                                                        if(result){
                                                            // After a delete, the list is reloaded from the
                                                            // server rather than the row being removed locally,
                                                            // so paging starts again from page 1.
                                                            twinklingRefreshLayout.startRefresh();
                                                            Toast.makeText(context,"删除成功",Toast.LENGTH_SHORT).show();
                                                        }else{
                                                            // When result is false, the server's message field
                                                            // is shown as the toast text.
                                                            Toast.makeText(context,object.getString("message"),Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }

                                            @Override
                                            public void onFailure(String error) {
                                                Toast.makeText(context,error,Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                });
                // The URL is the server base, then MSG_URL, then the messageId joined directly
                // with no separator; the notice list inserts a slash instead.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            if(MyUtil.isFastDoubleClick())return;
                            Intent intent=new Intent(context,WebViewActivity.class);
                            intent.putExtra("url", Config.getServer()+Config.MSG_URL+data.getMessageId());
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * Looks up the views of msg_new_row once per holder, so bindHolder can set them without
         * searching the layout again.
         */
        private class AnnouncementHolder extends MyHolder{
            private TextView title;
            private TextView department;
            private TextView time;
            /**
             * Going by the click handlers in bindHolder, btn1 opens the editor and btn2 deletes
             * the row.
             */
            private TextView btn1;
            private TextView btn2;

            public AnnouncementHolder(View itemView) {
                super(itemView);
                title= (TextView) itemView.findViewById(R.id.annouce_title);
                department= (TextView) itemView.findViewById(R.id.department_text);
                time= (TextView) itemView.findViewById(R.id.create_time);
                btn1= (TextView) itemView.findViewById(R.id.card_view_btn1);
                btn2= (TextView) itemView.findViewById(R.id.card_view_btn2);
            }
        }
    }

}
