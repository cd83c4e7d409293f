package standin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The news of the stand-in. On the office server (under /office, for its signed-in session): the
 * dynamics, records and policy files lists of the home tab, and the pages of a dynamic and of a
 * record. On the kit server (for a signed-in token): the news categories, a page of a category's
 * news (its carousel figures and page "page" of "page_size" articles, from 0), and each
 * article's and figure's page. It holds what a test or the start example gives it.
 */
public class NewsRoutes {
    private final StandInServer server;
    private final List<JSONObject> dynamics = new ArrayList<JSONObject>();
    private final List<JSONObject> records = new ArrayList<JSONObject>();
    private final List<JSONObject> policies = new ArrayList<JSONObject>();
    private final List<JSONObject> categories = new ArrayList<JSONObject>();
    private final List<JSONObject> figures = new ArrayList<JSONObject>();
    private final List<JSONObject> articles = new ArrayList<JSONObject>();

    NewsRoutes(final StandInServer server) {
        this.server = server;
        officeList("/app/dynamic/list", dynamics);
        officeList("/app/record/list", records);
        officeList("/app/policy/list", policies);
        page(OfficeRoutes.BASE + "/app/dynamic/view/", dynamics, "dynamicId", "dynamicName");
        page(OfficeRoutes.BASE + "/app/record/view/", records, "recordId", "recordName");
        server.route("/api/v1/news/categories", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (server.signedIn(request) != null) {
                    request.send(200, data("categories", list(categories, null, 0, Integer.MAX_VALUE)));
                }
            }
        });
        server.route("/api/v1/news", new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (server.signedIn(request) != null) {
                    news(request);
                }
            }
        });
        page("/news/articles/", articles, "id", "title");
        page("/news/figures/", figures, "id", "title");
    }

    /** Adds a dynamic (top 1: shown on top); returns its id. */
    public synchronized String addDynamic(String name, String content, String created, int top) {
        return add(dynamics, "dynamicId", "dynamicName", name, content, created, top);
    }

    /** Adds a record (top 1: shown on top); returns its id. */
    public synchronized String addRecord(String name, String content, String created, int top) {
        return add(records, "recordId", "recordName", name, content, created, top);
    }

    /** Adds a policy file, a PDF served under /office/files/ (AccountRoutes). */
    public synchronized void addPolicy(String name, String created, String fileName, byte[] pdf) {
        JSONObject policy = new JSONObject();
        policy.put("policyName", name);
        policy.put("createtime", created);
        policy.put("file", server.account.addFile(fileName, pdf));
        policies.add(policy);
    }

    /** Adds a news category; returns its id. */
    public synchronized int addCategory(String name) {
        JSONObject category = new JSONObject();
        category.put("id", categories.size() + 1);
        category.put("name", name);
        categories.add(category);
        return categories.size();
    }

    /** Adds a carousel figure (without a picture) to the category. */
    public synchronized void addFigure(int category, String title) {
        JSONObject figure = new JSONObject();
        figure.put("id", figures.size() + 1);
        figure.put("category", category);
        figure.put("title", title);
        figure.put("content", title);
        figure.put("pic_url", "");
        figures.add(figure);
    }

    /** Adds an article (without pictures) to the category; the newest comes first. */
    public synchronized void addArticle(int category, String title, String author, String content, long created) {
        JSONObject article = new JSONObject();
        article.put("id", articles.size() + 1);
        article.put("category", category);
        article.put("title", title);
        article.put("author", author);
        article.put("content", content);
        article.put("created", created);
        article.put("reading", 0);
        article.put("pic_url", "");
        article.put("pic_urls", new JSONArray());
        article.put("article_type", "text");
        articles.add(0, article);
    }

    private static String add(List<JSONObject> list, String idKey, String nameKey, String name, String content,
                              String created, int top) {
        JSONObject item = new JSONObject();
        String id = String.valueOf(list.size() + 1);
        item.put(idKey, id);
        item.put(nameKey, name);
        item.put("content", content);
        item.put("createtime", created);
        item.put("top", top);
        item.put("titleImgUrl", "");
        list.add(item);
        return id;
    }

    private void officeList(String path, final List<JSONObject> items) {
        server.route(OfficeRoutes.BASE + path, new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                if (server.office.user(request) != null) {
                    JSONArray list = list(items, null, 0, Integer.MAX_VALUE);
                    // A policy file's address, on the office server the request came to.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.getJSONObject(i).containsKey("file")) {
                            list.getJSONObject(i).put("policyUrl", "http://" + request.exchange.getRequestHeaders().getFirst("Host")
                                    + OfficeRoutes.BASE + list.getJSONObject(i).remove("file"));
                        }
                    }
                    request.send(200, list.toJSONString());
                }
            }
        });
    }

    /** The page of an item of the list: its name as the title, its content as the body. */
    private void page(final String path, final List<JSONObject> items, final String idKey, final String nameKey) {
        server.route(path, new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                JSONObject item = find(items, idKey, request.path().substring(path.length()));
                if (item == null) {
                    request.send(404, StandInServer.error("no such page"));
                } else {
                    request.sendHtml(200, "<html><head><title>" + item.getString(nameKey) + "</title></head><body>"
                            + item.getString("content") + "</body></html>");
                }
            }
        });
    }

    private synchronized JSONObject find(List<JSONObject> items, String idKey, String id) {
        for (JSONObject item : items) {
            if (id.equals(item.getString(idKey))) {
                return item;
            }
        }
        return null;
    }

    private void news(StandInServer.Request request) throws IOException {
        Map<String, String> query = request.query();
        String category = query.get("category_id");
        int size = Integer.parseInt(query.get("page_size"));
        int from = Integer.parseInt(query.get("page")) * size;
        String host = "http://" + request.exchange.getRequestHeaders().getFirst("Host");
        JSONObject data = new JSONObject();
        data.put("articles", withPages(list(articles, category, from, size), host + "/news/articles/"));
        data.put("carousel_figures", withPages(list(figures, category, 0, Integer.MAX_VALUE), host + "/news/figures/"));
        JSONObject body = new JSONObject();
        body.put("data", data);
        request.send(200, body.toJSONString());
    }

    /** The items (of the category, when one is given) from index from on, at most count. */
    private synchronized JSONArray list(List<JSONObject> items, String category, int from, int count) {
        JSONArray list = new JSONArray();
        int index = 0;
        for (JSONObject item : items) {
            if (category == null || category.equals(item.getString("category"))) {
                if (index >= from && list.size() < count) {
                    list.add(item.clone());
                }
                index++;
            }
        }
        return list;
    }

    private static JSONArray withPages(JSONArray items, String pages) {
        for (int i = 0; i < items.size(); i++) {
            items.getJSONObject(i).put("url", pages + items.getJSONObject(i).getString("id"));
        }
        return items;
    }

    private static String data(String key, Object value) {
        JSONObject data = new JSONObject();
        data.put(key, value);
        JSONObject body = new JSONObject();
        body.put("data", data);
        return body.toJSONString();
    }
}
