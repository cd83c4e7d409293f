/*
 * Shows a pull-to-refresh, pageable list of work summaries from the assessment service, and lets
 * the user add, edit and comment on them. onCreateView wires the TwinklingRefreshLayout so that a
 * pull sets page to 1 and a load-more raises it, and both then call getData. getData posts the
 * paged query and merges the parsed AssessmentEntity rows into dataList before handing them to
 * SummaryAdapter. onResume starts a refresh, so the list reloads each time the fragment resumes,
 * for example after AddSummaryActivity closes. After a comment is saved, the adapter resets page
 * to 1 and calls getData on the enclosing fragment.
 */
package com.garvanix.office.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.welbefen.client.AppApplication;
import com.welbefen.client.AppConstants;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.client.widget.RoundImageView;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garvanix.office.R;
import com.garvanix.office.activity.AddSummaryActivity;
import com.garvanix.office.adapter.BaseAdapter;
import com.garvanix.office.common.Config;
import com.garvanix.office.common.DividerGridItemDecoration;
import com.garvanix.office.model.AssessmentEntity;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import quadaVan.GlobalParameter;
import quadaVan.MyDialog;

/**
 * Owns the list state (page, dataList) and a progress dialog. The inner adapter reaches both
 * through the enclosing instance when it sends a comment.
 */
public class SummaryFragment extends Fragment implements View.OnClickListener {

