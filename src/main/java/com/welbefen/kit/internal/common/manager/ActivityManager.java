package com.welbefen.kit.internal.common.manager;

import android.app.Activity;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Keeps activities in stacks keyed by a flag string. The last pushed activity is the current one,
 * and the default stack uses DEFAULT_STACK_FLAG.
 */
public class ActivityManager {
	private Map<String, Stack<Activity>> mStackMap;
	private static final String DEFAULT_STACK_FLAG = "DEFAULT_STACK_FLAG";
	private static ActivityManager instance;

	private ActivityManager() {
		mStackMap = new HashMap<String, Stack<Activity>>();
	}

	public static ActivityManager getActivityManager() {
		if (instance == null) {
			synchronized (ActivityManager.class) {
				if (instance == null) {
					instance = new ActivityManager();
				}
			}
		}
		return instance;
	}

	/**
	 * add Activity into default stack
	 */
	public void pushActivity2Stack(Activity activity) {
		pushActivity2AssignFlagStack(activity, DEFAULT_STACK_FLAG);
	}

	/**
	 * add Activity into assigned stack
	 */
	public void pushActivity2AssignFlagStack(Activity activity, String key) {
		// A stack is created on the first push for its key. Pushing the same activity twice stores
		// it twice.
		Stack<Activity> stack = mStackMap.get(key);
		if (stack == null) {
			stack = new Stack<Activity>();
			mStackMap.put(key, stack);
		}
		stack.add(activity);

	}

	/**
	 * get top Activity from default Stack
	 */
	public Activity getCurrentActivityFromDefaultStack() {
		return getCurrentActivityFromAssignFlagStack(DEFAULT_STACK_FLAG);
	}

	/**
	 * get top Activity from assigned stack
	 */
	@Nullable
	public Activity getCurrentActivityFromAssignFlagStack(String key) {
		Stack<Activity> stack = mStackMap.get(key);
		if (stack != null && !stack.isEmpty()) {
			return stack.lastElement();
		} else {
			return null;
		}
	}

	/**
	 * remove the given Activity from default stack and finish it
	 */
	public void popActivityFromDefaultStack(Activity activity) {
		popActivityFromAssignFlagStack(activity, DEFAULT_STACK_FLAG);
	}

	/**
	 * remove the given Activity from assigned stack and finish it
	 */
	public boolean popActivityFromAssignFlagStack(Activity activity, String key) {
		if (activity != null) {
			if (!activity.isDestroyed()) {
				activity.finish();
			}
			Stack<Activity> stack = mStackMap.get(key);
			if (stack != null) {
				return stack.remove(activity);
			}
		}
		return false;
	}

	/**
	 * pop and finish all of existing Activity
	 */
	public void popAllActivity() {
		// Popping empties stacks but leaves their keys in the map, so the key set does not change
		// during this loop.
		Set<String> keys = mStackMap.keySet();
		for (String key : keys) {
			popAllActivityFromAssignFlagStack(key);
		}
	}

	/**
	 * pop and finish all of existing Activity from default stack
	 */
	public void popAllActivityFromDefaultStack() {
		popAllActivityFromAssignFlagStack(DEFAULT_STACK_FLAG);
	}

	/**
	 * pop and finish all of existing Activity from assigned stack
	 */
	public void popAllActivityFromAssignFlagStack(String key) {
		// Ends once the stack is empty. Each pass removes one entry, because the top activity is
		// always present in the stack.
		while (true) {
			Activity activity = getCurrentActivityFromAssignFlagStack(key);
			if (activity == null) {
				break;
			}
			popActivityFromAssignFlagStack(activity, key);
		}
	}

}
