/*
 * Shows the pending-task screen as a vertical list of rows built in code inside renWuAutomatic.
 * initUI reads the "type" filter from the launching intent, and getData passes it to
 * getRenWuListNew. That method calls the task URL, or a sub-path for a specific type, and adds one
 * row per key of the returned JSON object: the key as the name and its value as the count.
 * getRenWuList builds richer rows from a list of RenWu objects, with a copy button for audit codes
 * and a tap that opens RwDetailActivity. Each load first clears earlier rows.
 */
package com.garvanix.office.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvanix.office.R;
import com.garvanix.office.common.Config;
import com.garvanix.office.model.RenWu;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RenWuListActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Filter taken from the intent extra "type". It must be non-null when a load starts, because
     * both loaders call equals on it.
     */
    private String type;
    private Context context;
    /**
     * Container that holds the built rows; it is emptied at the start of each load.
     */
    private LinearLayout renWuAutomatic;

    @Override
    protected void getData() {
        // Uses type, so it depends on initUI having read the intent extra first.
        getRenWuListNew(type);
    }

    @Override
    protected void initUI() {
        context= this;
        TextView title = (TextView)findViewById(R.id.toolbar_title);
        title.setText("待办任务");
        findViewById(R.id.toolbar_cancel).setOnClickListener(this);
        renWuAutomatic = (LinearLayout) findViewById(R.id.imAutomatic);
        type =getIntent().getStringExtra("type");
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.toolbar_cancel) {
            finish();
        }
    }

    /**
     * Inflates one card per RenWu: header fields, detail fields, a copy button shown only when
     * there is an audit code, and a row tap that opens the detail screen.
     */
    private void getRenWuList(final String type){
        renWuAutomatic.removeAllViews();
        MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
        String url;
        // "全部" selects the unfiltered list. Any other value becomes a path segment, for example
        // type "A" gives DAIBAN_LIST + "/A".
        if(type.equals("全部")) {
            url = Config.DAIBAN_LIST;
        }else {
            url = Config.DAIBAN_LIST+"/"+type;
        }
        myOKHttp.requestList(url,null,RenWu.class,new OKHttpCallBack<List<RenWu>>() {
            @Override
            public void onSucess(List<RenWu> ll) {
                // A null or empty list adds no rows and shows "暂无内容".
                if ((ll != null) && ll.size() > 0) {
                    try {
                        for (int i = 0; i < ll.size(); i++) {
                            final RenWu rw = ll.get(i);
                            LayoutInflater inflater = LayoutInflater.from(context);
                            View view = inflater.inflate(R.layout.renwu_inflate,null);
                            TextView taskName = (TextView) view.findViewById(R.id.task_name);
                            TextView taskType = (TextView) view.findViewById(R.id.task_type);
                            TextView taskTime = (TextView) view.findViewById(R.id.task_time);
                            Typeface typeFace =Typeface.createFromAsset(context.getAssets(), "fonts/msyh.ttf");
                            taskName.setText(rw.getTaskName());
                            taskType.setText(rw.getSourceType());
                            taskTime.setText(MyUtil.formatTime(rw.getCreateDate()));
                            taskType.setTypeface(typeFace);
                            taskTime.setTypeface(typeFace);
                            TextView renWuType = (TextView) view.findViewById(R.id.taskType);
                            TextView renWuName = (TextView) view.findViewById(R.id.taskName);
                            TextView renWuSource = (TextView) view.findViewById(R.id.sourceType);
                            TextView renWuDate = (TextView) view.findViewById(R.id.deadlineDate);
                            // Final so the copy listener can read the code text shown on this row.
                            final TextView renWuCode= (TextView) view.findViewById(R.id.auditCode);

                            CardView cp = (CardView)view.findViewById(R.id.imCopy);
                            renWuType.setText(MyUtil.handleString(rw.getTaskType()));
                            renWuName.setText(MyUtil.handleString(rw.getTaskName()));
                            renWuSource.setText(MyUtil.handleString(rw.getSourceType()));
                            renWuDate.setText(MyUtil.formatTime(rw.getDeadlineDate()));
                            renWuCode.setText(MyUtil.handleString(rw.getAuditCode()));

                            // The test uses the text after handleString, so the button appears
                            // only when that text is non-empty.
                            if (!TextUtils.isEmpty(renWuCode.getText().toString())) {
                                cp.setVisibility(View.VISIBLE);
                                cp.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                            ClipData mClipData = ClipData.newPlainText("auditCode", renWuCode.getText().toString());
                                            clip.setPrimaryClip(mClipData);
                                            Toast.makeText(context, "文本已经复制成功！", Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });

                            }else {
                                cp.setVisibility(View.GONE);
                            }

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        Intent intent = new Intent(context, RwDetailActivity.class);
                                        // Passes the RenWu itself as an extra, so RenWu must be
                                        // Serializable or Parcelable for putExtra to accept it.
                                        intent.putExtra("data", rw);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            renWuAutomatic.addView(view);
                }
                } catch (Exception e) {
                    // An exception ends the loop; rows added before it stay on screen.
                    e.printStackTrace();
                }
                }else{
                    toast("暂无内容");
                }
            }


            @Override
            public void onFailure(String reason) {
                if (!TextUtils.isEmpty(reason)) {
                    Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds simple rows with only a name and a count, using the same URL rule as getRenWuList.
     */
    private void getRenWuListNew(final String type){
        renWuAutomatic.removeAllViews();
        MyOKHttp myOKHttp = MyOKHttp.getInstance(context);
        String url;
        if(type.equals("全部")) {
            url = Config.DAIBAN_LIST;
        }else {
            url = Config.DAIBAN_LIST+"/"+type;
        }
        myOKHttp.requestString(url,null,new OKHttpCallBack<String>() {

            @Override
            public void onSucess(String json) {
                if ((!TextUtils.isEmpty(json))) {
                    try {
                        // Expects a flat JSON object of name-to-count pairs, for example {"审核":
                        // 3}, which gives one row named 审核 showing 3.
                        JSONObject jsonObject = new JSONObject(json);
                        Iterator it = jsonObject.keys();
                        while (it.hasNext()) {// 遍历JSONObject
                            String key = (String) it.next().toString();
                            // org.json's getString turns non-string values into text, so a numeric
                            // count 3 is shown as "3".
                            String value = (String) jsonObject.getString(key);
                            LayoutInflater inflater = LayoutInflater.from(context);
                            View view = inflater.inflate(R.layout.renwu_inflate,null);
                            TextView taskName = (TextView) view.findViewById(R.id.task_nameNew);
                            TextView taskMsgNum = (TextView) view.findViewById(R.id.imMsgnum);
                            Typeface typeFace =Typeface.createFromAsset(context.getAssets(), "fonts/msyh.ttf");
                            taskName.setText(key);
                            taskMsgNum.setText(value);
                            // Rows are added in the order the keys iterator returns them.
                            renWuAutomatic.addView(view);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON leaves the list empty, since it was cleared before the
                        // request, and shows no message.
                        e.printStackTrace();
                    }
                }else{
                    // Only an empty body shows "暂无内容"; an empty object {} shows no rows and no
                    // message.
                    toast("暂无内容");
                }
            }


            @Override
            public void onFailure(String reason) {
                if (!TextUtils.isEmpty(reason)) {
                    // A failure with an empty reason shows nothing.
                    Toast.makeText(context, reason, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.automatic_add;
    }
}
