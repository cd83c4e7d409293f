/*
 * Stand-in for android.viewbinding.ViewBinding, the view binding interface that the served data
 * binding runtime (com.android.databinding:library 9.3.3) implements in ViewDataBinding but that
 * no served artifact here holds. Only what the runtime declares: the binding's root view.
 */
package android.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
