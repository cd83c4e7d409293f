/*
 * Shows the notification list. getData empties dataList, starts the refresh animation and requests
 * the whole list in one call, then binds only the first Config.PAGE_SIZE rows. Load-more reveals
 * further pages from the kept list without another request, tracked by page. After a successful
 * load a handler message stops the refresh header 800 ms later, while a failure stops it at once.
 * Rows whose isNew is 1 show a dot and black text, other rows grey text, and a tap opens the
 * notice page in WebViewActivity.
 */
package com.garvanix.office.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.List;

/**
 * 消息通知列表
 */
public class NoticeListActivity extends RefreshBaseActivity implements View.OnClickListener {

    private Context context;

    /**
     * Complete result of the last successful fetch. The adapter only ever receives a prefix of it.
     */
    private List<XinWen> dataList=new ArrayList<>();
    private TwinklingRefreshLayout twinklingRefreshLayout;
    private RecyclerView recyclerView;
    private NoticeAdapter adapter;
    /**
     * One-based count of pages revealed from dataList. It is reset by refresh and raised by
     * load-more.
     */
    private int page=1;

    @Override
    protected int getLayoutId() {
        return R.layout.twinkling_refresh;
    }

    @Override
    protected void initUI() {
        this.context=this;
        ((TextView)findViewById(R.id.toolbar_title)).setText("通知");
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);

        twinklingRefreshLayout= (TwinklingRefreshLayout) findViewById(R.id.twinkling_refreshLayout);
        recyclerView= (RecyclerView) findViewById(R.id.twinkling_recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(context, 2, MyUtil.getColorValue(context,R.color.grey)));
        adapter=new NoticeAdapter();
        recyclerView.setAdapter(adapter);
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Paging restarts at page 1 before getData refetches the list.
                page=1;
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is raised before the check. For example, with a page size of 10 and 15
                // items, page 2 gives 15 > 10 and end = min(20, 15) = 15, while page 3 fails 15 >
                // 20 and shows the toast.
                page++;
                if(dataList.size()>(page-1)*Config.PAGE_SIZE){
                    int end=dataList.size()>page*Config.PAGE_SIZE?page*Config.PAGE_SIZE:dataList.size();
                    adapter.refreshList(dataList.subList(0,end));
                }else{
                    Toast.makeText(context,"没有更多数据了",Toast.LENGTH_SHORT).show();
                }
                twinklingRefreshLayout.finishLoadmore();
            }
        });

    }

    @Override
    protected void getData() {
        // The list is emptied first, so a null or empty response binds an empty list.
        dataList=new ArrayList<>();
        twinklingRefreshLayout.startRefresh();
        MyOKHttp.getInstance(context).requestList(Config.NOTICE_LIST, null, XinWen.class, new OKHttpCallBack<List<XinWen>>() {
            @Override
            public void onSucess(List<XinWen> data) {
                // A null or empty result clears the rows already shown.
                if(data!=null&&data.size()>0){
                    dataList=data;
                    // Binds only the first page and keeps the rest of dataList for load-more.
                    if(dataList.size()> Config.PAGE_SIZE){
                        adapter.refreshList(dataList.subList(0,Config.PAGE_SIZE));
                    }else{
                        adapter.refreshList(dataList);
                    }
                }else{
                    adapter.refreshList(dataList);
                }
                // On success the header is stopped through the handler, 800 ms later, instead of
                // by a direct call.
                Message message=new Message();
                message.what=1;
                handler.sendMessageDelayed(message,800L);
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(context,error,Toast.LENGTH_SHORT).show();
                // On failure the header stops at once and the previously bound rows stay on
                // screen.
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
        }
    }

    /**
     * 通知列表的适配器
     */
    private class NoticeAdapter extends BaseAdapter<XinWen> {

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view=LayoutInflater.from(context).inflate(R.layout.only_text,parent,false);
            return new NoticeHolder(view);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int position, final XinWen data) {
            if(holder instanceof  NoticeHolder){
                NoticeHolder noticeHolder= (NoticeHolder) holder;
                noticeHolder.text.setText(data.getNoticeName());
                noticeHolder.time.setText(MyUtil.formatTime(data.getCreatetime()));
                // Only an isNew value of 1 marks a row as new; any other value is drawn as read.
                // Both branches set the dot and the colours because recycled holders carry a
                // previous row's state.
                if(data.getIsNew()==1){
                    noticeHolder.dot.setVisibility(View.VISIBLE);
                    noticeHolder.text.setTextColor(MyUtil.getColor(context,android.R.color.black));
                    noticeHolder.time.setTextColor(MyUtil.getColor(context,android.R.color.black));
                }else{
                    noticeHolder.dot.setVisibility(View.GONE);
                    noticeHolder.text.setTextColor(MyUtil.getColor(context,android.R.color.darker_gray));
                    noticeHolder.time.setTextColor(MyUtil.getColor(context,android.R.color.darker_gray));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            Intent intent=new Intent(context,WebViewActivity.class);
                            // Joins the server base and NOTICE_URL with a slash, then appends the
                            // noticeId directly.
                            intent.putExtra("url",Config.getServer()+"/"+Config.NOTICE_URL+data.getNoticeId());
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        /**
         * Caches the text, dot and time views of the only_text row layout.
         */
        private class NoticeHolder extends MyHolder{
            private TextView text;
            private ImageView dot;
            private TextView time;

            public NoticeHolder(View itemView) {
                super(itemView);
                text= (TextView) itemView.findViewById(R.id.only_text);
                dot= (ImageView) itemView.findViewById(R.id.only_text_dot);
                time= (TextView) itemView.findViewById(R.id.only_text_time);
            }
        }
    }

    /**
     * Created while the activity is constructed, so messages are handled on the main thread where
     * the refresh layout may be touched. Only what == 1 is acted on.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Checked because the delayed message may arrive later than the view field is
                    // expected to be set.
                    if(twinklingRefreshLayout!=null){
                        twinklingRefreshLayout.finishRefreshing();
                    }
                    break;
            }
        }
    };
}
