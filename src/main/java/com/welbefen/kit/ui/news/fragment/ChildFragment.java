/*
 * Shows one news category as a pull-to-refresh article list, with an optional carousel header,
 * filled from a remote request sent through NewsHttpUtils. On view creation it either fetches at
 * once or, when isNetWorkSwitch is false, first shows a cached NewsData stored under a key built
 * from the login name and position, then fetches. A refresh requests page 0 and refills
 * articleLists and carouSalLists in place. A load-more requests the category's next page, appends
 * it, and is gated by the loadingMore flag. Page numbers live on the shared NewsCategories entries
 * and are updated by the small callbacks that refreshData passes into getNewsData, and every
 * parsed response is written back to the same cache key.
 */
package com.welbefen.kit.ui.news.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.MXBannerViewPaper;
import com.welbefen.kit.internal.common.view.XListView;
import com.welbefen.kit.internal.common.view.cal.IXListViewListener;
import com.welbefen.kit.ui.news.Uitls.PreferenceUtils.NewsHttpUtils;
import com.welbefen.kit.ui.news.adapter.NewsArticlesAdapter;
import com.welbefen.kit.ui.news.common.NewsArticles;
import com.welbefen.kit.ui.news.common.NewsCarouSal;
import com.welbefen.kit.ui.news.common.NewsCategories;
import com.welbefen.kit.ui.news.common.NewsData;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯Fragment
 */
@SuppressLint("ValidFragment")
public class ChildFragment extends Fragment implements IXListViewListener {

