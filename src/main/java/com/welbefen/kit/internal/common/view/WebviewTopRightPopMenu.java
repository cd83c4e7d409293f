package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.StyleUtil;
import com.welbefen.kit.ui.web.WebManager;

import org.apache.cordova.CordovaActivity;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * The drop-down menu under a web screen's "more" button. Without a menu from the page it offers
 * the link's actions, which it hands to the screen's handler as messages (2 copy the link, 3 open
 * it in the browser, 4 the text size panel). A menu the page set ([{"key", "icon", "title"}])
 * lists its titles instead; a tap hands the item's key to the web manager's menu listeners.
 */
public class WebviewTopRightPopMenu extends PopupWindow {

    private final Context context;
    private final LinearLayout items;
    private Handler handler;

    public WebviewTopRightPopMenu(Context context, String json) {
        super(context);
        this.context = context;
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        items.setBackgroundColor(context.getResources().getColor(R.color.mx_web_pop_menu_bg));
        setContentView(items);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
        if (TextUtils.isEmpty(json)) {
            addMessageItem(R.string.mx_web_menu_copy_link, 2);
            addMessageItem(R.string.mx_web_menu_open_in_browser, 3);
            addMessageItem(R.string.mx_web_menu_text_size, 4);
        } else {
            addPageItems(json);
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** The menu's background, "AARRGGBB". */
    public void setBackgroundColor(String color) {
        items.setBackgroundColor(StyleUtil.argbFromString(color));
    }

    /** The drawable the kit has under the icon's name; a plain one for a name it lacks. */
    public int getDrawableResource(String icon) {
        int id = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
        return id != 0 ? id : R.drawable.mx_web_menu_icon;
    }

    private void addMessageItem(int text, final int what) {
        addItem(context.getString(text)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (handler != null) {
                    handler.sendEmptyMessage(what);
                }
            }
        });
    }

    private void addPageItems(String json) {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                final String key = array.getJSONObject(i).optString("key");
                addItem(array.getJSONObject(i).optString("title")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        WebManager webManager = ((CordovaActivity) context).getWebManager();
                        for (WebManager.WebViewPopListener listener : webManager.getPopListenerList()) {
                            listener.onPopItemClickListener(key);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            // A menu that isn't a list of items leaves the drop-down empty.
        }
    }

    private TextView addItem(String text) {
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextColor(context.getResources().getColor(android.R.color.white));
        item.setTextSize(15);
        item.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        item.setPadding(padding * 2, padding, padding * 2, padding);
        items.addView(item);
        return item;
    }
}
