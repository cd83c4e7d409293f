/*
 * Keeps a singleton registry of floating views added to the system window manager, making each one
 * draggable and removing them one at a time or all together. getWindowManager must run before any
 * add or remove call, because those use the cached wm field directly. The list of added views,
 * guarded by a private lock, also answers whether a conference window is showing, so any
 * registered view counts. createView builds layout params for a new overlay window.
 */
package com.welbefen.kit.internal.common.manager;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class WindowManagerHelper {

	/**
	 * Null until getWindowManager(Context) is called; it caches the application-context service.
	 */
	private WindowManager wm;
	private List<View> addedViewList = new ArrayList<View>();

	private final Object object = new Object();

	private static WindowManagerHelper windowManagerHelp;

	/**
	 * Last raw touch position, shared by every view's listener.
	 */
	private float x = 0;
	private float y = 0;

	private boolean isSurfaceViewClick = false; // 是否surfaceview被点击
	private long startTime = 0;
	private long endTime = 0;

	private float mTouchStartX = 0;
	private float mTouchStartY = 0;

	public static WindowManagerHelper getInstance() {
		if (windowManagerHelp == null) {
			windowManagerHelp = new WindowManagerHelper();
		}

		return windowManagerHelp;
	}

	public WindowManager getWindowManager(Context context) {
		if (wm == null) {
			wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		}

		return wm;
	}

	/**
	 * While dragging, the window moves so the finger keeps its offset inside the view. For
	 * example, raw (300, 525) becomes y = 500, and with a down offset of (20, 30) params become
	 * (280, 470).
	 */
	public void windowManagerAddView(final View view, final WindowManager.LayoutParams params) {
		synchronized (object) {
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					x = event.getRawX();
					// The raw y is shifted up by 25 px before the window position is computed.
					y = event.getRawY() - 25;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// 获取相对View的坐标，即以此View左上角为原点
						mTouchStartX = event.getX();
						mTouchStartY = event.getY();
						isSurfaceViewClick = false;
						startTime = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_MOVE:
						// 更新浮动窗口位置参数
						params.x = (int) (x - mTouchStartX); // 相对于屏幕左上角的x坐标
						params.y = (int) (y - mTouchStartY); // 相对于屏幕左上角的y坐标
						wm.updateViewLayout(view, params); // 刷新显示
						break;
					case MotionEvent.ACTION_UP:
						// 更新浮动窗口位置参数
						params.x = (int) (x - mTouchStartX); // 相对于屏幕左上角的x坐标
						params.y = (int) (y - mTouchStartY); // 相对于屏幕左上角的y坐标
						wm.updateViewLayout(view, params); // 刷新显示
						mTouchStartX = mTouchStartY = 0;
						endTime = System.currentTimeMillis();
						// 判断执行的是哪个事件，长按事件还是单点
						isSurfaceViewClick = (endTime - startTime > 100.0) ? true : false;
						break;
					}
					return isSurfaceViewClick;
				}
			});

			// The view is listed only once, but addView is still called each time.
			if (!addedViewList.contains(view)) {
				addedViewList.add(view);
			}

			wm.addView(view, params);

		}
	}

	public void clearView() {
		synchronized (object) {
			for (int i = 0; i < addedViewList.size(); i++) {
				try {
					// Each removal failure is logged and skipped, so the rest of the views are
					// still removed and the list is always emptied.
					wm.removeView(addedViewList.get(i));
				} catch (Exception e) {
					MXLog.e("mx_app_warning", e);
				}
			}
			addedViewList.clear();
		}
	}

	public void removeView(View view) {
		synchronized (object) {
			try {
				wm.removeView(view);
			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}
			// The list entry is dropped whether or not the window removal succeeded.
			addedViewList.remove(view);
		}
	}

	/**
	 * 检查是否存在会议界面
	 */
	public boolean checkExistConference() {
		if (addedViewList != null && addedViewList.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public WindowManager.LayoutParams createView(Context mContext, int width, int height) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// A top-left overlay window, not focusable and not touch-modal. Width and height are
		// given in dp and converted to px.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Android O and later use TYPE_APPLICATION_OVERLAY for app overlay windows; earlier
			// releases use TYPE_SYSTEM_ALERT.
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		}
		params.format = 1;
		params.width = WindowUtils.dip2px(mContext, width);
		params.height = WindowUtils.dip2px(mContext, height);
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = 0;
		params.y = 0;

		return params;
	}

}
