/*
 * Shows the appointment screen with two tabs and, once the user is logged in, pops up a dialog for
 * one pending appointment notice. `initUI` builds the tabs, their fragments and the toolbar.
 * `getData` starts a 300 ms `Timer` poll on `AppApplication.IS_LOGIN`; the first tick that finds
 * the flag set hops to the UI thread and calls `checkAndShowAlert`. That method looks up the
 * notice named by `AppApplication.leaderappointId` and builds the dialog from the `yingda_new`
 * layout, shaped by the role in `AppApplication.CLICK` and the appointment state. A reply or call
 * is posted to `Config.ADD_YUYUE`; on success the pending-report fragment held in a static field
 * is reloaded.
 */
package com.garvanix.office.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.welbefen.client.AppApplication;
import com.welbefen.client.ClientTabActivity;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.garvanix.office.R;
import com.garvanix.office.adapter.TabViewPagerAdapter;
import com.garvanix.office.common.Config;
import com.garvanix.office.fragment.WanJieFragment;
import com.garvanix.office.fragment.YuYueHuiBaoFragment;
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

import org.json.JSONObject;

/**
 * The activity is its own click listener for the two toolbar views; the dialog buttons use their
 * own anonymous listeners.
 */
public class YuYueActivity  extends BaseActivity implements View.OnClickListener {
    /**
     * Poll state shared by `checkGetData`, its timer thread and `onDestroy`. `timer` and
     * `timerTask` are replaced each time polling restarts and nulled after a successful login
     * check.
     */
    Timer timer;
    TimerTask timerTask;
    /**
     * Counts timer ticks since polling began. It is reset to 0 on success or on giving up, but not
     * when polling restarts after a re-login attempt, so the 600-tick limit spans all restarts.
     */
    int count = 0;
    /**
     * Set to `this` in `initUI`; the timer thread and dialog code read it, and the re-login branch
     * runs only when it is non-null.
     */
    private Context context;
    private TabLayout tabLayout;
    /**
     * Static so the static `checkAndShowAlert` and its callbacks can reach the pending-report
     * fragment to reload it after a successful reply. Every `initUI` run overwrites it with a new
     * fragment, so it points at the most recently built one.
     */
    static YuYueHuiBaoFragment yuYueHuiBaoFragment;


    /**
     * Returns the fragment stored by the last `initUI` run, or null if none has run yet.
     */
    public static YuYueHuiBaoFragment getYuYueHuiBaoFragment() {
        return yuYueHuiBaoFragment;
    }

    /**
     * Replaces the shared fragment reference that successful dialog submits reload through
     * `getData`.
     */
    public static void setYuYueHuiBaoFragment(YuYueHuiBaoFragment yuYueHuiBaoFragment) {
        YuYueActivity.yuYueHuiBaoFragment = yuYueHuiBaoFragment;
    }

