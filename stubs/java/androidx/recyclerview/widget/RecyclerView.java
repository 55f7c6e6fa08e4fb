/*
 * Stand-in for androidx.recyclerview's RecyclerView, as AppUtil.kt names it: a plain view group
 * with the label that RecyclerView adds to its error messages.
 */
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {

    public RecyclerView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public String exceptionLabel() {
        return " " + super.toString() + ", context:" + getContext();
    }
}
