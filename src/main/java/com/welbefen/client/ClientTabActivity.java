package com.welbefen.client;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garvanix.office.R;
import com.garvanix.office.activity.ModifyPsdActivity;
import com.garvanix.office.activity.OfficeActivityNew;
import com.garvanix.office.activity.WebViewActivity;
import com.garvanix.office.activity.YuYueActivity;
import com.garvanix.office.common.Config;
import com.garvanix.office.myokhttp.MyOKHttp;
import com.garvanix.office.myokhttp.OKHttpCallBack;
import com.garvanix.office.util.MyUtil;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import quadaVan.GlobalParameter;

/**
 * The main screen once signed in. It signs in to the office server, then opens its office tab
 * (OfficeActivityNew), or the page or appointment it was started for; its drawer holds the
 * account's entries.
 */
public class ClientTabActivity extends RootActivity implements View.OnClickListener {
    /** The drawer the office homes open from their menu button. */
    public static DrawerLayout drawerLayout;

    private static ClientTabActivity instance;
    private int curTabIndex = 0;

    public static ClientTabActivity getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_client_tab);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        findViewById(R.id.tab_menu).setOnClickListener(this);
        findViewById(R.id.tab_office).setOnClickListener(this);
        findViewById(R.id.drawer_office).setOnClickListener(this);
        findViewById(R.id.drawer_modify_password).setOnClickListener(this);
        findViewById(R.id.drawer_logout).setOnClickListener(this);
        MXCurrentUser user = MXAPI.getInstance(this).currentUser();
        if (user != null) {
            checkLogin(this, user.getLoginName());
        }
        if (!openFor(getIntent())) {
            showTab(0);
        }
        MXKit.MXTabActivityStatusListener tabListener = MXKit.getInstance().getTabActivityStatusListener();
        if (tabListener != null) {
            tabListener.onCreate(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MXKit.MXTabActivityStatusListener tabListener = MXKit.getInstance().getTabActivityStatusListener();
        if (tabListener != null) {
            tabListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openFor(intent);
    }

    /** Opens the page ("url") or the appointment ("leaderappointId", "pushType") it was started for. */
    private boolean openFor(Intent intent) {
        String url = intent.getStringExtra("url");
        String leaderappointId = intent.getStringExtra("leaderappointId");
        if (!TextUtils.isEmpty(url)) {
            startActivity(new Intent(this, WebViewActivity.class).putExtra("url", url));
            return true;
        }
        if (!TextUtils.isEmpty(leaderappointId)) {
            AppApplication.leaderappointId = leaderappointId;
            AppApplication.CLICK = "2".equals(intent.getStringExtra("pushType")) ? 0 : 1;
            startActivity(new Intent(this, YuYueActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return true;
        }
        return false;
    }

    private void showTab(int index) {
        curTabIndex = index;
        startActivity(new Intent(this, OfficeActivityNew.class)
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tab_menu) {
            drawerLayout.openDrawer(GravityCompat.START);
        } else if (id == R.id.tab_office || id == R.id.drawer_office) {
            drawerLayout.closeDrawers();
            showTab(0);
        } else if (id == R.id.drawer_modify_password) {
            drawerLayout.closeDrawers();
            startActivity(new Intent(this, ModifyPsdActivity.class));
        } else if (id == R.id.drawer_logout) {
            AppApplication.logOut(this);
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        MXKit.MXTabActivityStatusListener tabListener = MXKit.getInstance().getTabActivityStatusListener();
        if (tabListener != null) {
            tabListener.onDestroy(this);
        }
        if (instance == this) {
            instance = null;
            drawerLayout = null;
        }
        super.onDestroy();
    }

    /** The index of the tab on show. */
    public int getCurTabTag() {
        return curTabIndex;
    }

    /**
     * Signs the user in to the office server (secretKey = MD5(loginName + Config.LOGIN_MIYAO)),
     * which sets AppApplication.IS_LOGIN; the office screens wait for it before they load.
     */
    public static void checkLogin(final Context context, String loginName) {
        Map<String, String> map = new HashMap<>();
        map.put("username", loginName);
        map.put("secretKey", MyUtil.getMD5(loginName + Config.LOGIN_MIYAO));
        map.put("appToken", TextUtils.isEmpty(AppApplication.imToken) ? "" : AppApplication.imToken);
        map.put("model", Build.MANUFACTURER.contains("HUAWEI") ? "1" : "0");
        MyOKHttp.getInstance(context).requestString(Config.LOGIN_LOGIN, map, new OKHttpCallBack<String>() {
            @Override
            public void onSucess(String result) {
                AppApplication.lOGIN_INFO = result;
                try {
                    context.sendBroadcast(new Intent("hiddenOffice").setPackage(context.getPackageName()));
                    if (new JSONObject(result).getBoolean("success")) {
                        AppApplication.IS_LOGIN = true;
                        GlobalParameter.saveLocalData(context, "loginTimeMs", System.currentTimeMillis() + "");
                    }
                } catch (JSONException e) {
                    Log.w("ClientTabActivity", "office sign-in reply: " + result, e);
                }
            }

            @Override
            public void onFailure(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
