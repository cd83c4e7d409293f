package android.databinding;

/**
 * Written by hand in place of what the data binding compiler generates for this app: the
 * component that hands the bindings their instance binding adapters. The app's layouts use no
 * instance adapters, so it has no members.
 */
public interface DataBindingComponent {
}
