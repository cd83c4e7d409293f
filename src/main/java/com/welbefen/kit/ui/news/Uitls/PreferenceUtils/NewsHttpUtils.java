package com.welbefen.kit.ui.news.Uitls.PreferenceUtils;

import android.content.Context;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.callback.MXRequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The news calls to the kit server.
 */
public class NewsHttpUtils {
    private static NewsHttpUtils instance;
    private final Context context;

    private NewsHttpUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NewsHttpUtils getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NewsHttpUtils(context);
        }
        return instance;
    }

    /**
     * Asks requestUrl (a path of the kit server) for a page of news: page pageNumber (from 0) of
     * pageSize articles of the category, with the category's carousel figures. The keyword, the
     * tag and the group narrow it down when given (null: not sent). The reply's text goes to
     * callBack: {"data": {"articles": [...], "carousel_figures": [...]}}.
     */
    public void geteNewsRsult(String requestUrl, String keyWord, String category, String tag, int pageSize,
                              int pageNumber, String groupId, MXRequestCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        add(params, "keyword", keyWord);
        add(params, "category_id", category);
        add(params, "tag", tag);
        add(params, "page_size", String.valueOf(pageSize));
        add(params, "page", String.valueOf(pageNumber));
        add(params, "group_id", groupId);
        MXAPI.getInstance(context).invokeRequest("GET", requestUrl, params, null, null, callBack);
    }

    private static void add(List<NameValuePair> params, String name, String value) {
        if (value != null) {
            params.add(new BasicNameValuePair(name, value));
        }
    }
}
