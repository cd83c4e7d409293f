/*
 * Builds a full-width popup whose content is a vertical list of centred white labels, one row per
 * entry of the two parallel arrays, all on the pop menu's background colour. Each row's click
 * listener closes the popup and then sends that row's message to whatever handler setHandler last
 * stored. The handler can be set or changed after construction, because it is read only at tap
 * time. Because the popup is focusable and outside-touchable, touching outside closes it.
 */
package com.welbefen.kit.internal.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.R;

/**
 * The share sheet at the bottom of a web screen (the setting mx_share_scalable_pop): a tap hands
 * the screen's handler its message: 7 WeChat, 8 WeChat Moments, 9 Weibo, 10 QQ, 11 QZone, 2 copy
 * the link, 3 open it in the browser. The page's menu (json) is not shown here.
 */
public class WebviewBottomSharePopMenu extends PopupWindow {

    /**
     * This array and NAMES are paired by index, so they must keep the same length and order; the
     * loop runs over MESSAGES.length, so a shorter NAMES would throw.
     */
    private static final int[] MESSAGES = {7, 8, 9, 10, 11, 2, 3};
    private static final int[] NAMES = {R.string.mx_web_share_weixin, R.string.mx_web_share_weixin_circle,
            R.string.mx_web_share_sina, R.string.mx_web_share_qq, R.string.mx_web_share_qzone,
            R.string.mx_web_menu_copy_link, R.string.mx_web_menu_open_in_browser};

    /**
     * Null until setHandler is called; a tap then only closes the sheet.
     */
    private Handler handler;

    public WebviewBottomSharePopMenu(Context context, String json) {
        super(context);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(context.getResources().getColor(R.color.mx_web_pop_menu_bg));
        // 12 dp converted to pixels, e.g. density 2.0 gives 24 px above and below each label.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < MESSAGES.length; i++) {
            // Copied into a final local so that each anonymous listener captures its own row's
            // message.
            final int what = MESSAGES[i];
            TextView item = new TextView(context);
            item.setText(NAMES[i]);
            item.setTextColor(context.getResources().getColor(android.R.color.white));
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, padding, 0, padding);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing comes first, so the sheet disappears whether or not a handler is
                    // present.
                    dismiss();
                    if (handler != null) {
                        handler.sendEmptyMessage(what);
                    }
                }
            });
            sheet.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(sheet);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A fully transparent drawable, so only the sheet's own colour shows.
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