    private TwinklingRefreshLayout twinklingRefreshLayout;
    private RecyclerView recyclerView;
    private SummaryAdapter adapter;
    private RelativeLayout no_result;
    private LinearLayout imNoData;
    Context context;
    Dialog dialog;
    /**
     * One-based page number for the next request. getData reads it when it builds the query and
     * again in its callbacks, so it must not change while a request is in flight.
     */
    private int page = 1;
    /**
     * Rows shown so far across all loaded pages. Page 1 clears it and later pages append to it.
     */
    private List<AssessmentEntity> dataList = new ArrayList<>();
    TimerTask timerTask;
    Timer timer;
    /**
     * Tick counter for the polling timer in checkGetData. Each tick lasts 300 ms, so 60 ticks are
     * about 18 seconds.
     */
    int count = 0;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_cancel:
                getActivity().finish();
                break;
            case R.id.add_text:
                // Skips opening the add screen when MyUtil.isFastDoubleClick() returns true, so a
                // quick second tap does not start AddSummaryActivity twice.
                if (MyUtil.isFastDoubleClick()) {
                    return;
                }
                Intent intent = new Intent(context, AddSummaryActivity.class);
                context.startActivity(intent);
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.twinking_refresh_with_appbar, container, false);
        context = getActivity();
        // The progress dialog is created once per view. The comment-send flow in SummaryAdapter
        // shows it and dismisses it in its callbacks.
        dialog = MyDialog.newProgressDialog(context);
        twinklingRefreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.normal_twinkling);
        no_result = (RelativeLayout) view.findViewById(R.id.no_result);
        //添加一个当后台请求为空数据时，显示没有消息图标

        imNoData = (LinearLayout) view.findViewById(R.id.imNoData);

        // The add button is made visible and clickable here, so the shared refresh layout only
        // shows it on this screen.
        view.findViewById(R.id.add_text).setVisibility(View.VISIBLE);
        view.findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        view.findViewById(R.id.add_text).setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.normal_twinkling_recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Separates rows with a 4-unit grey divider drawn by DividerGridItemDecoration.
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity(), 4, MyUtil.getColorValue(getActivity(), R.color.grey)));
        // The adapter starts with the current dataList. Later content arrives only through
        // refreshList calls in getData.
        adapter = new SummaryAdapter(getActivity(), dataList);
        recyclerView.setAdapter(adapter);
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-down always restarts from the first page, and getData then replaces the
                // list instead of appending to it.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more asks for the next page. If the request fails, onFailure steps page
                // back so the same page is asked for again.
                page++;
                getData();
            }
        });
        return view;
    }

    private void getData() {

        // Replaces the field with a new ArrayList that holds the same entries. The clear and
        // addAll calls below therefore act on this fresh list, not on the list object handed to
        // the adapter earlier.
        dataList = new ArrayList<>(dataList);
        MyOKHttp myOKHttp = MyOKHttp.getInstance(getActivity());

        Map<String, Object> map = new HashMap<>();
        // The query asks for every project ("projectId" empty) with isNotFinish set to "1". It is
        // paged by page and Config.PAGE_SIZE rows.
        map.put("projectId", "");
        map.put("isNotFinish", "1");
        map.put("page", page);
        map.put("rows", Config.PAGE_SIZE);
        // MyOKHttp.BASE_URL is static and shared. It points at Config.assessmentBaseUrl only while
        // requestJsonString is called, and it is set back to the saved value right after that
        // call.
        String baseUrl = MyOKHttp.BASE_URL;
        MyOKHttp.BASE_URL = Config.assessmentBaseUrl;
        myOKHttp.requestJsonString(Config.GET_SUMMARY_LIST, map, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String result) {
                try {
                    Log.d("MyTag", "result:" + result);
                    // Both spinners are stopped first, so the layout leaves its loading state even
                    // when the reply is empty or fails to parse below.
                    twinklingRefreshLayout.finishRefreshing();
                    twinklingRefreshLayout.finishLoadmore();
                    // A blank reply, or one without a brace, cannot be a JSON object. Such a reply
                    // is ignored and the list is left as it was.
                    if (TextUtils.isEmpty(result) || !result.contains("{")) {
                        return;
                    }
                    JSONObject object = JSON.parseObject(result);
                    if (object.getBoolean("result")) {

                        // Rows are read from resultdata.rows. A null parse result becomes an empty
                        // list, so the size checks below never see null.
                        List<AssessmentEntity> rowsList = JSONArray.parseArray(object.getJSONObject("resultdata").getString("rows"), AssessmentEntity.class);
                        if (rowsList == null) {
                            rowsList = new ArrayList<>();
                        }
                        // For the first page the old rows are dropped. The empty-state views are
                        // swapped against the refresh layout depending on whether any rows came
                        // back.
                        if (page == 1) {
                            dataList.clear();
                            if (rowsList == null || rowsList.size() < 1) {
                                no_result.setVisibility(View.VISIBLE);
                                imNoData.setVisibility(View.VISIBLE);
                                twinklingRefreshLayout.setVisibility(View.GONE);
                            } else {
                                no_result.setVisibility(View.GONE);
                                imNoData.setVisibility(View.GONE);
                                twinklingRefreshLayout.setVisibility(View.VISIBLE);
                                adapter.refreshList(dataList);
                            }
                            dataList.addAll(rowsList);
                            adapter.refreshList(dataList);

                            // Sends message 1 to the handler after 100 ms, which calls
                            // finishRefreshing once more after the list has been rebound.
                            handler.sendEmptyMessageDelayed(1, 100);
                        } else {
                            // A later page is appended to the rows already loaded. subList(0,
                            // size) is a view over the whole list, so the adapter gets every row
                            // up to and including the new ones.
                            dataList.addAll(rowsList);
                            int size = dataList.size();
                            adapter.refreshList(dataList.subList(0, size));
                        }
                        // A short page means the server has no more rows, so load-more is turned
                        // off. With a page size of 10, a reply of 7 rows disables it and a reply
                        // of 10 keeps it on.
                        if (rowsList.size() < Config.PAGE_SIZE) {
                            twinklingRefreshLayout.setEnableLoadmore(false);
                        } else {
                            twinklingRefreshLayout.setEnableLoadmore(true);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                Log.d("MyTag", "onFailure:" + msg);
                // Undoes the increment made by onLoadMore. If loading page 3 fails, page goes back
                // to 2 and the next load-more asks for 3 again. Page 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                // The toast is shown only while the fragment is attached, since getActivity() is
                // null once it is detached.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
                twinklingRefreshLayout.finishRefreshing();
                twinklingRefreshLayout.finishLoadmore();
            }
        });
        MyOKHttp.BASE_URL = baseUrl;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting a refresh triggers onRefresh, which sets page to 1 and calls getData. The list
        // is therefore reloaded from the top on every resume.
        if (isAdded()) twinklingRefreshLayout.startRefresh();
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
                    twinklingRefreshLayout.startRefresh();
                    break;
            }
        }

    };

    /**
     * Polls AppApplication.IS_LOGIN every 300 ms on a Timer thread. Once it is true, a refresh is
     * posted to the UI thread and the timer stops.
     */
    private void checkGetData() {
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                count++;
                // The refresh itself must run on the UI thread, so it is posted through
                // runOnUiThread rather than called from the Timer thread.
                if (AppApplication.IS_LOGIN) {
                    Log.d("MyTag：", "officeActivity IS_LOGIN count:" + count);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            twinklingRefreshLayout.startRefresh();
                        }
                    });
                    // Cancels both the task and its timer, then clears the fields and the counter,
                    // so a later call starts from a clean state.
                    if (timerTask != null) {
                        timerTask.cancel();
                        timer.cancel();
                    }
                    timer = null;
                    timerTask = null;
                    count = 0;
                } else {
                    // After more than 600 ticks (about 180 seconds) without a login, polling stops
                    // and the counter resets.
                    if (count > 60 * 10) {
                        if (timerTask != null) {
                            timerTask.cancel();
                            timer.cancel();
                        }
                        count = 0;
                    } else {
                        // Between 61 and 600 ticks, each multiple of 60 (120, 180, …) triggers a
                        // login check for the current user. An empty name is used when there is no
                        // current user.
                        if (count > 60) {
                            int rem = count % 60;
                            //获得余数
                            if (rem == 0) {
                                if (getActivity() != null) {
                                    MXCurrentUser user = MXAPI.getInstance(getActivity()).currentUser();
                                    ClientTabActivity.checkLogin(getActivity(), user != null ? user.getLoginName() : "" );
                                    // Calls checkGetData again, which puts a new Timer and
                                    // TimerTask into the fields while this task keeps running. The
                                    // count field is shared by both.
                                    checkGetData();
                                }
                            }
                        }
                    }
                }
            }
        };
        // Runs the first tick at once and then one every 300 ms.
        timer.schedule(timerTask, 0, 300);
    }

    /**
     * Binds AssessmentEntity rows to the summary_row layout. It also launches editing and sends
     * comments, relying on the fragment's page, dialog and getData.
     */
    private class SummaryAdapter extends BaseAdapter<AssessmentEntity> {
        private Context context;

        public SummaryAdapter(Context context, List<AssessmentEntity> data) {
            super();
            this.context = context;
            // The initial rows are passed to BaseAdapter.addData. Later updates come through
            // refreshList.
            addData(data);
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            View inflater = LayoutInflater.from(context).inflate(R.layout.summary_row, parent, false);
            return new SummaryHolder(inflater);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int position, final AssessmentEntity object) {
            if (holder instanceof SummaryHolder) {
                try {
                    ((SummaryHolder) holder).titleTv.setText(object.getAddUserName());
                    String recordContent = object.getRecordContent();
                    // Strips markup tags from the record body. For example, "<p>Done</p>" becomes
                    // "Done". The regex runs only when a '<' is present.
                    if (recordContent != null && recordContent.contains("<")) {
                        recordContent = recordContent.replaceAll("<[^><]*>", "");
                    }
                    ((SummaryHolder) holder).contentTv.setText(recordContent);
                    // The cycle label is the record name with the literal "小结" removed, then
                    // passed through two GlobalParameter clean-up steps.
                    String cycleStr = TextUtils.isEmpty(object.getRecordName()) ? "" : object.getRecordName().replaceAll("小结", "");
                    cycleStr = GlobalParameter.replaceToDot(cycleStr);
                    cycleStr = GlobalParameter.replaceDuplicate(cycleStr);
                    // Labels longer than 13 characters lose the current year followed by a dot,
                    // which shortens dates of the current year. Shorter labels are kept unchanged.
                    if (cycleStr.length() > 13) {
                        String year = "" + GlobalParameter.getYear(GlobalParameter.getCurrentTime());
                        year += ".";
                        cycleStr = cycleStr.replace(year, "");
                    }
                    ((SummaryHolder) holder).cycleTv.setText(cycleStr);
                    // The edit button appears only when the record's author id equals
                    // Config.accontAs. The record is passed to AddSummaryActivity as JSON with
                    // canEdit true.
                    if (!TextUtils.isEmpty(object.getAddUserId()) && object.getAddUserId().equals(Config.accontAs)) {
                        ((SummaryHolder) holder).editTv.setVisibility(View.VISIBLE);
                        ((SummaryHolder) holder).editTv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (MyUtil.isFastDoubleClick()) {
                                    return;
                                }
                                Intent intent = new Intent(context, AddSummaryActivity.class);
                                intent.putExtra("data", JSON.toJSONString(object));
                                intent.putExtra("canEdit", true);
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        ((SummaryHolder) holder).editTv.setVisibility(View.GONE);
                    }

                    ((SummaryHolder) holder).subTitleTv.setText(object.getRecordType());
                    // Builds one "name:comment" line per entry in the record's comment list and
                    // joins them with newlines. The first entry gets no leading newline.
                    List<AssessmentEntity> commentsList = object.getRecordCommentList();
                    StringBuffer commentsBuffer = new StringBuffer();
                    for (int i = 0; commentsList != null && i < commentsList.size(); i++) {
                        AssessmentEntity assessmentEntity = commentsList.get(i);
                        if (i > 0) {
                            commentsBuffer.append("\n").append(assessmentEntity.getAddUserName()).append(":").append(assessmentEntity.getCommentContent());
                        } else {
                            commentsBuffer.append(assessmentEntity.getAddUserName()).append(":").append(assessmentEntity.getCommentContent());
                        }
                    }
                    // The comment area is hidden when no comments exist, including when the list
                    // is null or empty. This also clears any state left from a recycled row.
                    if (TextUtils.isEmpty(commentsBuffer.toString())) {
                        ((SummaryHolder) holder).submitResultTv.setVisibility(View.GONE);
                    } else {
                        ((SummaryHolder) holder).submitResultTv.setVisibility(View.VISIBLE);
                        ((SummaryHolder) holder).submitResultTv.setText(commentsBuffer.toString());
                    }
                    // The modify-user name field is passed as the image URI for the round avatar
                    // view.
                    ImageLoader.getInstance().displayImage(object.getModifyUserName(), ((SummaryHolder) holder).imageView, AppConstants.USER_GESTURE_AVATAR_OPTIONS, AppConstants.animateFirstListener);
                    ((SummaryHolder) holder).submitTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (MyUtil.isFastDoubleClick()) {
                                return;
                            }
                            // returnLDialog returns an array of views. The code uses index 0 as
                            // the send button, index 1 as the dialog and index 3 as the text
                            // field.
                            final Object[] dialogViews = MyDialog.returnLDialog(context, "点评", null, "请输入点评内容", "", "发送", true);
                            ((View) dialogViews[0]).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // An empty comment only shows a toast. The dialog stays open
                                    // so the user can type.
                                    if (TextUtils.isEmpty(((EditText) dialogViews[3]).getText())) {
                                        GlobalParameter.showToast(context, "请输入点评内容");
                                        return;
                                    } else {
                                        MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
                                        // The same static base-URL swap as in getData: the URL is
                                        // saved, pointed at the assessment service for this call,
                                        // and restored right after.
                                        String baseUrl = MyOKHttp.BASE_URL;
                                        MyOKHttp.BASE_URL = Config.assessmentBaseUrl;

                                        Map<String, Object> map = new HashMap<>();
                                        map.put("recordId", object.getRecordId());
                                        map.put("comment", ((EditText) dialogViews[3]).getText().toString());
                                        Log.d("Mytag", "requestJsonString:map:" + JSON.toJSONString(map));
                                        myOKHttp.requestJsonString(Config.SAVE_COMMENT, map, new OKHttpCallBack<String>() {
                                            @Override
                                            public void onSucess(String result) {
                                                // The fragment's progress dialog is closed before
                                                // the reply is examined, so it goes away whether or
                                                // not the save succeeded.
                                                if (context != null && dialog != null && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                Log.d("Mytag", "result:" + result);
                                                if (!TextUtils.isEmpty(result)) {
                                                    try {
                                                        JSONObject jsonObject = JSON.parseObject(result);
                                                        if (jsonObject != null) {
                                                            // On success the comment dialog closes and the list
                                                            // is fetched again from the first page, so the new
                                                            // comment shows up.
                                                            if (jsonObject.getBoolean("result")) {
                                                                GlobalParameter.showToast(context, "提交成功");
                                                                ((Dialog) dialogViews[1]).dismiss();
                                                                page = 1;
                                                                SummaryFragment.this.getData();
                                                            } else {
                                                                // On a false result the server's message text is
                                                                // shown and the comment dialog stays open.
                                                                GlobalParameter.showToast(context, jsonObject.getString("message"));
                                                            }
                                                        }
                                                    } catch (Exception ex) {
                                                        ex.printStackTrace();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(String msg) {
                                                Log.d("Mytag", "onFailure:" + msg);
                                                if (context != null && dialog != null && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                                if (!TextUtils.isEmpty(msg)) {
                                                    // A message that contains "Internal Server Error"
                                                    // gets a toast asking the user not to type emoji or
                                                    // other special symbols. Any other failure text gets
                                                    // the generic server error string.
                                                    if (msg.contains("Internal Server Error")) {
                                                        GlobalParameter.showToast(context, "请勿输入表情等特殊符号！");
                                                    } else {
                                                        GlobalParameter.showToast(context, context.getString(R.string.server_error));
                                                    }
                                                }
                                            }
                                        });
                                        MyOKHttp.BASE_URL = baseUrl;
                                        // The progress dialog is shown after the request is
                                        // issued. Both callbacks dismiss it.
                                        dialog.show();
                                    }
                                }
                            });

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Looks up each view of summary_row once per holder, so bindHolder can reuse the views
         * when rows are recycled.
         */
        public class SummaryHolder extends BaseAdapter<AssessmentEntity>.MyHolder {
            private RoundImageView imageView;
            private TextView contentTv, subTitleTv, cycleTv, editTv, submitTv, titleTv, submitResultTv;

            public SummaryHolder(View itemView) {
                super(itemView);
                imageView = (RoundImageView) itemView.findViewById(R.id.head_pic);
                titleTv = (TextView) itemView.findViewById(R.id.tv_name);
                contentTv = (TextView) itemView.findViewById(R.id.content_tv);
                subTitleTv = (TextView) itemView.findViewById(R.id.subtitle_tv);
                cycleTv = (TextView) itemView.findViewById(R.id.cycle_tv);
                editTv = (TextView) itemView.findViewById(R.id.edit_tv);
                submitTv = (TextView) itemView.findViewById(R.id.comment_tv);
                submitResultTv = (TextView) itemView.findViewById(R.id.comment_result_tv);
            }
        }
    }
}
