/*
 * Binds a list of YuYue records to RecyclerView rows and turns the row buttons into server
 * updates. createHolder inflates the row layout into a YuYueHolder that caches its views, and
 * bindHolder fills those views from one record, choosing labels and actions from the isWanJie flag
 * and the static AppApplication.CLICK value (0 or 1). Button taps open confirmation or form
 * dialogs, send a string map through the MyOKHttp singleton to Config.CHEHUI or Config.ADD_YUYUE,
 * and read a JSON reply holding a boolean "result" and a "message". On a true result sendMsgToPage
 * posts MsgCode to the Handler given at construction, so the screen that owns the adapter learns
 * that a change went through.
 */
package com.garvanix.office.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.client.AppApplication;
import com.garvanix.office.R;
import com.garvanix.office.activity.AddYuYueActivity;
import com.garvanix.office.common.Config;
import com.garvanix.office.model.YuYue;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Overrides createHolder and bindHolder declared by BaseAdapter and keeps its rows through the
 * inherited addData; everything else about the list comes from BaseAdapter.
 */
public class YuYueAdapter extends BaseAdapter<YuYue> {

    /**
     * Used for inflating layouts, reading colours, building dialogs and toasts, starting
     * activities and getting the MyOKHttp instance; bindHolder casts it to Activity, so it must be
     * one or binding stops at that cast.
     */
    private Context context;
    /**
     * May be null, in which case sendMsgToPage sends nothing. It is package-private and not final,
     * so code in this package can replace it after construction.
     */
    Handler handler;
    /**
     * Placed in Message.what by sendMsgToPage; public and static so the receiving Handler can
     * compare msg.what against it.
     */
    public static final int MsgCode = 1288;
    //标志是已完结选项
    int isWanJie;

    /**
     * isWanJie equal to 1 switches every row to the finished layout, with a grey non-clickable
     * btn1 and a delete btn2; any other value gives the active action buttons. The list is handed
     * to addData, so the adapter starts with these rows.
     */
    public YuYueAdapter(Context context, Handler handler, List<YuYue> data, int isWanJie) {
        this.context = context;
        this.handler = handler;
        this.isWanJie = isWanJie;
        // Runs after the three fields are set, so any binding it triggers already sees context,
        // handler and isWanJie.
        addData(data);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the row gets layout params from the parent without being added
        // to it; the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.yuyue_inflate,parent,false);

        // Returned as MyHolder; bindHolder checks instanceof YuYueHolder before touching any
        // field, so another holder type would simply be left unbound.
        MyHolder myHolder = new YuYueHolder(view);
        return myHolder;
    }

