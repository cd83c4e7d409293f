package standin;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The kit server's web pages (the web apps the kit's web screens open), under /h5/pages/: each a
 * title and the script that runs once Cordova is ready ("deviceready"), calling the app's Cordova
 * plug-ins with cordova.exec. It holds what a test or the start example gives it.
 */
public class WebRoutes {
    static final String PAGES = "/h5/pages/";
    private final Map<String, String> pages = new LinkedHashMap<String, String>();

    WebRoutes(StandInServer server) {
        server.route(PAGES, new StandInServer.Route() {
            public void handle(StandInServer.Request request) throws IOException {
                String page = page(request.path().substring(PAGES.length()));
                if (page == null) {
                    request.send(404, StandInServer.error("no such page"));
                } else {
                    request.sendHtml(200, page);
                }
            }
        });
    }

    /** Adds a page with its title and the script it runs when ready; returns its path. */
    public synchronized String addPage(String title, String script) {
        String name = (pages.size() + 1) + ".html";
        pages.put(name, "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + title + "</title>\n"
                + "<script src=\"cordova.js\"></script>\n"
                + "<script>document.addEventListener('deviceready', function () {\n" + script + "\n});</script>\n"
                + "</head><body><h1>" + title + "</h1></body></html>");
        return PAGES + name;
    }

    private synchronized String page(String name) {
        return pages.get(name);
    }
}
