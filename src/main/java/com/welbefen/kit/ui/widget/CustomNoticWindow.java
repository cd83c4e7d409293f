/*
 * Shows one notice banner at a time as an overlay window near the top of the screen, with an icon,
 * title and text. showNoticWindow builds the window parameters and the view, adds it through the
 * WindowManager, plays the notify sound and schedules a hide after 3 seconds. A tap launches
 * appUrl and hides the banner, while a drag only hides it. The isShow flag, windowManager,
 * floatView and the pending hide runnable are shared between show and hide, and hideNoticWindow
 * clears them so the next show can run.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

public class CustomNoticWindow {
    private static CustomNoticWindow instance;

    private CustomNoticWindow() {
    }

    ;

    private WindowManager windowManager;

    private View floatView = null;

    private WindowManager.LayoutParams windowParam;

    private boolean isShow = false;

    float downX = 0;
    float downY = 0;

    /**
     * Creates the instance lazily on the first call, so every caller shares the same flag and
     * window.
     */
    public static CustomNoticWindow getInstance() {
        if (instance == null) {
            instance = new CustomNoticWindow();
        }

        return instance;
    }

    private View getFloatView(final Context context, String icon, String title, String content, final String appUrl) {
        //加载布局
        View floatView = View.inflate(context, R.layout.mx_notic_float_view_layout, null);
        TextView notic_title = (TextView) floatView.findViewById(R.id.mx_notic_title);
        TextView notic_content = (TextView) floatView.findViewById(R.id.mx_notic_content);
        ImageView notic_icon = (ImageView) floatView.findViewById(R.id.mx_notic_icon);
        notic_title.setText(title);
        notic_content.setText(content);

        if(!TextUtils.isEmpty(icon)){
            if(icon.startsWith("drawable")){
                String iconName = icon.replace("drawable://","");
                int iconId = context.getResources().getIdentifier(iconName,"drawable",context.getPackageName());
                if(iconId>0){
                    ImageLoader.getInstance().displayImage(iconId,notic_icon, MXKit.getInstance().getAppIconImageOptions());
                }
            }else{
                // Any other non-empty string goes to the image loader as an image address.
                ImageLoader.getInstance().displayImage(icon, notic_icon, MXKit.getInstance().getAppIconImageOptions());
            }

        }

        floatView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        float offsetX = event.getX() - downX;
                        // More than 20 px of movement on either axis counts as a drag: a down at
                        // (100,50) and an up at (110,80) gives dy 30, so the banner hides without
                        // launching.
                        boolean isMove = Math.abs(event.getY() - downY) > 20 || Math.abs(offsetX) > 20;
                        if (isMove) {
                            hideNoticWindow();
                        } else {
                            //跳转
                            if (!TextUtils.isEmpty(appUrl)) {
                                MXUIEngine.getInstance().getAppCenterManager().launchAppByUrl(context, appUrl);
                            }
                            hideNoticWindow();
                        }

                        downX = 0;
                        downY = 0;

                        break;
                }
                // Consuming every event, including ACTION_DOWN, is what lets this listener receive
                // the later UP or CANCEL.
                return true;

            }
        });
        return floatView;
    }

    public void showNoticWindow(final Context context, String icon, String title, String content,
                                final String appUrl) {
        // While a banner is visible, later notices are dropped, not queued.
        if (isShow) {
            return;
        }
        isShow = true;
        // From Android O, app overlays must use TYPE_APPLICATION_OVERLAY; older versions use the
        // priority-phone type.
        int windowType = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Full width and content height; FLAG_NOT_TOUCH_MODAL lets touches outside the banner
        // reach the windows behind it.
        windowParam = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, windowType, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, PixelFormat.TRANSLUCENT);
        // 窗口置顶，位于状态栏下方
        WindowManager.LayoutParams params = windowParam;
        params.gravity = Gravity.TOP;
        params.x = 0;
        // For example, 48 dp at density 3 is 144 px, plus a 72 px status bar, plus 20, which
        // places the banner 236 px from the top.
        params.y = WindowUtils.dip2px(context, 48) + getStatusBarHeight(context) + 20;
        params.verticalMargin = 0;
        params.horizontalMargin = 15;

        floatView = getFloatView(context, icon, title, content, appUrl);
        windowManager.addView(floatView, windowParam);

        MXAPI.getInstance(context).startNotifySound(context);

        Log.d("MyTag", "AppApplication onChatNotify showNoticWindow:" + isShow);
        handler = new Handler(context.getMainLooper());
        // Cancels any hide still pending from an earlier show before the new one is scheduled.
        removeRunnable();
        disWinRunnable = new Runnable() {
            @Override
            public void run() {
                hideNoticWindow();
            }
        };
        handler.postDelayed(disWinRunnable, 3 * 1000);
    }

    private Handler handler = null;
    private Runnable disWinRunnable = null;

    private void removeRunnable() {
        if (handler != null) {
            handler.removeCallbacks(disWinRunnable);
        }
    }

    /**
     * floatView is nulled after removal, so a repeated call only clears the callback and the flag.
     */
    public void hideNoticWindow() {
        if (windowManager != null && floatView != null) {
            windowManager.removeViewImmediate(floatView);
            floatView = null;
        }
        removeRunnable();
        isShow = false;
    }

    private int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // Reads the platform status-bar dimension and returns 0 when the resource is absent.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }
}
