/*
 * Shows an assessment panel with two lists from the assessment server: a paged list of projects,
 * and a list of assessed people (name and department) for one period picked in a spinner. A
 * pull-to-refresh, started on every resume, resets to page 1 and reloads both lists, while
 * load-more fetches only the next project page. The first successful people response sets
 * periodType from its first row and triggers a single fetch of the period list. That fetch fills
 * the spinner, picks the first period and filters the stored people by it; each later spinner
 * choice refetches people for that period name. Each request briefly points the shared MyOKHttp
 * singleton at Config.assessmentBaseUrl and then restores its previous base URL.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.garvanix.office.R;
import com.garvanix.office.activity.AssessmentPeopleActivity;
import com.garvanix.office.activity.RegularAssessmentLoginActivity;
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

import quadaVan.GlobalParameter;
import quadaVan.MyDialog;

/**
 * 考核面板
 */

public class AssessmentFragment extends Fragment implements View.OnClickListener {

    /**
     * recyclerView shows project rows through adapter; recyclerView2 shows people rows through
     * announceAdapter.
     */
    private RecyclerView recyclerView, recyclerView2;
    private LinearLayout imNoData;
    private RelativeLayout no_result;
    private TwinklingRefreshLayout twinklingRefreshLayout;
    /**
     * One-based page of the project list: onRefresh resets it to 1 and onLoadMore increments it
     * before calling getDataList. getPeriodData also sends it.
     */
    private int page = 1;
    /**
     * Accumulated project rows. getDataList swaps in a fresh list when page is 1 and appends to it
     * on later pages.
     */
    private List<AssessmentEntity> dataList = new ArrayList<>();
    private AssessmentAdapter adapter;
    private AnnounceAdapter announceAdapter;
    /**
     * Progress dialog shared by getPeriodData and getAnnounceDataList; every dismiss is guarded by
     * isShowing, so overlapping callbacks skip a second dismiss.
     */
    Dialog dialog;
    /**
     * Filled only by getHeaderData from the resultdata object of its response.
     */
    AssessmentEntity dataEntity;
    TextView rightBtnTv,projectTv,goodNumbsTv,periodTv;
    Spinner mySpinner;
    private Context context;
    /**
     * Subset of goodPersonListAll whose period_value equals the first period name; built in
     * getPeriodData.
     */
    private List<AssessmentEntity> goodPersonList = null;
    /**
     * Last non-empty people response from getAnnounceDataList, kept so getPeriodData can filter it
     * once the period names are known.
     */
    private List<AssessmentEntity> goodPersonListAll = null;
    /**
     * Stays null until the first period response. That null is what makes getAnnounceDataList call
     * getPeriodData, so this fragment instance fetches the period list once.
     */
    private List<String> periodList = null;
    /**
     * periodType is sent with the period request and is reset from the first people row.
     * periodName is sent with the people request; it starts empty and is later set from the first
     * period or from the spinner.
     */
    String periodType = "2",periodName = "";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.assessment_fm_ly, container, false);
        twinklingRefreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.normal_twinkling);
        rootView.findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        // context is kept so the async callbacks can dismiss the dialog and build the spinner
        // adapter.
        context = getActivity();
        dialog = MyDialog.newProgressDialog(context);
        no_result = (RelativeLayout) rootView.findViewById(R.id.no_result);
        imNoData = (LinearLayout) rootView.findViewById(R.id.imNoData);
        rightBtnTv = (TextView) rootView.findViewById(R.id.add_text);
        rightBtnTv.setText("取消授权");
        rightBtnTv.setOnClickListener(this);
        projectTv = (TextView)rootView.findViewById(R.id.memo_text);
        goodNumbsTv = (TextView)rootView.findViewById(R.id.people_num_text);
        periodTv = (TextView)rootView.findViewById(R.id.sp_name_tv);
        mySpinner = (Spinner) rootView.findViewById(R.id.select_time_spinner);
        periodTv.setOnClickListener(this);
        // The project memo and people-count labels are hidden in this panel.
        projectTv.setVisibility(View.GONE);
        goodNumbsTv.setVisibility(View.GONE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.normal_twinkling_recycler);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerGridItemDecoration(getActivity(), 0, MyUtil.getColorValue(getActivity(), R.color.grey)));
        recyclerView2 = (RecyclerView) rootView.findViewById(R.id.normal_twinkling_recycler2);
        recyclerView2.setItemAnimator(new DefaultItemAnimator());
        recyclerView2.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView2.addItemDecoration(new DividerGridItemDecoration(getActivity(), 1, MyUtil.getColorValue(getActivity(), R.color.grey)));
        // Both adapters start from the same dataList; the people adapter gets its real rows later
        // through refreshList.
        adapter = new AssessmentAdapter(getActivity(), dataList);
        announceAdapter = new AnnounceAdapter(getActivity(), dataList);
        recyclerView.setAdapter(adapter);
        recyclerView2.setAdapter(announceAdapter);
        // Pull-to-refresh reloads both lists from the first page, while load-more only extends the
        // project list.
        twinklingRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                getDataList();
                getAnnounceDataList();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The page is incremented before the request, so getDataList sends the next page
                // number.
                page++;
                getDataList();
            }

        });
        return rootView;
    }

    /**
     * Requests the review rank numbers and stores the parsed resultdata in dataEntity. Apart from
     * ending the refresh animation, it updates no view.
     */
    private void getHeaderData() {
        MyOKHttp myOkHttp = MyOKHttp.getInstance(getActivity());
        Map<String, Object> param = new HashMap<>();
        param.put("page", page);
        param.put("rows", Config.PAGE_SIZE);
        // The base URL is swapped only around the requestJsonString call. The request goes to the
        // assessment server only if requestJsonString reads BASE_URL before it returns.
        String orgBaseUrl = myOkHttp.BASE_URL;
        myOkHttp.BASE_URL = Config.assessmentBaseUrl;
        myOkHttp.requestJsonString(Config.GET_REVIEW_RANK_NUMS, param, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String result) {
                try {
                    // Refreshing is ended before parsing, so the animation stops even if parsing
                    // throws into the catch.
                    twinklingRefreshLayout.finishRefreshing();
                    // A body that is empty or has no opening brace is ignored without any message.
                    if (!TextUtils.isEmpty(result) && result.contains("{")) {
                        JSONObject jsonObject = JSON.parseObject(result);
                        if (jsonObject.getBoolean("result")) {
                            dataEntity = JSON.parseObject(jsonObject.getString("resultdata"), AssessmentEntity.class);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                }
                twinklingRefreshLayout.finishRefreshing();
            }
        });
        // Restores the singleton's base URL so other callers keep their own server.
        myOkHttp.BASE_URL = orgBaseUrl;
    }

    /**
     * Loads one project page and merges it into dataList. Page 1 replaces the list; later pages
     * append. Load-more is then enabled or disabled by the page's size.
     */
    private void getDataList() {
        // A fresh list for page 1 means the adapter only sees the new rows through the refreshList
        // calls in the callback.
        if (page == 1) dataList = new ArrayList<>();
        MyOKHttp myOkHttp = MyOKHttp.getInstance(getActivity());
        Map<String, Object> param = new HashMap<>();
        param.put("page", page);
        param.put("rows", Config.PAGE_SIZE);
        String orgBaseUrl = myOkHttp.BASE_URL;
        myOkHttp.BASE_URL = Config.assessmentBaseUrl;
        myOkHttp.requestJsonString(Config.GET_PROJECT_LIST, param, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String result) {
                try {
                    Log.d("MyTag", "onSucess:"+result);
                    twinklingRefreshLayout.finishRefreshing();
                    twinklingRefreshLayout.finishLoadmore();
                    if (!TextUtils.isEmpty(result) && result.contains("{")) {
                        JSONObject jsonObject = JSON.parseObject(result);
                        if (jsonObject.getBoolean("result")) {
                            // Project rows come from resultdata.rows, a paged object, whereas the
                            // period request returns its array directly in resultdata.
                            List<AssessmentEntity> currentList = JSONArray.parseArray(jsonObject.getJSONObject("resultdata").getString("rows"), AssessmentEntity.class);
                            // On the first page, old rows are cleared before the new ones are
                            // added, so a refresh never mixes in stale pages.
                            if (page == 1) {
                                dataList.clear();
                                if (currentList == null || currentList.size() < 1) {
                                } else {
                                    adapter.refreshList(dataList);
                                }
                                dataList.addAll(currentList);
                                adapter.refreshList(dataList);
                                // A delayed message 1 ends refreshing again about 100 ms later,
                                // through the handler below.
                                handler.sendEmptyMessageDelayed(1, 100);
                            } else {
                                dataList.addAll(currentList);
                                int count = dataList.size();
                                // subList(0, count) covers the whole list, so the adapter gets
                                // every accumulated row.
                                adapter.refreshList(dataList.subList(0, count));
                            }
                            // A short page means the server has no more rows. For example, if
                            // Config.PAGE_SIZE were 10, a page of 7 rows turns load-more off and a
                            // page of 10 leaves it on.
                            if (currentList.size() < Config.PAGE_SIZE) {
                                twinklingRefreshLayout.setEnableLoadmore(false);
                            } else {
                                twinklingRefreshLayout.setEnableLoadmore(true);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                }
                twinklingRefreshLayout.finishRefreshing();
                twinklingRefreshLayout.finishLoadmore();
            }
        });
        myOkHttp.BASE_URL = orgBaseUrl;
    }
    /**
     * Fetches the period names for periodType, fills the spinner with them, selects the first, and
     * filters goodPersonListAll down to that period for the people list.
     */
    private void getPeriodData() {
        // The dialog is shown again here because the people callback dismissed it before calling
        // this method.
        dialog.show();
        MyOKHttp myOkHttp = MyOKHttp.getInstance(getActivity());
        Map<String, Object> param = new HashMap<>();
        param.put("page", page);
        param.put("rows", Config.PAGE_SIZE);
        param.put("periodType", periodType);
        String orgBaseUrl = myOkHttp.BASE_URL;
        myOkHttp.BASE_URL = Config.assessmentBaseUrl;
        myOkHttp.requestJsonString(Config.GET_PERIOD_LIST, param, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String result) {
                try {
                    if (context != null && dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }                    twinklingRefreshLayout.finishRefreshing();
                    if (!TextUtils.isEmpty(result) && result.contains("{")) {
                        JSONObject jsonObject = JSON.parseObject(result);
                        if (jsonObject.getBoolean("result")) {
                            // Here resultdata itself is the array of period entries; only their
                            // period names are kept.
                            List<AssessmentEntity> currentList = JSON.parseArray(jsonObject.getString("resultdata"), AssessmentEntity.class);
                            // periodList is reused when it exists; the new adapter below reads the
                            // same list.
                            if(periodList == null){
                                periodList = new ArrayList<>();
                            }else {
                                periodList.clear();
                            }
                            for (int i = 0; currentList != null && i < currentList.size(); i++) {
                                periodList.add(currentList.get(i).getPeriodName());
                            }
                            // The dropdown row is inflated fresh on each call, and its check image
                            // compares the row position with the spinner's current selection.
                            ArrayAdapter spinnerAdapter = new ArrayAdapter<String>(context, R.layout.s_view_spinner_first_tv_layout, periodList) {
                                @Override
                                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                    View view = View.inflate(getContext(), R.layout.s_view_spinner_item_layout, null);
                                    TextView textView = (TextView) view.findViewById(R.id.spinner_item_label);
                                    ImageView imageView = (ImageView) view.findViewById(R.id.spinner_item_checked_image);
                                    textView.setText(periodList.get(position));
                                    if (mySpinner.getSelectedItemPosition() == position) {
                                        imageView.setImageResource(R.drawable.check_selected);
                                    } else {
                                        imageView.setImageResource(R.drawable.check_unselect);
                                    }
                                    return view;
                                }
                            };
                            // The dropdown is offset 42 pixels below the spinner.
                            mySpinner.setDropDownVerticalOffset(42);
                            mySpinner.setAdapter(spinnerAdapter);
                            // The first period is selected before the listener is attached. Only
                            // selections after this point reach mySelectChangeListener.
                            mySpinner.setSelection(0, true);
                            mySpinner.setOnItemSelectedListener(mySelectChangeListener);
                            // Worked case: periods [P1, P2] and stored people with period_value
                            // P1, P1, P2 leave two people (both P1) in goodPersonList.
                            if(periodList.size()>0){
                                periodName = periodList.get(0);
                                periodTv.setText(periodName);
                                goodPersonList = new ArrayList<>();
                                for (int i = 0; goodPersonListAll != null && i < goodPersonListAll.size(); i++) {
                                    AssessmentEntity assessmentEntity = goodPersonListAll.get(i);
                                    if(periodName.equals(assessmentEntity.getPeriod_value())){
                                        goodPersonList.add(assessmentEntity);
                                    }
                                }
                                // The list is only made visible when something matched; with no
                                // match, the adapter still gets the empty list and visibility
                                // stays as it was.
                                if(goodPersonList.size()>0){
                                    recyclerView2.setVisibility(View.VISIBLE);
                                    getView().findViewById(R.id.no_data_tv).setVisibility(View.GONE);
                                }
                                announceAdapter.refreshList(goodPersonList);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                }
                if (context != null && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                twinklingRefreshLayout.finishRefreshing();
            }
        });
        myOkHttp.BASE_URL = orgBaseUrl;
    }

    /**
     * Loads up to 200 people for periodName from page 1 only; this list is not paged.
     */
    private void getAnnounceDataList() {
        dialog.show();
        MyOKHttp myOkHttp = MyOKHttp.getInstance(getActivity());
        Map<String, Object> param = new HashMap<>();
        // Page and row count are fixed, independent of the project list's page field.
        param.put("page", 1);
        param.put("rows", 200);
        // On the first refresh periodName is still empty, and that empty value is sent as is.
        param.put("periodName", periodName);
        String orgBaseUrl = myOkHttp.BASE_URL;
        myOkHttp.BASE_URL = Config.assessmentBaseUrl;
        myOkHttp.requestJsonString(Config.GOOD_PERSON_LIST, param, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String result) {
                try {
                    Log.d("Mytag", "onSucess:"+result);
                    // The dialog is dismissed here. When the period list still has to be fetched,
                    // getPeriodData shows it again and dismisses it in its own callbacks once the
                    // period list arrives.
                    if (context != null && dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    twinklingRefreshLayout.finishRefreshing();
                    if (!TextUtils.isEmpty(result) && result.contains("{")) {
                        JSONObject jsonObject = JSON.parseObject(result);
                        if (jsonObject.getBoolean("result")) {
                            List<AssessmentEntity> currentList = JSONArray.parseArray(jsonObject.getJSONObject("resultdata").getString("rows"), AssessmentEntity.class);
                            // No rows: the empty-state text is shown, and the list is hidden with
                            // INVISIBLE, which keeps its space in the layout.
                            if (currentList == null || currentList.size() < 1) {
                                getView().findViewById(R.id.no_data_tv).setVisibility(View.VISIBLE);
                                recyclerView2.setVisibility(View.INVISIBLE);
                                if (context != null && dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }else {
                                // Kept whole so getPeriodData can filter it by the first period
                                // name.
                                goodPersonListAll = currentList;
                                // Only the first row decides periodType for the whole response.
                                String test = ((AssessmentEntity)goodPersonListAll.get(0)).getPeriod_value();
                                // quarterly periods use type "2", others type "1"
                                if(!TextUtils.isEmpty(test) && test.contains("季度")){
                                    periodType = "2";
                                }else {
                                    periodType = "1";
                                }
                                // First success: periodList is null, so the period list is fetched
                                // and that callback fills the people list. After that, the
                                // response is shown unfiltered, since it was already requested for
                                // one periodName.
                                if(periodList == null){
                                    getPeriodData();
                                }else {
                                    recyclerView2.setVisibility(View.VISIBLE);
                                    no_result.setVisibility(View.GONE);
                                    getView().findViewById(R.id.no_data_tv).setVisibility(View.GONE);
                                    announceAdapter.refreshList(currentList);
                                }
                            }
                            // Also scheduled on the empty-rows path, so refreshing is ended again
                            // about 100 ms later in every successful-result case.
                            handler.sendEmptyMessageDelayed(1, 100);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.d("Mytag", "onFailure:"+errorMsg);
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                }
                if (context != null && dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
               twinklingRefreshLayout.finishRefreshing();
            }
        });
        myOkHttp.BASE_URL = orgBaseUrl;
    }

    /**
     * Each spinner selection made after getPeriodData attaches this listener stores the chosen
     * name, shows it in periodTv and reloads the people list for it.
     */
    AdapterView.OnItemSelectedListener mySelectChangeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Log.d("TAG", "onItemSelected position:" + position);
            // position indexes periodList because the spinner adapter is built on that same list.
            if(periodList != null && periodList.size()>0){
                periodName = periodList.get(position);
                periodTv.setText(periodName);
                getAnnounceDataList();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * The fragment reloads each time it resumes, for example on return from
     * AssessmentPeopleActivity, by starting a pull-to-refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isAdded()) {
            twinklingRefreshLayout.startRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        // The toolbar cancel closes the host activity. The period label opens the spinner's
        // dropdown. The add_text button asks to cancel the authorization.
        switch (v.getId()) {
            case R.id.toolbar_cancel:
                getActivity().finish();
                break;
            case R.id.sp_name_tv:
            case R.id.select_time_spinner:
                mySpinner.performClick();
                break;
            case R.id.add_text:
                // The returned array holds the confirm view at index 0 and the dialog at index 1,
                // as the casts below use them.
                final Object[] obj = MyDialog.returnLDialog(getActivity(), "取消授权",
                        "是否确认取消授权", null, "", "确定", true);
                ((View) obj[0]).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        ((Dialog) obj[1]).dismiss();
                        // Confirming clears the locally saved UserName, opens the login activity
                        // and closes this one.
                        GlobalParameter.saveLocalData(getActivity(), "UserName", "");
                        Intent intent = new Intent(getActivity(), RegularAssessmentLoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
                break;
        }
    }
    /**
     * Binds project rows: the project name, a start–end time line, and a tap that opens
     * AssessmentPeopleActivity for that project.
     */
    private class AssessmentAdapter extends BaseAdapter<AssessmentEntity> {

        private Context context;

        public AssessmentAdapter(Context context, List<AssessmentEntity> dataList) {
            this.context = context;
            addData(dataList);
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int ViewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.assessment_project_row, parent, false);
            return new AssessmentHolder(view);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int position, final AssessmentEntity data) {
            if (holder instanceof AssessmentHolder) {
                try {
                    ((AssessmentHolder) holder).titleTv.setText(data.getProjectName());
                    // A missing date becomes "--"; otherwise the short date and the hour-minute
                    // text are joined by a space.
                    String startTime = TextUtils.isEmpty(data.getBeginDate()) ? "--" : (GlobalParameter.changeDateToShort(data.getBeginDate()) + " " + GlobalParameter.onlyHourMin(data.getBeginDate()));
                    String endTime = TextUtils.isEmpty(data.getEndDate()) ? "--" : (GlobalParameter.changeDateToShort(data.getEndDate()) + " " + GlobalParameter.onlyHourMin(data.getEndDate()));
                    if(startTime.equals("--") && endTime.equals("--")){
                        ((AssessmentHolder) holder).timeTv.setVisibility(View.GONE);
                    } else {
                        ((AssessmentHolder) holder).timeTv.setVisibility(View.VISIBLE);
                    }
                    // Dashes become dots, so a missing "--" shows as "..". When the start text
                    // ends with the end text, only one is shown; otherwise they are joined, for
                    // example "a.b x" and "a.b y" give "a.b x - a.b y".
                    String calendarTxt = startTime.replaceAll("-", ".");
                    String endcalendarTxt = endTime.replaceAll("-", ".");
                    if (!calendarTxt.endsWith(endcalendarTxt)) {
                        calendarTxt += " - " + endcalendarTxt;
                    }
                    ((AssessmentHolder) holder).timeTv.setText(calendarTxt);
                    ((AssessmentHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Rapid repeated taps are ignored, so only one people screen is
                            // opened.
                            if (MyUtil.isFastDoubleClick()) {
                                return;
                            }
                            Intent intent1 = new Intent(context, AssessmentPeopleActivity.class);
                            // The people screen receives the project id and name under the keys
                            // AssessmentPeopleActivity defines.
                            intent1.putExtra(AssessmentPeopleActivity.ProjectId, data.getProjectId());
                            intent1.putExtra(AssessmentPeopleActivity.ProjectName, data.getProjectName());
                            startActivity(intent1);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        public class AssessmentHolder extends MyHolder {
            private TextView titleTv,timeTv;

            public AssessmentHolder(View itemView) {
                super(itemView);
                titleTv = (TextView) itemView.findViewById(R.id.tv_name);
                timeTv = (TextView) itemView.findViewById(R.id.time_tv);
            }
        }
    }

    /**
     * Binds people rows with the assessed person's name and department, showing "--" when a value
     * is null; an empty string is shown as is.
     */
    private class AnnounceAdapter extends BaseAdapter<AssessmentEntity> {

        private Context context;

        public AnnounceAdapter(Context context, List<AssessmentEntity> dataList) {
            this.context = context;
            addData(dataList);
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int ViewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.assessment_announce_row, parent, false);
            return new AnnounceHolder(view);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int position, final AssessmentEntity data) {
            // Rows from other holder types are left unbound, and binding errors are only printed.
            if (holder instanceof AnnounceHolder) {
                try {
                    ((AnnounceHolder) holder).titleTv.setText(data.getBe_assessed_person_name()==null?"--":data.getBe_assessed_person_name());
                    ((AnnounceHolder) holder).departmentTv.setText(data.getDepartment_name()!=null?data.getDepartment_name():"--");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        public class AnnounceHolder extends MyHolder {
            private TextView titleTv,departmentTv;

            public AnnounceHolder(View itemView) {
                super(itemView);
                titleTv = (TextView) itemView.findViewById(R.id.tv_name);
                departmentTv = (TextView) itemView.findViewById(R.id.tv_department);
            }
        }
    }

    /**
     * Handler bound to the looper of the thread that creates the fragment. Message 1 ends
     * refreshing and message 0x508 starts a new refresh.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The null check covers a message that arrives before onCreateView has set the
                    // layout.
                    if (twinklingRefreshLayout != null) {
                        twinklingRefreshLayout.finishRefreshing();
                    }
                    break;
                case 0x508:
                    twinklingRefreshLayout.startRefresh();
                    break;
                default:
                    break;
            }
        }
    };

}