    private XListView listView;
    private NewsArticlesAdapter adapter;
    /**
     * The list object the current adapter was built on; setListView compares it by reference with
     * articleLists to decide whether the adapter can be reused.
     */
    private List<NewsArticles> adapterArticles;
    /**
     * Scratch buffer that holds only the articles of the latest load-more page before they are
     * appended to articleLists.
     */
    private List<NewsArticles> articlesArrayList=new ArrayList<>();
    private NewsData newsData;
    private List<NewsCategories> categoryLists;
    /**
     * Accumulated articles of this category, shared by the adapter, the cache and invilidateView.
     */
    private List<NewsArticles> articleLists=new ArrayList<>();
    private List<NewsCarouSal> carouSalLists=new ArrayList<>();
    private LinearLayout news_waiting;
    private TextView news_waitting_tips;
    /**
     * Index into categoryLists, and also part of the cache key.
     */
    private int position;
    private Context context;
    /**
     * True when no load-more request is in flight; refreshData sets it false, and the
     * empty-result, failure and parse paths set it back to true.
     */
    private boolean loadingMore=true;
    private MXCurrentUser currentUser;
    private MXBannerViewPaper mxBannerViewPaper;
    private boolean isNetWorkSwitch=false;
    private String groupId;
    /**
     * Page size sent with every request, and the threshold invilidateView uses to decide whether a
     * further page may exist.
     */
    private int limit=20;
    private String requestUrl;
    public  ChildFragment(){
    }
    /**
     * Only this constructor supplies context, categories, URL and group id; the no-argument one
     * leaves them null, and refreshData then sends nothing because categoryLists is null.
     */
    public ChildFragment(Context context, List<NewsCategories> categoryLists, int position, boolean isNetWorkSwitch, String groupId, String requestUrl){
        this.context=context;
        this.position=position;
        this.categoryLists=categoryLists;
        this.isNetWorkSwitch=isNetWorkSwitch;
        this.groupId=groupId;
        this.requestUrl=requestUrl;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.child_fragment, null);
        listView= (XListView) view.findViewById(R.id.home_list);
        news_waiting= (LinearLayout) view.findViewById(R.id.news_waiting);
        news_waitting_tips= (TextView) view.findViewById(R.id.news_waitting_tips);
        // Must run after the three findViewById calls, since initView uses those views at once.
        initView();
        return view;
    }

    private void initView() {
        listView.setHasMore(true);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setRefreshTime(WBSysUtils.getNowTime(getString(R.string.mx_refresh_format_m_d)));
        news_waiting.setVisibility(View.VISIBLE);
        currentUser = MXAPI.getInstance(context).currentUser();
       if(isNetWorkSwitch){
           refreshData(position,false,false);
       }else{
           // Reads the same key that parserResult and parseLoadMoreResult write, so each user and
           // category position has its own cached page.
           newsData= (NewsData) WBSysUtils.readObj("news_data_key"+currentUser.getLoginName()+""+position);
           if(newsData!=null){
               articleLists=newsData.getArticles();
               carouSalLists=newsData.getCarouselFigures();
               if(articleLists!=null&&articleLists.size()!=0){
                   news_waiting.setVisibility(View.GONE);
                   // Cached articles are bound and shown right away, and stay visible until the
                   // asynchronous request below answers.
                   setListView(false);
               }
               // Fresh lists are created so the network result fills new objects; the adapter
               // shown above stays bound to the cached list, and the next setListView(false)
               // builds a new adapter.
               articleLists=new ArrayList<>();
               carouSalLists=new ArrayList<>();
               refreshData(position,false,false);
           }else{
               articleLists=new ArrayList<>();
               carouSalLists=new ArrayList<>();
               refreshData(position,false,false);
           }
       }
    }

    private void invilidateView(List<NewsArticles> article, List<NewsCarouSal> carouSal) {
        // Example with limit 20: zero articles shows the waiting panel with the no-data text and
        // turns off paging; 7 articles hide it and turn off paging, since a short page means no
        // more; 20 articles turn paging on.
        if(article.size()==0){
            //不显示
            news_waiting.setVisibility(View.VISIBLE);
            listView.setPullLoadEnable(false);
            listView.setHasMore(false);
            // Guards getResources, because this can run from a network callback after the fragment
            // has been detached.
            if(isAdded()){
                news_waitting_tips.setText(getResources().getString(R.string.mx_no_data));
            }
        }else if(article.size()!=0 &&article.size()<limit){
            //不显示
            news_waiting.setVisibility(View.GONE);
            listView.setPullLoadEnable(false);
            listView.setHasMore(false);
        }else{
            //显示
            news_waiting.setVisibility(View.GONE);
            listView.setPullLoadEnable(true);
            listView.setHasMore(true); 
        }

        // Overrides the panel choice made above: it stays visible only when articles and carousel
        // are both empty, so 0 articles with 3 carousel images hides it.
        if(carouSal.size()==0&&article.size()==0){
            news_waiting.setVisibility(View.VISIBLE);
            if(isAdded()){
                news_waitting_tips.setText(getResources().getString(R.string.mx_no_data));
            }
        }else{
            news_waiting.setVisibility(View.GONE);
        }

        // This reads the field loaded from the cache in initView, not the local NewsData built
        // while parsing, so cached articles keep the panel hidden.
        if(newsData!=null && newsData.getArticles()!=null && newsData.getArticles().size()!=0){
            news_waiting.setVisibility(View.GONE);
        }

    }


    private void refreshData(final int position, final boolean isLoadMore, final boolean isPulldown){
        // With no categories nothing is requested and the list indicators are left as they are.
        if(categoryLists!=null&&categoryLists.size()!=0){
            if(isLoadMore){
                // A second load-more while one is running is dropped here.
                if(loadingMore){
                    loadingMore=false;
                    // Example: stored page 2 requests page 3, and the callback below stores 3 once
                    // the request succeeds.
                    int pageNumber=categoryLists.get(position).getPageNumber()+1;
                    getNewsData(null, String.valueOf(categoryLists.get(position).getId()),limit,pageNumber,isLoadMore,isPulldown, new MXRequestCallBack(context) {
                        @Override
                        public void onSuccess(String result) {
                            // Reads the stored page again instead of the captured local;
                            // getNewsData calls this before it looks at the body, so the counter
                            // moves forward even when the body is empty.
                            int pageNumber=categoryLists.get(position).getPageNumber()+1;
                            categoryLists.get(position).setPageNumber(pageNumber);
                        }

                        @Override
                        public void onFailure(MXError error) {

                        }
                    });
                }
            }else{
                // A first load or pull-down always starts from page 0, and the stored page is
                // reset to match.
                getNewsData(null, String.valueOf(categoryLists.get(position).getId()),limit,0,isLoadMore,isPulldown, new MXRequestCallBack(context) {
                    @Override
                    public void onSuccess(String result) {
                        //第一次刷新新闻页数为0
                        categoryLists.get(position).setPageNumber(0);
                    }

                    @Override
                    public void onFailure(MXError error) {

                    }
                });
            }
        }

    }

    private void getNewsData(String keyWord, final String cate,int pagesize,int pageNumber, final boolean isLoadMore, final boolean isPulldown, final MXRequestCallBack mxRequestCallBack){
        // Passes the category id, page size, page number and group id to requestUrl; keyWord and
        // the fourth argument are null from every caller here.
        NewsHttpUtils.getInstance(context).geteNewsRsult(requestUrl,keyWord,cate,null,pagesize,pageNumber,groupId, new MXRequestCallBack(context) {
            @Override
            public void onSuccess(String result) {
                if(isPulldown){
                    MXLog.e("===kkkkooo==","cate="+cate+"   "+result);
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                // The caller's callback runs first, so the category's page number is updated
                // before the body is parsed.
                if(mxRequestCallBack!=null){
                    mxRequestCallBack.onSuccess(null);
                }
                if(TextUtils.isEmpty(result)){
                    if(isLoadMore){
                        // With an empty body nothing is parsed, so only the load-more gate is
                        // reopened.
                        loadingMore=true;
                    }
                    return;
                }
                // A load-more appends to the list already bound; any other request replaces the
                // lists and rebinds the view.
                if(isLoadMore){
                    parseLoadMoreResult(result);
                }else{
                    parserResult(result,isPulldown);
                    setListView(isPulldown);
                }
            }

            @Override
            public void onFailure(MXError error) {
                // Shows the error message, then leaves whatever lists are already held on screen
                // and recomputes the panel and paging from them.
                WBSysUtils.toast(context,""+error.getMessage(), Toast.LENGTH_SHORT);
                loadingMore=true;
                listView.stopRefresh();
                listView.stopLoadMore();
                news_waiting.setVisibility(View.GONE);
                invilidateView(articleLists,carouSalLists);
                if(mxRequestCallBack!=null){
                    // Passes null rather than the error; both callbacks built in refreshData
                    // ignore failures.
                    mxRequestCallBack.onFailure(null);
                }
            }
        });
    }


    /**
     * 解析最新数据
     * @param result 请求下来的json数据
     * @param isPulldown 是否为下拉刷新
     */
    private void parserResult(String result, boolean isPulldown){
        news_waiting.setVisibility(View.GONE);
        try {
            JSONObject object = JSON.parseObject(result);
            JSONObject dataObject = object.getJSONObject("data");
            // When "data" is missing or empty, the previous lists and cache are left untouched.
            if(dataObject!=null&&dataObject.size()!=0){
                // The lists are cleared in place rather than replaced, so an adapter bound to
                // articleLists sees the new content on a pull-down.
                if(articleLists.size()!=0){
                    articleLists.clear();
                }
                if(carouSalLists.size()!=0){
                    carouSalLists.clear();
                }
                //解析文章
                JSONArray articleJSONArray=dataObject.getJSONArray("articles");
                if(articleJSONArray!=null && !articleJSONArray.isEmpty()){
                    for(int i=0;i<articleJSONArray.size();i++){
                        NewsArticles newsArticles=new NewsArticles();
                        JSONObject object1 = articleJSONArray.getJSONObject(i);
                        newsArticles.setContent(object1.getString("content"));
                        newsArticles.setCreated(object1.getLong("created"));
                        newsArticles.setId(object1.getIntValue("id"));
                        newsArticles.setPicUrl(object1.getString("pic_url"));
                        newsArticles.setReading(object1.getIntValue("reading"));
                        newsArticles.setTitle(object1.getString("title"));
                        newsArticles.setUrl(object1.getString("url"));
                        newsArticles.setArticle_type(object1.getString("article_type"));
                        JSONArray picUrlsArray = object1.getJSONArray("pic_urls");
                        List<String> picUrls=new ArrayList<>();
                        if(picUrlsArray!=null && !picUrlsArray.isEmpty()){
                            for(int j=0;j<picUrlsArray.size();j++){
                                picUrls.add(picUrlsArray.getString(j));
                            }
                        }
                        newsArticles.setPic_urls(picUrls);
                        // Author is set only when non-empty, and displayTop only when the key
                        // exists; otherwise NewsArticles keeps its own defaults.
                        if(!TextUtils.isEmpty(object1.getString("author"))){
                            newsArticles.setAuthor(object1.getString("author"));
                        }
                        if(object1.containsKey("displayTop")){
                            newsArticles.setDisplayTop(object1.getBoolean("displayTop"));
                        }
                        articleLists.add(newsArticles);
                    }
                }
                //解析轮播图
                JSONArray carouselArray = dataObject.getJSONArray("carousel_figures");
                if(carouselArray!=null && carouselArray.size()!=0){
                    for(int j=0;j<carouselArray.size();j++){
                        NewsCarouSal newsCarouSal=new NewsCarouSal();
                        JSONObject object1 = carouselArray.getJSONObject(j);
                        newsCarouSal.setUrl(object1.getString("url"));
                        newsCarouSal.setTitle(object1.getString("title"));
                        newsCarouSal.setPicUrl(object1.getString("pic_url"));
                        carouSalLists.add(newsCarouSal);
                    }
                }
                // A local NewsData; the field read by invilidateView keeps the value loaded from
                // the cache.
                NewsData newsData=new NewsData();
                newsData.setCategories(categoryLists);
                newsData.setCarouselFigures(carouSalLists);
                newsData.setArticles(articleLists);
                WBSysUtils.saveObj("news_data_key"+currentUser.getLoginName()+""+position,newsData);
            }
        }catch (JSONException e){}
    }

    /**
     * 加载更多解析
     * @param result
     */
    private void parseLoadMoreResult(String result){
        try {
            JSONObject object = JSON.parseObject(result);
            JSONObject dataObject = object.getJSONObject("data");
            // A response without data ends paging in the else branch below.
            if(dataObject!=null&&dataObject.size()!=0){
                if(articlesArrayList.size()!=0){
                    articlesArrayList.clear();
                }
                JSONArray articleJSONArray=dataObject.getJSONArray("articles");
                if(articleJSONArray!=null && !articleJSONArray.isEmpty()){
                    for(int i=0;i<articleJSONArray.size();i++){
                        NewsArticles newsArticles=new NewsArticles();
                        JSONObject object1 = articleJSONArray.getJSONObject(i);
                        newsArticles.setContent(object1.getString("content"));
                        newsArticles.setCreated(object1.getLong("created"));
                        newsArticles.setId(object1.getIntValue("id"));
                        newsArticles.setPicUrl(object1.getString("pic_url"));
                        newsArticles.setReading(object1.getIntValue("reading"));
                        newsArticles.setTitle(object1.getString("title"));
                        newsArticles.setUrl(object1.getString("url"));
                        if(!TextUtils.isEmpty(object1.getString("author"))){
                            newsArticles.setAuthor(object1.getString("author"));
                        }
                        if(object1.containsKey("displayTop")){
                            newsArticles.setDisplayTop(object1.getBoolean("displayTop"));
                        }
                        articlesArrayList.add(newsArticles);
                    }
                    // Articles are appended only after the whole page has been parsed.
                    articleLists.addAll(articlesArrayList);
                }
                // Only an empty page ends paging here; a short page, such as 5 of 20, leaves
                // load-more enabled.
                if(0==articlesArrayList.size()){
                    listView.setHasMore(false);
                    listView.setPullLoadEnable(false);
                }
                // Relies on adapter already being bound to articleLists by an earlier setListView
                // call.
                adapter.notifyDataSetChanged();
                loadingMore=true;
                NewsData newsData=new NewsData();
                newsData.setArticles(articleLists);
                newsData.setCarouselFigures(carouSalLists);
                newsData.setCategories(categoryLists);
                WBSysUtils.saveObj("news_data_key"+currentUser.getLoginName()+""+position,newsData);
            }else{
                listView.setHasMore(false);
                listView.setPullLoadEnable(false);
                loadingMore=true;
            }
        }catch (JSONException e){

        }
    }

    private void setListView(boolean isPulldown) {
        if(context!=null){
            if(listView!=null && mxBannerViewPaper!=null){
                // The old banner header is removed first, so repeated calls, such as a refresh or
                // a configuration change, do not stack headers.
                listView.removeHeaderView(mxBannerViewPaper);
            }
            if(carouSalLists!=null && carouSalLists.size()>0){
                if(context!=null){
                    // A new banner is built from the current carousel list each time, and onResume
                    // and onPause control this instance.
                    mxBannerViewPaper=new MXBannerViewPaper(context,carouSalLists,true);
                    listView.addHeaderView(mxBannerViewPaper);
                }
            }
            // Paging flags and the waiting panel are recomputed before the adapter is bound.
            invilidateView(articleLists,carouSalLists);
            // A pull-down reuses the existing adapter when it is bound to articleLists, which was
            // refilled in place. Otherwise a new adapter is bound to the current articleLists.
            if(isPulldown && adapter!=null && adapterArticles==articleLists){
                adapter.notifyDataSetChanged();
            }else{
                adapterArticles=articleLists;
                adapter=new NewsArticlesAdapter(context,articleLists);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }

        }
    }


    @Override
    public void onRefresh() {
        // A pull-down reloads page 0 and may reuse the existing adapter in setListView.
        refreshData(position,false,true);

    }

    @Override
    public void onLoadMore() {
        // Requests the next page and is ignored while a load-more is already pending.
        refreshData(position,true,false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mxBannerViewPaper!=null){
            // Turns the banner's wheel on while the fragment is resumed; onPause turns it off.
            mxBannerViewPaper.setWheel(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mxBannerViewPaper!=null){
            mxBannerViewPaper.setWheel(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the banner header and goes through the pull-down path, so the existing adapter
        // is kept when it is still bound to articleLists.
        setListView(true);
    }

}