    /**
     * Builds the two tabs, the pager and the toolbar. It assigns `context` and the static fragment
     * first, because the polling and dialog code later read both.
     */
    @Override
    protected void initUI() {
        context=this;
        tabLayout = (TabLayout) findViewById(R.id.common_tabLayout);
        // Selected tab text and indicator use the header colour; unselected text is the opaque
        // grey 0xff888888.
        tabLayout.setSelectedTabIndicatorColor(MyUtil.getColor(context,R.color.header_bg_color));
        tabLayout.setTabTextColors(0xff888888, MyUtil.getColor(context,R.color.header_bg_color));
        // Titles index 0 and 1 must match the fragment order below: pending reports first,
        // finished ones second.
        final List<String> titles = new ArrayList<>();
        titles.add("待汇报");
        titles.add("已完结");
        for (int i = 0; i < titles.size(); i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
        }

        List<Fragment> fragments = new ArrayList<>();
        // Kept in the static field so dialog callbacks can refresh this tab after a reply is
        // accepted.
        yuYueHuiBaoFragment=new YuYueHuiBaoFragment();
        fragments.add(yuYueHuiBaoFragment);
        fragments.add(new WanJieFragment());
        ViewPager viewPager = (ViewPager) findViewById(R.id.common_viewPager);

        // The adapter gets the same titles list so pager pages and tab labels line up by index.
        TabViewPagerAdapter tabViewPagerAdapter=new TabViewPagerAdapter(getSupportFragmentManager(),fragments,titles);
        viewPager.setAdapter(tabViewPagerAdapter);
        // Links the tab strip and pager so that swiping and tapping stay in step.
        tabLayout.setupWithViewPager(viewPager);

        TextView tvTitle = (TextView) findViewById(R.id.toolbar_title);
        tvTitle.setText("汇报预约");
        // Both toolbar views route to `onClick`, which tells them apart by view id.
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        TextView tvRight=(TextView)findViewById(R.id.toolbar_right);
        tvRight.setOnClickListener(this);

        // Only the department role (`CLICK == 1`) hides the right toolbar button that opens
        // `AddYuYueActivity`; any other value shows it.
        if (AppApplication.CLICK== 1) {
            //处室查看
            tvRight.setVisibility(View.GONE);
        } else {
            //领导查看
            tvRight.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Instead of loading data directly, it waits for login, because the notice lookup needs a
     * logged-in session.
     */
    @Override
    protected void getData() {
        this.checkGetData();
    }

        /**
         * Polls the login flag every 300 ms on a `Timer` thread. After a success it shows the
         * alert once and stops. At each multiple of 60 ticks past 60 it retries login and restarts
         * itself. After 600 ticks it gives up. Worked timing: count reaches 120 about 36 s in (119
         * × 300 ms), triggering the first re-login, then re-login runs again at 180, 240 … 600,
         * and at count 601 (roughly three minutes in) it toasts and stops.
         */
        private void checkGetData() {
            // Each call creates a fresh `Timer` and task and overwrites both fields, so only the
            // newest pair is reachable from `onDestroy`.
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the `Timer`'s background thread, not the UI thread.
                    count++;
                    if (AppApplication.IS_LOGIN) {
                        Log.d("MyTag：", "YuYueActivity IS_LOGIN count:" + count);
                        // The dialog and its views must be created on the main thread, so the
                        // alert check is posted there rather than run from the timer thread.
                        YuYueActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkAndShowAlert(context,yuYueHuiBaoFragment);
                            }
                        });

                        // Stops polling after the first successful login check, so the notice is
                        // fetched once per polling run. Nulling the fields lets `onDestroy` see
                        // there is nothing left to cancel.
                        if (timerTask != null) {
                            timerTask.cancel();
                            timer.cancel();
                        }
                        timer = null;
                        timerTask = null;
                        count = 0;
                    } else {
                        // Give-up limit: count 601 is the first value past 600. Count 600 itself
                        // still takes the re-login branch, because 600 % 60 is 0.
                        if (count > 600) {
                            if (timerTask != null) {
                                timerTask.cancel();
                                timer.cancel();
                            }
                            count = 0;
                            toast("网路连接失败...");
                        } else if (count > 60 && count % 60 == 0) {
                            if (context != null) {
                                MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
                                // Falls back to an empty login name when the SDK has no current
                                // user, so `checkLogin` is never given null.
                                String loginName = "";
                                if (currentUser != null) {
                                    loginName = currentUser.getLoginName();
                                }
                                ClientTabActivity.checkLogin(context, loginName);
                                // Stops this timer before `checkGetData` starts a new one, so only
                                // one poll loop keeps running. `count` is kept, so the new loop
                                // continues toward the 600-tick limit.
                                if (timerTask != null) {
                                    timerTask.cancel();
                                    timer.cancel();
                                }
                                checkGetData();
                            }
                        }
                    }
                }
            };
            // Delay 0 means the first check happens immediately; later ticks follow every 300 ms.
            timer.schedule(timerTask, 0, 300);
        }


    /**
     * Fetches the appointment named by `AppApplication.leaderappointId` and shows a dialog for it.
     * It does nothing when that id is null or empty. The fragment argument is reloaded after a
     * successful submit. The dialog's content and buttons depend on the role in
     * `AppApplication.CLICK` (0 leader, 1 department) and on the appointment's state.
     */
    public static void checkAndShowAlert(final Context context,final YuYueHuiBaoFragment yuYueHuiBaoFragment) {
        try {
            if (!TextUtils.isEmpty(AppApplication.leaderappointId)) {
                MyOKHttp okHttp = MyOKHttp.getInstance(context);
                Map<String, String> param = new HashMap<>();
                param.put("id", AppApplication.leaderappointId);

                // The request sends only the appointment id; success yields a JSON body parsed
                // into `YuYue` below.
                okHttp.requestString(Config.YUYUE_NOTICE, param, new OKHttpCallBack<String>() {
                    @Override
                    public void onSucess(String data) {
                        if (!TextUtils.isEmpty(data)) {
                            final YuYue yuYue = JSON.parseObject(data, YuYue.class);
                            // The pending id is cleared only after a successful parse, so a null
                            // result leaves it set for a later attempt.
                            if (yuYue != null) {
                                AppApplication.leaderappointId = "";
                                final View yingda = LayoutInflater.from(context).inflate(R.layout.yingda_new, null);
                                RadioGroup yingDaRadioGroup = (RadioGroup) yingda.findViewById(R.id.yingDa_radioGroup);
                                final EditText iDoEdit = (EditText) yingda.findViewById(R.id.yingDa_iDoEdit);
                                final EditText iDontEdit = (EditText) yingda.findViewById(R.id.yingDa_iDontEdit);
                                final RadioButton iDoRB = (RadioButton) yingda.findViewById(R.id.yingDa_iDo);
                                final RadioButton iDontRB = (RadioButton) yingda.findViewById(R.id.yingDa_iDont);
                                TextView reply_imHuJiaoTitle = (TextView) yingda.findViewById(R.id.reply_imHuJiaoTitle);
                                final EditText yuYue_imHuJiao = (EditText) yingda.findViewById(R.id.yuYue_imHuJiao);
                                TextView yuYue_imHuJiaoTextView = (TextView) yingda.findViewById(R.id.yuYue_imHuJiaoTextView);
                                TextView reply_imHuiFuTitle = (TextView) yingda.findViewById(R.id.reply_imHuiFuTitle);
                                TextView yuYue_imTuiReply = (TextView) yingda.findViewById(R.id.yuYue_imTuiReply);
                                TextView huJiao_title = (TextView) yingda.findViewById(R.id.huJiao_title);
                                TextView yuYue_huJiaoTime = (TextView) yingda.findViewById(R.id.yuYue_huJiaoTime);
                                LinearLayout imHuiFuLinearLayout = (LinearLayout) yingda.findViewById(R.id.imHuiFuLinearLayout);

                                final TextView huiBaoTitle = (TextView) yingda.findViewById(R.id.huiBaoTitle);
                                final TextView yuYue_content = (TextView) yingda.findViewById(R.id.yuYue_content);
                                TextView imJinJi = (TextView) yingda.findViewById(R.id.imJinJi);
                                TextView imSheMi = (TextView) yingda.findViewById(R.id.imSheMi);
                                final LinearLayout imStatus = (LinearLayout) yingda.findViewById(R.id.imStatus);
                                TextView whoAmI = (TextView) yingda.findViewById(R.id.whoAmI);
                                final RelativeLayout imBeiZhu = (RelativeLayout) yingda.findViewById(R.id.imBeiZhu);
                                TextView yuYue_whoAmI = (TextView) yingda.findViewById(R.id.yuYue_whoAmI);
                                TextView yuYue_timeLimit = (TextView) yingda.findViewById(R.id.yuYue_timeLimit);
                                TextView yuYue_beiZhu = (TextView) yingda.findViewById(R.id.yuYue_beiZhu);
                                TextView yuYue_submitTime = (TextView) yingda.findViewById(R.id.yuYue_submitTime);
                                TextView phone_numb = (TextView) yingda.findViewById(R.id.phone_numb);
                                TextView cell_num = (TextView) yingda.findViewById(R.id.cell_num);
                                ImageView cell_num_pic = (ImageView) yingda.findViewById(R.id.cell_num_pic);
                                yuYue_content.setText(yuYue.getTitle());
                                // Makes the title label as tall as the content text after each
                                // layout pass, so a wrapped multi-line title keeps its label
                                // beside it at the same height.
                                yuYue_content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                    @Override
                                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                        try {
                                            int height = v.getHeight();
                                            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                                            huiBaoTitle.setLayoutParams(layoutParams1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // Only a secret value of exactly 1 shows the secret badge.
                                if (yuYue.getSecret() == 1) {
                                    imSheMi.setVisibility(View.VISIBLE);
                                } else {
                                    imSheMi.setVisibility(View.GONE);
                                }
                                // Urgency mapping: level 0 or 1 hides the badge, level 2 shows 紧急,
                                // and level 3 or higher shows 特急.
                                if (yuYue.getEmergLevel() > 1) {
                                    imJinJi.setVisibility(View.VISIBLE);
                                    imJinJi.setText(yuYue.getEmergLevel() > 2 ? "特急" : "紧急");
                                } else {
                                    imJinJi.setVisibility(View.GONE);
                                }
                                // A landline that is null or only whitespace shows the 暂无
                                // placeholder instead.
                                if(yuYue.getProposerLandline()!=null&& !yuYue.getProposerLandline().trim().isEmpty()){
                                    phone_numb.setText(yuYue.getProposerLandline());
                                }else{
                                    phone_numb.setText("暂无");
                                }
                                // The dial icon appears only when a mobile number with visible
                                // characters exists, so the click handler always has a number to
                                // use.
                                if (yuYue.getProposerTelephone() != null && !yuYue.getProposerTelephone().trim().isEmpty()) {
                                    cell_num_pic.setVisibility(View.VISIBLE);
                                    cell_num.setText(yuYue.getProposerTelephone());
                                    cell_num_pic.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Ignores rapid repeat taps so the dialer is not
                                            // opened twice.
                                            if (MyUtil.isFastDoubleClick()){
                                                return;
                                            }
//                                          用intent 启动拨打电话
                                            Intent intent = new Intent(Intent.ACTION_DIAL);
                                            // `ACTION_DIAL` opens the dialer with the number
                                            // filled in and does not place the call itself.
                                            intent.setData(Uri.parse("tel:" + yuYue.getProposerTelephone()));
                                            context.startActivity(intent);
                                        }
                                    });
                                } else {
                                    cell_num.setText("暂无");
                                    cell_num_pic.setVisibility(View.GONE);
                                }
                                // Leader role: the label names the leader being booked, and the
                                // department's phone rows are hidden.
                                if (AppApplication.CLICK == 0) {
                                    whoAmI.setText("预约领导");
                                    yuYue_whoAmI.setText(yuYue.getLeaderName());
//                                    处室查看才显示处室的电话
                                    yingda.findViewById(R.id.phone_numb_memo).setVisibility(View.GONE);
                                    yingda.findViewById(R.id.phone_numb).setVisibility(View.GONE);
                                    yingda.findViewById(R.id.cell_numb_memo).setVisibility(View.GONE);
                                    yingda.findViewById(R.id.cell_num_ll).setVisibility(View.GONE);
                                } else if (AppApplication.CLICK == 1) {
                                    whoAmI.setText("汇报处室");
                                    yuYue_whoAmI.setText(yuYue.getProposerDepartmentName() + " " + yuYue.getProposerName());
                                }
                                yuYue_timeLimit.setText(yuYue.getTimeLimit());
                                yuYue_beiZhu.setText(yuYue.getRemark());
                                 // Keeps the remark label's container as tall as the remark text,
                                 // as with the title above.
                                 yuYue_beiZhu.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                    @Override
                                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                        try {
                                            int height = v.getHeight();
                                            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                                            imBeiZhu.setLayoutParams(layoutParams1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                                if (!TextUtils.isEmpty(yuYue.getCreateTime())) {
                                    yuYue_submitTime.setText(yuYue.getCreateTime());
                                }

                                // The call-time row is shown first, then hidden again when the
                                // time is null, empty or whitespace. The null test comes first so
                                // the `isEmpty` calls never run on null.
                                huJiao_title.setVisibility(View.VISIBLE);
                                yuYue_huJiaoTime.setVisibility(View.VISIBLE);
                                yuYue_huJiaoTime.setText(yuYue.getLastCallTime());
                                if (yuYue.getLastCallTime() == null || yuYue.getLastCallTime().isEmpty() || yuYue.getLastCallTime().trim().isEmpty()) {
                                    huJiao_title.setVisibility(View.GONE);
                                    yuYue_huJiaoTime.setVisibility(View.GONE);
                                }



                                // The call-message row appears only when the message has visible
                                // characters. Its label is then sized to match the text height on
                                // every layout pass.
                                if (yuYue.getCallMessage() != null && !yuYue.getCallMessage().isEmpty() && !yuYue.getCallMessage().trim().isEmpty()) {
                                    reply_imHuJiaoTitle.setVisibility(View.VISIBLE);
                                    yuYue_imHuJiaoTextView.setVisibility(View.VISIBLE);
                                    yuYue_imHuJiaoTextView.setText(yuYue.getCallMessage());
                                    final TextView finalReply_imHuJiaoTitle = reply_imHuJiaoTitle;
                                    yuYue_imHuJiaoTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                        @Override
                                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                            try {
                                                int height = v.getHeight();
                                                LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                                                finalReply_imHuJiaoTitle.setLayoutParams(layoutParams1);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                } else {
                                    reply_imHuJiaoTitle.setVisibility(View.GONE);
                                    yuYue_imHuJiaoTextView.setVisibility(View.GONE);
                                }
                                // Leader role branch. A dialog is shown only for states 2 and 3;
                                // state 4 opens the edit screen instead; any other state shows
                                // nothing. `CLICK` values other than 0 and 1 match neither branch,
                                // so no dialog is built at all.
                                if (AppApplication.CLICK == 0) {
                                    //领导查看
                                    yuYue_imHuJiao.setVisibility(View.GONE);
                                    reply_imHuJiaoTitle.setText("领导信息:");
                                    final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(yingda).create();
                                    // Touching outside the dialog does not dismiss it; the close
                                    // card or a submit does.
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    CardView yuYue_close = (CardView) yingda.findViewById(R.id.yuYue_close);
                                    CardView submit=(CardView) yingda.findViewById(R.id.yuYue_submit);
                                    submit.setOnClickListener(new View.OnClickListener() { //应答点击提交按钮
                                        @Override
                                        public void onClick(View v) {
                                            // Choosing "can't attend" requires a reason. If it is
                                            // empty, the dialog stays open with a toast and
                                            // nothing is sent.
                                            if (iDontRB.isChecked() && TextUtils.isEmpty(iDontEdit.getText().toString())) {
                                                Toast.makeText(context, "请填写无法到达原因", Toast.LENGTH_SHORT).show();
                                            } else {
                                                MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
                                                Map<String, String> param = new HashMap<>();
                                                param.put("id", yuYue.getId());
                                                param.put("pushFlag", String.valueOf(true));
                                                param.put("pushType", "1");
                                                param.put("appointState", iDoRB.isChecked() ? "5" : "4");
                                                param.put("replyMessage", iDoRB.isChecked() ? iDoEdit.getText().toString() : iDontEdit.getText().toString());
                                                myOKHttp.requestString1(Config.ADD_YUYUE, param, new OKHttpCallBack<String>() {
                                                    @Override
                                                    public void onSucess(String data) {
                                                        if (!TextUtils.isEmpty(data)) {
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(data);
                                                                // The server answers with a boolean `result`. When
                                                                // it is true, the pending tab reloads; when it is
                                                                // false, the server's `message` is shown. Malformed
                                                                // JSON is only logged.
                                                                if (jsonObject.getBoolean("result")) {
                                                                    if (yuYueHuiBaoFragment != null) {
                                                                        yuYueHuiBaoFragment.getData();
                                                                    }
                                                                    Toast.makeText(context, "反馈成功", Toast.LENGTH_SHORT).show();
                                                                } else {
                                                                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                    @Override
                                                    public void onFailure(String data) {
                                                        Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                                // The dialog closes as soon as the request is
                                                // issued, not when the response arrives, so errors
                                                // appear as toasts after it is gone.
                                                alertDialog.dismiss();
                                            }
                                        }
                                    });
                                    yuYue_close.setOnClickListener(new View.OnClickListener() { //取消点击取消按钮
                                        @Override
                                        public void onClick(View v) {

                                            alertDialog.dismiss();
                                        }
                                    });
                                    if (yuYue.getAppointState() == 2) {
                                        iDoRB.setChecked(true);
                                        alertDialog.show();
                                    } else if (yuYue.getAppointState() == 3) {
                                        iDoRB.setVisibility(View.GONE);
                                        iDoEdit.setVisibility(View.GONE);
                                        iDontRB.setChecked(true);
                                        alertDialog.show();
                                    } else if (yuYue.getAppointState() == 4) {
                                        //    进入修改汇报界面
                                        Intent intent = new Intent(context, AddYuYueActivity.class);
                                        intent.putExtra("canEdit", true);
                                        intent.putExtra("data", yuYue);
                                        intent.putExtra("again",true);
                                        context.startActivity(intent);
                                    }
                                } else if (AppApplication.CLICK == 1) {
                                    //处室查看
                                    reply_imHuJiaoTitle.setText("呼叫信息:");
                                    iDoRB.setVisibility(View.GONE);
                                    iDoEdit.setVisibility(View.GONE);
                                    iDontRB.setVisibility(View.GONE);
                                    iDontEdit.setVisibility(View.GONE);
                                    imHuiFuLinearLayout.setVisibility(View.GONE);
                                    TextView submitButton = (TextView) yingda.findViewById(R.id.yingda_new_submit_btn);
                                    submitButton.setText("APP联系");
                                    final CardView yuYue_submit = (CardView) yingda.findViewById(R.id.yuYue_submit);
                                    final CardView yuYue_close = (CardView) yingda.findViewById(R.id.yuYue_close);
                                    final AlertDialog ad = new AlertDialog.Builder(context).setView(yingda).create();
                                    yuYue_imTuiReply.setText(yuYue.getReplyMessage());
                                    // State 1 shows the call-message input with submit and close.
                                    // Every other state hides the input and both buttons and shows
                                    // the leader's reply read-only.
                                    if (yuYue.getAppointState() == 1) {
                                        yuYue_imHuJiao.setVisibility(View.VISIBLE);
                                        reply_imHuJiaoTitle.setVisibility(View.VISIBLE);
                                        yuYue_submit.setVisibility(View.VISIBLE);
                                        yuYue_close.setVisibility(View.VISIBLE);
                                        yuYue_imTuiReply.setVisibility(View.GONE);
                                        reply_imHuiFuTitle.setVisibility(View.GONE);
                                        yuYue_imHuJiaoTextView.setVisibility(View.GONE);
                                    } else {
                                        yuYue_imHuJiao.setVisibility(View.GONE);
                                        yuYue_submit.setVisibility(View.GONE);
                                        yuYue_close.setVisibility(View.GONE);
                                        yuYue_imTuiReply.setVisibility(View.VISIBLE);
                                        reply_imHuiFuTitle.setVisibility(View.VISIBLE);
                                        final TextView finalReply_imHuiFuTitle = reply_imHuiFuTitle;
                                        // Keeps the reply label as tall as the reply text, as with
                                        // the other label pairs.
                                        yuYue_imTuiReply.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                            @Override
                                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                                try {
                                                    int height = v.getHeight();
                                                    LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                                                    finalReply_imHuiFuTitle.setLayoutParams(layoutParams1);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                    // Sends a call to the leader with `pushType` 2 and
                                    // `appointState` 2, using the text typed in the call box. The
                                    // response is handled like the leader reply: `result` true
                                    // reloads the pending tab, otherwise the server's `message` is
                                    // toasted.
                                    yuYue_submit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
                                            Map<String, String> param = new HashMap<>();
                                            param.put("id", yuYue.getId());
                                            param.put("pushFlag", String.valueOf(true));
                                            param.put("pushType", "2");
                                            param.put("appointState", "2");
                                            param.put("callMessage", yuYue_imHuJiao.getText().toString());
                                            myOKHttp.requestString1(Config.ADD_YUYUE, param, new OKHttpCallBack<String>() {
                                                @Override
                                                public void onSucess(String data) {
                                                    if (!TextUtils.isEmpty(data)) {
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(data);
                                                            if (jsonObject.getBoolean("result")) {
                                                                if (yuYueHuiBaoFragment != null) {
                                                                    yuYueHuiBaoFragment.getData();
                                                                }
                                                                 Toast.makeText(context, "呼叫成功", Toast.LENGTH_SHORT).show();
                                                            } else {

                                                                    Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(String data) {
                                                    Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            // As in the leader branch, the dialog closes right
                                            // after the request is issued.
                                            ad.dismiss();
                                        }
                                    });
                                    yuYue_close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ad.dismiss();
                                        }
                                    });
                                    // In the department branch the dialog is shown for every
                                    // state; states other than 1 show only the read-only reply.
                                    ad.show();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String data) {
                        Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles only the two toolbar views wired in `initUI`: back closes the screen, and the right
     * button opens `AddYuYueActivity` for a new appointment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_cancel:
                finish();
            break;
            case R.id.toolbar_right:
                // Ignores rapid repeat taps so the add screen is not opened twice.
                if (MyUtil.isFastDoubleClick()) {
                    return;
                }
                Intent intent=new Intent(context, AddYuYueActivity.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * Stops any running poll so its task cannot run against a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        // Reads the field once into a local because the timer thread may set `timer` to null
        // between the null check and the `cancel` call.
        Timer t = timer;
        if (t != null) {
            t.cancel();
        }
        super.onDestroy();
    }

    /**
     * Supplies the layout whose views `initUI` looks up by id, such as `common_tabLayout`,
     * `common_viewPager` and the toolbar views.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.yuyue;
    }
}