    /**
     * RecyclerView reuses holders across records, so most views get both a shown and a hidden
     * branch here, and every layout listener is swapped for a new one rather than stacked. Click
     * handlers capture the final holder and data, so a tap acts on the record bound when the
     * listener was set.
     */
    @Override
    public void bindHolder(final RecyclerView.ViewHolder holder, final int position, final YuYue data) {
        if (holder instanceof YuYueHolder) {
            // Any exception during binding, including the Activity cast below, is printed and
            // swallowed; the row then keeps whatever was set before the throw, and later steps
            // such as the button listeners are skipped.
            try {
                ((YuYueHolder) holder).title.setText(data.getTitle());
                // The width comes from the default display, not from the parent view, so the title
                // limit below is based on the whole screen width in pixels.
                WindowManager wm = ((Activity)context).getWindowManager();

                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                // The two posts run after the next layout pass, when getWidth returns measured
                // widths; the second post is nested so anNiu is measured too. Example: a screen
                // width of 1080, huiBaoTitle 200, anNiu 250 and MyUtil.dip2px(context, 90)
                // returning 270 give title a max width of 1080 - 200 - 250 - 270 = 360 px.
                int width = metrics.widthPixels;
                ((YuYueHolder) holder).huiBaoTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read inside the Runnable rather than during bind, because before layout
                        // getWidth returns 0 and the limit would ignore huiBaoTitle.
                        final int width1 = ((YuYueHolder) holder).huiBaoTitle.getWidth();
                        ((YuYueHolder) holder).anNiu.post(new Runnable() {
                            @Override
                            public void run() {
                                // width comes from the bindHolder scope and width1 from the outer
                                // Runnable; both can be captured because neither is reassigned.
                                final int width2 = ((YuYueHolder) holder).anNiu.getWidth();
                                ((YuYueHolder) holder).title.setMaxWidth(width - width1 - width2 - MyUtil.dip2px(context, 90));
                            }
                        });
                    }
                });
                ((YuYueHolder) holder).title.removeOnLayoutChangeListener(((YuYueHolder) holder).titleLayoutListener);
                ((YuYueHolder) holder).title.addOnLayoutChangeListener(((YuYueHolder) holder).titleLayoutListener = new View.OnLayoutChangeListener() {
                    // The holder's old title listener was removed just before this one is stored
                    // in titleLayoutListener, so a reused holder carries one title listener
                    // instead of one per bind. On each layout of title, huiBaoTitle gets title's
                    // height, keeping the label as tall as the wrapped title text.
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        try {
                            // Despite its name this holds the view's height in pixels, e.g. 120
                            // for a three-line title, which becomes huiBaoTitle's height.
                            int width = v.getHeight();
                            // Width MATCH_PARENT and the measured height; setting new params makes
                            // huiBaoTitle lay out again with that height.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,width);
                            ((YuYueHolder) holder).huiBaoTitle.setLayoutParams(params);
                        } catch (Exception e) {
                            // A failure here is only printed, so the label keeps its previous
                            // height.
                            e.printStackTrace();
                        }
                    }
                });
                // Only a secret value of exactly 1 shows imBaoMi; 0 or any other number hides it.
                if (data.getSecret() == 1) {
                    ((YuYueHolder) holder).imBaoMi.setVisibility(View.VISIBLE);
                } else {
                    ((YuYueHolder) holder).imBaoMi.setVisibility(View.GONE);
                }
                // An emergency level of 1 or lower hides imJinJi; 2 shows "紧急" and 3 or more shows
                // "特急". Example: level 3 passes both tests and gets "特急", level 2 fails the inner
                // test and gets "紧急".
                if (data.getEmergLevel() > 1) {
                    ((YuYueHolder) holder).imJinJi.setVisibility(View.VISIBLE);
                    ((YuYueHolder) holder).imJinJi.setText(data.getEmergLevel() > 2 ? "特急" : "紧急");
                } else {
                    ((YuYueHolder) holder).imJinJi.setVisibility(View.GONE);
                }
                // Reads the visibilities set just above, so it must stay after both badge blocks.
                // INVISIBLE instead of GONE keeps the strip's space in the layout when neither
                // badge is shown.
                if (((YuYueHolder) holder).imJinJi.getVisibility() == View.GONE && ((YuYueHolder) holder).imBaoMi.getVisibility() == View.GONE) {
                    ((YuYueHolder) holder).statusLinearLayout.setVisibility(View.INVISIBLE);
                } else {
                    ((YuYueHolder) holder).statusLinearLayout.setVisibility(View.VISIBLE);
                }
                // Labels follow AppApplication.CLICK: 0 shows the leader name, 1 shows department
                // and proposer name joined by a space, e.g. "A" and "B" give "A B", and a null
                // part prints as "null". Any other value leaves these labels as last bound.
                if (AppApplication.CLICK == 0) {
                    ((YuYueHolder) holder).who.setText("预约领导:");
                    ((YuYueHolder) holder).whoAmI.setText(data.getLeaderName());
                    ((YuYueHolder) holder).lingDaoTitle.setText("领导信息:");
                } else if (AppApplication.CLICK == 1) {

                    ((YuYueHolder) holder).who.setText("汇报处室:");
                    ((YuYueHolder) holder).whoAmI.setText(data.getProposerDepartmentName() + " " + data.getProposerName());
                    ((YuYueHolder) holder).lingDaoTitle.setText("呼叫信息:");
                }
                ((YuYueHolder) holder).timeLimit.setText(data.getTimeLimit());
                ((YuYueHolder) holder).beiZhu.setText(data.getRemark());
                ((YuYueHolder) holder).beiZhu.removeOnLayoutChangeListener(((YuYueHolder) holder).beiZhuLayoutListener);
                ((YuYueHolder) holder).beiZhu.addOnLayoutChangeListener(((YuYueHolder) holder).beiZhuLayoutListener = new View.OnLayoutChangeListener() {
                    // Same pattern as the title listener: beiZhuLayoutListener replaces the
                    // previous one, and beiZhuRelative takes beiZhu's height on each layout so the
                    // remark label grows with multi-line remarks.
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        try {
                            int width = v.getHeight();
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
                            ((YuYueHolder) holder).beiZhuRelative.setLayoutParams(params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // TextUtils.isEmpty is true for both null and "", so only a non-empty create time
                // is written.
                if (!TextUtils.isEmpty(data.getCreateTime())) {
                    ((YuYueHolder) holder).submitTime.setText(data.getCreateTime());
                }
                // The three checks hide the call-time pair for null, "" and whitespace-only text,
                // with the null check first so the string calls never run on null. The
                // finish-time, reply and call-message blocks below use the same test.
                if (data.getLastCallTime() != null && !data.getLastCallTime().isEmpty() && !data.getLastCallTime().trim().isEmpty()) {
                    ((YuYueHolder) holder).huJiaoTitle.setVisibility(View.VISIBLE);
                    ((YuYueHolder) holder).huJiaoTime.setVisibility(View.VISIBLE);
                    ((YuYueHolder) holder).huJiaoTime.setText(data.getLastCallTime());
                } else {
                    ((YuYueHolder) holder).huJiaoTitle.setVisibility(View.GONE);
                    ((YuYueHolder) holder).huJiaoTime.setVisibility(View.GONE);
                }
                // doneTime and doneTimeTitle are always shown or hidden together, so the title
                // never appears without a time.
                if (data.getFinishTime() != null && !data.getFinishTime().isEmpty() && !data.getFinishTime().trim().isEmpty()) {
                    ((YuYueHolder) holder).doneTime.setText(data.getFinishTime());
                    ((YuYueHolder) holder).doneTime.setVisibility(View.VISIBLE);

                    ((YuYueHolder) holder).doneTimeTitle.setVisibility(View.VISIBLE);
                } else {

                    ((YuYueHolder) holder).doneTime.setVisibility(View.GONE);

                    ((YuYueHolder) holder).doneTimeTitle.setVisibility(View.GONE);
                }
                // A reply shows huiFuTitle and replyMessage and swaps in a new replyLayoutListener
                // so huiFuTitle matches the reply's height; with no reply both views are hidden
                // and no listener is touched.
                if (data.getReplyMessage() != null && !data.getReplyMessage().isEmpty() && !data.getReplyMessage().trim().isEmpty()) {
                    ((YuYueHolder) holder).huiFuTitle.setVisibility(View.VISIBLE);
                    ((YuYueHolder) holder).replyMessage.setVisibility(View.VISIBLE);
                    ((YuYueHolder) holder).replyMessage.setText(data.getReplyMessage());
                    ((YuYueHolder) holder).replyMessage.removeOnLayoutChangeListener(((YuYueHolder) holder).replyLayoutListener);
                    ((YuYueHolder) holder).replyMessage.addOnLayoutChangeListener(((YuYueHolder) holder).replyLayoutListener = new View.OnLayoutChangeListener() {
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            try {
                                int width = v.getHeight();
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
                                ((YuYueHolder) holder).huiFuTitle.setLayoutParams(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    ((YuYueHolder) holder).huiFuTitle.setVisibility(View.GONE);
                    ((YuYueHolder) holder).replyMessage.setVisibility(View.GONE);
                }

                // A call message shows lingDaoTitle, lingDaoReply and the divider line together;
                // the lingDaoTitle text itself was already chosen from CLICK above, so this block
                // only controls whether it appears.
                if (data.getCallMessage() != null && !data.getCallMessage().isEmpty() && !data.getCallMessage().trim().isEmpty()) {
                    ((YuYueHolder) holder).lingDaoTitle.setVisibility(View.VISIBLE);
                    ((YuYueHolder) holder).lingDaoReply.setVisibility(View.VISIBLE);
                    ((YuYueHolder) holder).line.setVisibility(View.VISIBLE);
                    ((YuYueHolder) holder).lingDaoReply.setText(data.getCallMessage());
                    ((YuYueHolder) holder).lingDaoReply.removeOnLayoutChangeListener(((YuYueHolder) holder).lingDaoLayoutListener);
                    ((YuYueHolder) holder).lingDaoReply.addOnLayoutChangeListener(((YuYueHolder) holder).lingDaoLayoutListener = new View.OnLayoutChangeListener() {
                        // lingDaoTitle follows lingDaoReply's height on every layout, like the
                        // other label listeners in this method.
                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            try {
                                int width = v.getHeight();
                                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
                                ((YuYueHolder) holder).lingDaoTitle.setLayoutParams(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    ((YuYueHolder) holder).lingDaoTitle.setVisibility(View.GONE);
                    ((YuYueHolder) holder).lingDaoReply.setVisibility(View.GONE);
                    ((YuYueHolder) holder).line.setVisibility(View.GONE);
                }

                // isWanJie 1 gives the finished layout: btn1 becomes a grey, non-clickable status
                // label and btn2 deletes the record. Any other value leads to the active actions
                // in the else branch, which set both buttons' click listeners.
                if (isWanJie == 1) {
                    ((YuYueHolder) holder).btn1.setVisibility(View.VISIBLE);
                    ((YuYueHolder) holder).btn2.setVisibility(View.VISIBLE);
                    ((YuYueHolder) holder).btn1.setClickable(false);
                    ((YuYueHolder) holder).btn1CardView.setCardBackgroundColor(context.getResources().getColor(R.color.gray_90));
                    // Only states 5 and 6 set a label in this branch; the card colour is set for
                    // every state.
                    if (data.getAppointState() == 5) {//汇报完成
                        ((YuYueHolder) holder).btn1.setText("汇报完成");

                    } else if (data.getAppointState() == 6) {//汇报撤销
                        ((YuYueHolder) holder).btn1.setText("撤销汇报");
                    }
                    ((YuYueHolder) holder).btn2.setText("　删除　");
                    ((YuYueHolder) holder).btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // MyUtil.isFastDoubleClick returning true drops the tap, so a quick
                            // second tap does not open a second dialog.
                            if (MyUtil.isFastDoubleClick())
                                return;
                            // The request is only sent from the positive button; the negative
                            // button just closes the dialog and nothing is sent.
                            new AlertDialog.Builder(context)
                                    .setTitle("提示")
                                    .setMessage("确定要删除?")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // The delete carries only the record id; the reply is
                                            // handled in the callback below.
                                            MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
                                            Map<String, String> map = new HashMap<>();
                                            map.put("id", data.getId());
                                            // The delete goes to Config.CHEHUI through
                                            // requestString, while the state changes further down
                                            // use requestString1 and Config.ADD_YUYUE.
                                            myOKHttp.requestString(Config.CHEHUI, map, new OKHttpCallBack<String>() {
                                                @Override
                                                public void onSucess(String s) {
                                                    // Reply handling shared by every request in this
                                                    // adapter: an empty body does nothing, result true
                                                    // calls sendMsgToPage and shows a success toast,
                                                    // result false shows the server's "message", and a
                                                    // parse error or a missing key is only printed.
                                                    if (!TextUtils.isEmpty(s)) {
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(s);
                                                            if (jsonObject.getBoolean("result")) {
                                                                sendMsgToPage();
                                                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                // getString throws when "message" is absent, which
                                                                // lands in the catch below, so no toast is shown in
                                                                // that case.
                                                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(String s) {
                                                    // The failure string from OKHttpCallBack is shown as
                                                    // the toast text without change.
                                                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    });
                } else {


                    // btn1's label depends on both CLICK and the appointment state; states outside
                    // 1 to 4 leave the label as last bound. With CLICK 1 all four states read
                    // "呼叫", since the tap opens the same call form for each.
                    if (AppApplication.CLICK == 0) {
                        ((YuYueHolder) holder).btn2.setVisibility(View.VISIBLE);
                        if (data.getAppointState() == 1) {
                            ((YuYueHolder) holder).btn1.setText("撤销");
                        } else if (data.getAppointState() == 2) {
                            ((YuYueHolder) holder).btn1.setText("汇报");
                        } else if (data.getAppointState() == 3) {//处室暂停汇报
                            ((YuYueHolder) holder).btn1.setText("暂停汇报");
                        } else if (data.getAppointState() == 4) {//预约出错
                            ((YuYueHolder) holder).btn1.setText("重新预约");
                        }

                    } else if (AppApplication.CLICK == 1) {
                        ((YuYueHolder) holder).btn2.setVisibility(View.VISIBLE);
                        if (data.getAppointState() == 1) {//呼叫
                            ((YuYueHolder) holder).btn1.setText("呼叫");
                        } else if (data.getAppointState() == 2) {
                            ((YuYueHolder) holder).btn1.setText("呼叫");
                        } else if (data.getAppointState() == 3) {//处室暂停汇报
                            ((YuYueHolder) holder).btn1.setText("呼叫");
                        } else if (data.getAppointState() == 4) {//预约出错
                            ((YuYueHolder) holder).btn1.setText("呼叫");
                        }

                    }
                    ((YuYueHolder) holder).btn1.setOnClickListener(new View.OnClickListener() {
                        // Each tap on btn1 inflates a fresh yingda_new view, so its listeners are
                        // added once and never need removing. The view is filled like the row,
                        // then CLICK and the appointment state choose between a confirmation
                        // dialog, a response form, a call form or opening AddYuYueActivity.
                        @Override
                        public void onClick(View v) {
                            // Guarded like the delete button, so a double tap does not build two
                            // dialogs.
                            if (MyUtil.isFastDoubleClick())
                                return;
                            // Inflated with a null root, so the dialog's own container supplies
                            // the layout params.
                            View yingdaView = LayoutInflater.from(context).inflate(R.layout.yingda_new, null);
                            final RadioGroup rg = yingdaView.findViewById(R.id.yingDa_radioGroup);
                            final EditText yingDaIDOEdit = yingdaView.findViewById(R.id.yingDa_iDoEdit);
                            final EditText yingDaIDontEdit = yingdaView.findViewById(R.id.yingDa_iDontEdit);
                            final RadioButton yingDaIDo = yingdaView.findViewById(R.id.yingDa_iDo);
                            final RadioButton yingDaIDont = yingdaView.findViewById(R.id.yingDa_iDont);
                            final TextView yuYueHuJiaoTitle = yingdaView.findViewById(R.id.reply_imHuJiaoTitle);
                            final EditText yuYueEdit = yingdaView.findViewById(R.id.yuYue_imHuJiao);
                            final TextView yuYueTextView = yingdaView.findViewById(R.id.yuYue_imHuJiaoTextView);
                            final TextView huiFuTitle = yingdaView.findViewById(R.id.reply_imHuiFuTitle);
                            final TextView lingDaoTitle = yingdaView.findViewById(R.id.huJiao_title);
                            final TextView lingDaoReply = yingdaView.findViewById(R.id.yuYue_huJiaoTime);
                            //汇报
                            final TextView huiBaoTitle = yingdaView.findViewById(R.id.huiBaoTitle);
                            final TextView createTime = yingdaView.findViewById(R.id.yuYue_content);
                            final TextView jinJi = yingdaView.findViewById(R.id.imJinJi);
                            final TextView baoMi = yingdaView.findViewById(R.id.imSheMi);
                            final LinearLayout status = yingdaView.findViewById(R.id.imStatus);
                            final TextView leaderTitle = yingdaView.findViewById(R.id.whoAmI);
                            final TextView leaderName = yingdaView.findViewById(R.id.yuYue_whoAmI);
                            // whoAmI, isDo, beiZhuEditText and isntDo are second names for
                            // yingDaIDOEdit, yingDaIDo, yingDaIDontEdit and yingDaIDont, not
                            // separate views; hiding whoAmI hides the "do" edit field.
                            final EditText whoAmI = yingDaIDOEdit;
                            final TextView timeLimit = yingdaView.findViewById(R.id.yuYue_timeLimit);
                            final RadioButton isDo = yingDaIDo;
                            final RelativeLayout imBeiZhuRelative = yingdaView.findViewById(R.id.imBeiZhu);
                            final EditText beiZhuEditText = yingDaIDontEdit;
                            final TextView beiZhuTextView = yingdaView.findViewById(R.id.yuYue_beiZhu);
                            final RadioButton isntDo = yingDaIDont;
                            final TextView submitTimeTextView = yingdaView.findViewById(R.id.yuYue_submitTime);
                            final TextView phoneNumText = yingdaView.findViewById(R.id.phone_numb);
                            final TextView cellNumText = yingdaView.findViewById(R.id.cell_num);
                            final ImageView cellNumImage = yingdaView.findViewById(R.id.cell_num_pic);
                            // createTime is the R.id.yuYue_content view and receives the title,
                            // the same id the row uses for its title; its listener sizes
                            // huiBaoTitle the way the row's title listener does.
                            createTime.setText(data.getTitle());
                            createTime.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    try {
                                        int width = v.getHeight();
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
                                        huiBaoTitle.setLayoutParams(params);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // The badges repeat the row's rules: secret 1 shows baoMi, and an
                            // emergency level of 2 gives "紧急" while 3 or more gives "特急".
                            if (data.getSecret() == 1) {
                                baoMi.setVisibility(View.VISIBLE);
                            } else {
                                baoMi.setVisibility(View.GONE);
                            }
                            if (data.getEmergLevel() > 1) {
                                jinJi.setVisibility(View.VISIBLE);
                                jinJi.setText(data.getEmergLevel() > 2 ? "特急" : "紧急");
                            } else {
                                jinJi.setVisibility(View.GONE);
                            }
                            // A null, empty or whitespace-only landline shows "暂无" instead of the
                            // number.
                            if (data.getProposerLandline() != null && !data.getProposerLandline().trim().isEmpty()) {
                                phoneNumText.setText(data.getProposerLandline());
                            } else {
                                phoneNumText.setText("暂无");
                            }
                            // The dial icon appears only when a mobile number exists; tapping it
                            // sends ACTION_DIAL with a tel: URI, which opens the dialer with the
                            // number filled in without placing the call.
                            if (data.getProposerTelephone() != null && !data.getProposerTelephone().trim().isEmpty()) {
                                cellNumImage.setVisibility(View.VISIBLE);
                                cellNumText.setText(data.getProposerTelephone());
                                cellNumImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (MyUtil.isFastDoubleClick())
                                            return;
                                        Intent intent = new Intent(Intent.ACTION_DIAL);
                                        intent.setData(Uri.parse("tel:" + data.getProposerTelephone()));
                                        context.startActivity(intent);
                                    }
                                });
                            } else {
                                cellNumText.setText("暂无");
                                cellNumImage.setVisibility(View.GONE);
                            }
                            // With CLICK 0 the phone rows are hidden, so the numbers set above are
                            // only visible when CLICK is not 0.
                            if (AppApplication.CLICK == 0) {
                                leaderTitle.setText("预约领导");
                                leaderName.setText(data.getLeaderName());
                                yingdaView.findViewById(R.id.phone_numb_memo).setVisibility(View.GONE);
                                yingdaView.findViewById(R.id.phone_numb).setVisibility(View.GONE);
                                yingdaView.findViewById(R.id.cell_numb_memo).setVisibility(View.GONE);
                                yingdaView.findViewById(R.id.cell_num_ll).setVisibility(View.GONE);
                            } else if (AppApplication.CLICK == 1) {
                                leaderTitle.setText("汇报处室");
                                leaderName.setText(data.getProposerDepartmentName() + " " + data.getProposerName());
                            }
                            timeLimit.setText(data.getTimeLimit());
                            beiZhuTextView.setText(data.getRemark());
                            beiZhuTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                    try {
                                        int width = v.getHeight();
                                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
                                        imBeiZhuRelative.setLayoutParams(params);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // As in the row, an empty or null create time leaves
                            // submitTimeTextView unchanged.
                            if (!TextUtils.isEmpty(data.getCreateTime())) {
                                submitTimeTextView.setText(data.getCreateTime());
                            }

                            // In this dialog lingDaoTitle and lingDaoReply are the huJiao_title
                            // and yuYue_huJiaoTime views, so they carry the last call time; both
                            // are shown first and hidden again when that time is null, empty or
                            // blank.
                            lingDaoTitle.setVisibility(View.VISIBLE);
                            lingDaoReply.setVisibility(View.VISIBLE);
                            lingDaoReply.setText(data.getLastCallTime());
                            if (data.getLastCallTime() == null || data.getLastCallTime().isEmpty() || data.getLastCallTime().trim().isEmpty()) {
                                lingDaoTitle.setVisibility(View.GONE);
                                lingDaoReply.setVisibility(View.GONE);
                            }
                            // CLICK 0 path: state 1 asks for confirmation and never shows
                            // yingdaView; states 2 and 3 show it as a response form; state 4 opens
                            // AddYuYueActivity; any other state builds the form dialog without
                            // showing it.
                            if (AppApplication.CLICK == 0) {
                                if (data.getAppointState() == 1) {//撤销
                                    new AlertDialog.Builder(context)
                                            .setTitle("提示")
                                            .setMessage("确定要撤销?")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
                                                    Map<String, String> map = new HashMap<>();
                                                    map.put("id", data.getId());
                                                    // appointState "6" is the state whose finished-row
                                                    // label is "撤销汇报", so a confirmed tap moves the
                                                    // record to that state.
                                                    map.put("appointState", "6");
                                                    // On result true the page is notified through
                                                    // sendMsgToPage, as with every other request here.
                                                    myOKHttp.requestString1(Config.ADD_YUYUE, map, new OKHttpCallBack<String>() {
                                                        @Override
                                                        public void onSucess(String s) {
                                                            if (!TextUtils.isEmpty(s)) {
                                                                try {
                                                                    JSONObject jsonObject = new JSONObject(s);
                                                                    if (jsonObject.getBoolean("result")) {
                                                                        sendMsgToPage();
                                                                        Toast.makeText(context, "撤销成功", Toast.LENGTH_SHORT).show();
                                                                    } else {
                                                                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                                    }
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailure(String s) {
                                                            Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            })
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                } else {
                                    // The call message is shown read-only in yuYueTextView in
                                    // place of the editable field.
                                    yuYueEdit.setVisibility(View.GONE);
                                    yuYueTextView.setVisibility(View.VISIBLE);
                                    yuYueTextView.setText(data.getCallMessage());
                                    // Built before the submit and close listeners so both can
                                    // dismiss it; setCanceledOnTouchOutside(false) leaves the two
                                    // buttons and the back key as the ways to close it.
                                    final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(yingdaView).create();
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    CardView submit = yingdaView.findViewById(R.id.yuYue_submit);
                                    submit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (MyUtil.isFastDoubleClick())
                                                return;
                                            // A "cannot" answer with an empty reason is refused
                                            // with a toast and the dialog stays open; a "do"
                                            // answer may have empty text.
                                            if (yingDaIDont.isChecked() && TextUtils.isEmpty(yingDaIDontEdit.getText().toString())) {
                                                Toast.makeText(context, "请填写无法到达原因", Toast.LENGTH_SHORT).show();
                                            } else {
                                                MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
                                                Map<String, String> map = new HashMap<>();
                                                map.put("id", data.getId());
                                                // pushFlag is the string "true" produced by
                                                // String.valueOf(true).
                                                map.put("pushFlag", String.valueOf(true));
                                                map.put("pushType", "1");
                                                // A checked "do" sends state 5 with the "do" text as
                                                // replyMessage; otherwise state 4 with the reason
                                                // text. Example: yingDaIDont checked with "X" typed
                                                // sends appointState "4" and replyMessage "X".
                                                map.put("appointState", yingDaIDo.isChecked() ? "5" : "4");
                                                map.put("replyMessage", (yingDaIDo.isChecked() ? yingDaIDOEdit : yingDaIDontEdit).getText().toString());
                                                myOKHttp.requestString1(Config.ADD_YUYUE, map, new OKHttpCallBack<String>() {
                                                    @Override
                                                    public void onSucess(String s) {
                                                        if (!TextUtils.isEmpty(s)) {
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(s);
                                                                if (jsonObject.getBoolean("result")) {
                                                                    sendMsgToPage();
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
                                                    public void onFailure(String s) {
                                                        Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                                // Runs right after requestString1 returns, not from
                                                // the callback, so the outcome is reported only by
                                                // the toast.
                                                alertDialog.dismiss();
                                            }
                                        }
                                    });
                                    CardView close = yingdaView.findViewById(R.id.yuYue_close);
                                    close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    // The initial radio choice is set before showing: state 2
                                    // preselects "do"; state 3 hides the "do" button and its edit
                                    // field and preselects "cannot", so only a reason can be sent.
                                    if (data.getAppointState() == 2) {//可以汇报
                                        isDo.setChecked(true);
                                        alertDialog.show();
                                    } else if (data.getAppointState() == 3) {//处室暂停汇报
                                        isDo.setVisibility(View.GONE);
                                        whoAmI.setVisibility(View.GONE);
                                        isntDo.setChecked(true);
                                        alertDialog.show();
                                    } else if (data.getAppointState() == 4) {
                                        // State 4 skips the dialog and reopens the record in
                                        // AddYuYueActivity with canEdit and again both true;
                                        // passing data through putExtra requires YuYue to be
                                        // Serializable or Parcelable.
                                        Intent intent = new Intent(context, AddYuYueActivity.class);
                                        intent.putExtra("canEdit", true);
                                        intent.putExtra("data", data);
                                        intent.putExtra("again", true);
                                        context.startActivity(intent);
                                    }
                                }
                                // Runs after the branch above, so for states 2 and 3 the label
                                // text changes on a dialog that is already showing.
                                yuYueHuJiaoTitle.setText("领导信息:");
                            } else {
                                // CLICK 1 turns the dialog into a call form: the reply controls
                                // are hidden and only yuYueEdit stays for typing the call message.
                                // A CLICK value other than 0 and 1 makes this tap do nothing.
                                if (AppApplication.CLICK == 1) {
                                    yuYueHuJiaoTitle.setText("呼叫信息:");
                                    huiFuTitle.setVisibility(View.GONE);
                                    isDo.setVisibility(View.GONE);
                                    yingDaIDOEdit.setVisibility(View.GONE);
                                    isntDo.setVisibility(View.GONE);
                                    yingDaIDontEdit.setVisibility(View.GONE);
                                    yuYueTextView.setVisibility(View.GONE);
                                    // The same outside-touch rule as the response form applies, so
                                    // only the buttons or the back key close it.
                                    final AlertDialog alertDialog = new AlertDialog.Builder(context).setView(yingdaView).create();
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    TextView submit = yingdaView.findViewById(R.id.yingda_new_submit_btn);
                                    // Only the label text changes; the tap is handled on the
                                    // surrounding yuYue_submit card.
                                    submit.setText("APP联系");
                                    CardView submitCardView = yingdaView.findViewById(R.id.yuYue_submit);
                                    submitCardView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
                                            Map<String, String> map = new HashMap<>();
                                            map.put("id", data.getId());
                                            map.put("pushFlag", String.valueOf(true));
                                            map.put("pushType", "2");
                                            // A call sends appointState "2" with pushType "2" and
                                            // the typed callMessage, which may be empty; the
                                            // dialog closes right after requestString1 returns.
                                            map.put("appointState", "2");
                                            map.put("callMessage", yuYueEdit.getText().toString());
                                            myOKHttp.requestString1(Config.ADD_YUYUE, map, new OKHttpCallBack<String>() {
                                                @Override
                                                public void onSucess(String s) {
                                                    if (!TextUtils.isEmpty(s)) {
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(s);
                                                            if (jsonObject.getBoolean("result")) {
                                                                sendMsgToPage();
                                                                Toast.makeText(context, "呼叫成功", Toast
                                                                        .LENGTH_SHORT).show();
                                                            } else {
                                                                Toast.makeText
                                                                        (context, jsonObject
                                                                                .getString("message"), Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(String s) {
                                                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            alertDialog.dismiss();
                                        }
                                    });
                                    CardView close = yingdaView.findViewById(R.id.yuYue_close);
                                    close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                        }
                                    });
                                    alertDialog.show();
                                }
                            }
                        }
                    });
                    ((YuYueHolder) holder).btn2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // In the active lists btn2 asks for confirmation and then sends
                            // appointState "5", the same state the response form sends for a "do"
                            // answer.
                            new AlertDialog.Builder(context)
                                    .setTitle("提示")
                                    .setMessage("确定要办结吗？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
                                            Map<String, String> map = new HashMap<>();
                                            map.put("id", data.getId());
                                            // Only the id and the new state are sent; no push
                                            // fields are included, unlike the form submissions.
                                            map.put("appointState", "5");
                                            myOKHttp.requestString1(Config.ADD_YUYUE, map, new OKHttpCallBack<String>() {
                                                @Override
                                                public void onSucess(String s) {
                                                    if (!TextUtils.isEmpty(s)) {
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(s);
                                                            if (jsonObject.getBoolean("result")) {
                                                                sendMsgToPage();
                                                                Toast.makeText(context, "办结成功", Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(String s) {
                                                    Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Caches the row's views once per inflated layout so bindHolder avoids repeated findViewById;
     * the fields are private to this inner class but readable from the enclosing adapter.
     */
    public class YuYueHolder extends MyHolder {
        private TextView huiBaoTitle;
        private TextView title;
        private TextView lingDaoReply;
        private TextView imJinJi;
        private TextView imBaoMi;
        private LinearLayout statusLinearLayout;
        private RelativeLayout beiZhuRelative;
        private TextView who;
        private TextView whoAmI;
        private TextView timeLimit;
        private TextView beiZhu;
        private TextView lingDaoTitle;
        private TextView huJiaoTime;
        private TextView submitTime;
        private TextView replyMessage;
        private TextView huiFuTitle;
        private TextView huJiaoTitle;
        private LinearLayout line;
        private TextView btn1;
        private TextView btn2;
        private LinearLayout anNiu;
        private TextView doneTime, doneTimeTitle;
        private CardView btn1CardView;
        /**
         * Hold the layout listener most recently added by bindHolder for each of four text views,
         * so the next bind on this holder can remove it before adding a replacement.
         */
        private View.OnLayoutChangeListener titleLayoutListener, beiZhuLayoutListener, replyLayoutListener, lingDaoLayoutListener;

        /**
         * Field names and ids differ in places, e.g. title is R.id.yuYue_content and lingDaoReply
         * is R.id.yuYue_lingDao; bindHolder relies on exactly this mapping.
         */
        public YuYueHolder(View itemView) {
            super(itemView);
            huiBaoTitle = itemView.findViewById(R.id.huiBaoTitle);
            title = itemView.findViewById(R.id.yuYue_content);
            imJinJi = itemView.findViewById(R.id.imJinJi);
            imBaoMi = itemView.findViewById(R.id.imSheMi);
            statusLinearLayout = itemView.findViewById(R.id.imStatus);
            who = itemView.findViewById(R.id.whoAmI);
            whoAmI = itemView.findViewById(R.id.yuYue_whoAmI);
            timeLimit = itemView.findViewById(R.id.yuYue_timeLimit);
            beiZhuRelative = itemView.findViewById(R.id.imBeiZhu);
            beiZhu = itemView.findViewById(R.id.yuYue_beiZhu);
            submitTime = itemView.findViewById(R.id.yuYue_submitTime);
            lingDaoReply = itemView.findViewById(R.id.yuYue_lingDao);
            line = itemView.findViewById(R.id.im4);
            replyMessage = itemView.findViewById(R.id.yuYue_replyMessage);
            lingDaoTitle = itemView.findViewById(R.id.lingDao_title);
            huJiaoTitle = itemView.findViewById(R.id.huJiao_title);
            huJiaoTime = itemView.findViewById(R.id.yuYue_huJiaoTime);
            huiFuTitle = itemView.findViewById(R.id.reply_title);
            btn1 = itemView.findViewById(R.id.yuYue_inflate_btn1);
            btn2 = itemView.findViewById(R.id.yuYue_inflate_btn2);
            anNiu = itemView.findViewById(R.id.imAnNiu);
            doneTimeTitle = itemView.findViewById(R.id.done_time_title);
            doneTime = itemView.findViewById(R.id.done_time);
            btn1CardView = itemView.findViewById(R.id.btn1_cardview);
        }
    }

    /**
     * Called after a successful server reply to tell the owning screen that a record changed.
     */
    private void sendMsgToPage() {
        if (handler != null) {
            // obtainMessage takes a Message from the shared pool with this handler already set as
            // its target.
            Message msg = handler.obtainMessage();
            msg.what = MsgCode;
            // obj is the string "{}", an empty JSON object; the receiver can tell the event apart
            // by msg.what alone.
            msg.obj = "{}";
            handler.sendMessage(msg);
        }
    }


}
