/*
 * Callback run by the detector engine on each layout pass of an activity.
 */
package com.welbefen.kit.utils.layoutdetector;

import android.app.Activity;

public interface ILayoutDetector {
    void detect(Activity activity);
}
