package com.welbefen.kit.ui.news.common;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * The news of the kit server: its categories (each a tab of news) and the path their pages of
 * news come from (ChildFragment's requestUrl).
 */
public class NewsManager {
    /** The categories: {"data": {"categories": [{"id": 1, "name": "..."}]}}. */
    public static final String CATEGORIES_URL = "/api/v1/news/categories";
    /** A page of a category's news (NewsHttpUtils.geteNewsRsult). */
    public static final String NEWS_URL = "/api/v1/news";

    /** The categories, or the error that kept them away. */
    public interface CategoriesCallBack {
        void onSuccess(List<NewsCategories> categories);

        void onFailure(MXError error);
    }

    /** Asks the kit server for the news categories, in its order. */
    public void getCategories(Context context, final CategoriesCallBack callBack) {
        MXAPI.getInstance(context).invokeRequest("GET", CATEGORIES_URL, null, null, null,
                new MXRequestCallBack(context) {
                    @Override
                    public void onSuccess(String result) {
                        List<NewsCategories> categories = new ArrayList<NewsCategories>();
                        try {
                            JSONObject data = JSON.parseObject(result).getJSONObject("data");
                            JSONArray array = data == null ? null : data.getJSONArray("categories");
                            for (int i = 0; array != null && i < array.size(); i++) {
                                NewsCategories category = new NewsCategories();
                                category.setId(array.getJSONObject(i).getIntValue("id"));
                                category.setName(array.getJSONObject(i).getString("name"));
                                categories.add(category);
                            }
                        } catch (JSONException e) {
                            callBack.onFailure(new MXError(0, e.getMessage()));
                            return;
                        }
                        callBack.onSuccess(categories);
                    }

                    @Override
                    public void onFailure(MXError error) {
                        callBack.onFailure(error);
                    }
                });
    }

    /** No screen of the news listens for a switch of network. */
    public void switchNetwork(int networkID) {
    }
}
