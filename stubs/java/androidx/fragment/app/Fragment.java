/*
 * Stand-in for androidx.fragment's Fragment, as AppUtil.kt names it: the framework Fragment.
 */
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
