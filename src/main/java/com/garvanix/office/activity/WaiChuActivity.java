/*
 * Lists the department leaders' outing reports. getData requests the list from Config.WAICHU_LIST
 * on every onResume, so the list reloads after returning from the detail screen. Each row turns
 * the record's createdate into a Chinese date title and offers three actions that reuse
 * WaiChuDetailActivity or the delete endpoint. Tapping the row opens the record read-only, and
 * "edit" opens the same record editable. "delete" asks for confirmation, posts the record id to
 * Config.WAICHU_DELETE, and reloads only when the server reports success. The toolbar's right
 * button opens WaiChuDetailActivity with no extras to add a report.
 */
package com.garvanix.office.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garvanix.office.R;
import com.garvanix.office.adapter.BaseAdapter;
import com.garvanix.office.common.Config;
import com.garvanix.office.common.DividerGridItemDecoration;
import com.garvanix.office.model.WaiChu;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ description:部领导外出
 */
public class WaiChuActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView swipeRecyclerView;
    private NoticeAdapter adapter;

    private Context context;

    /**
     * Replaced wholesale on every load rather than appended to, so a reload never duplicates rows.
     */
    private List<WaiChu> dataList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.swipe_recycler;
    }

    @Override
    protected void initUI() {
        context = this;
        swipeRecyclerView = (RecyclerView) findViewById(R.id.swipe_recycler);
        swipeRecyclerView.setItemAnimator(new DefaultItemAnimator());
        swipeRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Divider color comes from the grey resource; each row is separated by this decoration.
        swipeRecyclerView.addItemDecoration(new DividerGridItemDecoration(context, 2, MyUtil.getColorValue(context, R.color.grey)));
        adapter = new NoticeAdapter();
        swipeRecyclerView.setAdapter(adapter);

        ((TextView) findViewById(R.id.toolbar_title)).setText("部领导外出报告");
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        ((TextView) findViewById(R.id.toolbar_right)).setOnClickListener(this);

    }

    /**
     * Reloading here keeps the list current after creating, editing or deleting a report on
     * another screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    @Override
    protected void getData() {
        // Reset before the request is sent. The adapter keeps showing the rows it was last given
        // until refreshList runs in the callback.
        dataList = new ArrayList<>();
        MyOKHttp.getInstance(context).requestList(Config.WAICHU_LIST, null, WaiChu.class, new OKHttpCallBack<List<WaiChu>>() {
            @Override
            public void onSucess(List<WaiChu> arrayList) {
                // A null or empty response clears the adapter and shows "暂无内容" instead of leaving
                // stale rows.
                if (arrayList != null && arrayList.size() > 0) {
                    dataList = arrayList;
                    adapter.refreshList(dataList);
                } else {
                    dataList = new ArrayList<WaiChu>();
                    adapter.refreshList(dataList);
                    toast("暂无内容");
                }
                // The what=1 message reaches a handler that only defers to the base Handler.
                Message msg = new Message();
                msg.what = 1;
                handler.sendMessageDelayed(msg, 800);
            }

            @Override
            public void onFailure(String msg) {
                // The failure text is shown as received.
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_cancel:
                finish();
                break;
            case R.id.toolbar_right:
                // No "data" or "canEdit" extra is sent, so the detail screen starts a new report.
                startActivity(new Intent(context, WaiChuDetailActivity.class));
                break;
        }
    }

    private class NoticeAdapter extends BaseAdapter<WaiChu> {

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.waichu_inflate, parent, false);
            return new NoticeHolder(inflate);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int position, final WaiChu data) {
            // The dot and time views belong to the shared row layout; they are hidden on every
            // bind so recycled rows never show them.
            if (holder instanceof NoticeHolder) {
                ((NoticeHolder) holder).dot.setVisibility(View.GONE);
                ((NoticeHolder) holder).time.setVisibility(View.GONE);
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
                String time = "";
                // Keeps the first ten characters, which must be a yyyy-MM-dd date. The two
                // replaceFirst calls then turn the first hyphen into 年 and the second into 月, and
                // "日外出报告" is appended to form the title.
                if (data != null && !TextUtils.isEmpty(data.getCreatedate())) {
                    time = data.getCreatedate().substring(0, 10);
                } else {
                    time = data.getCreatedate();
                }
                try {
                    time = time.replaceFirst("-", "年");
                    time = time.replaceFirst("-", "月");
                    ((NoticeHolder) holder).text.setText(time + "日外出报告");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Row tap passes canEdit false with the whole WaiChu as the "data" extra; the edit
                // button below sends the same record with canEdit true.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(context, WaiChuDetailActivity.class);
                            intent.putExtra("canEdit", false);
                            intent.putExtra("data", data);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                ((NoticeHolder) holder).edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(context, WaiChuDetailActivity.class);
                            intent.putExtra("canEdit", true);
                            intent.putExtra("data", data);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                ((NoticeHolder) holder).delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The server is called only after the positive button is pressed. The
                        // negative button just closes the dialog.
                        new AlertDialog.Builder(context).setTitle("提示").setMessage("确定要删除吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        try {
                                            Map<String, String> params = new HashMap<>();
                                            // Only the record id is sent; the server identifies
                                            // the report by it.
                                            params.put("id", data.getId());
                                            MyOKHttp.getInstance(context).requestString(Config.WAICHU_DELETE, params, new OKHttpCallBack<String>() {
                                                @Override
                                                public void onSucess(String str) {
                                                    try {
                                                        // Expects a JSON body with a "message" string and a
                                                        // boolean "result". The message is shown whether or
                                                        // not the delete succeeded, and the list reloads
                                                        // only when result is true. A missing key throws
                                                        // JSONException, which is logged with no reload.
                                                        JSONObject jsonObject = new JSONObject(str);
                                                        toast(jsonObject.getString("message"));
                                                        if (jsonObject.getBoolean("result")) {
                                                            getData();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(String msg) {
                                                    // An empty failure message shows nothing.
                                                    if (!TextUtils.isEmpty(msg))
                                                        toast(msg);
                                                }
                                            });
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                    }
                });

            }
        }

        /**
         * Holds one report row: the title, two views hidden on each bind, and the edit and delete
         * buttons.
         */
        private class NoticeHolder extends MyHolder {

            private TextView text;
            private ImageView dot;
            private TextView time;
            private TextView edit;
            private TextView delete;

            public NoticeHolder(View inflate) {
                super(inflate);
                text = (TextView) inflate.findViewById(R.id.only_text);
                dot = (ImageView) inflate.findViewById(R.id.only_text_dot);
                time = (TextView) inflate.findViewById(R.id.only_text_time);
                edit = (TextView) inflate.findViewById(R.id.waichu_inflate_edit);
                delete = (TextView) inflate.findViewById(R.id.waichu_inflate_delete);
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
}
