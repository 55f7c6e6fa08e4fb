/*
 * Stand-in for androidx.viewpager's ViewPager (served only as an AAR): a plain pager view that makes
 * every page of its adapter at once and shows the current one; a horizontal fling turns the page.
 */
package androidx.viewpager.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    private PagerAdapter adapter;
    private final List<Object> items = new ArrayList<>();
    private int current = 0;
    private final GestureDetector flings;
    private boolean flung;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        flings = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (Math.abs(vx) <= Math.abs(vy)) return false;
                setCurrentItem(current + (vx < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        for (int i = 0; i < items.size(); i++) this.adapter.destroyItem(this, i, items.get(i));
        items.clear();
        this.adapter = adapter;
        for (int i = 0; null != adapter && i < adapter.getCount(); i++) items.add(adapter.instantiateItem(this, i));
        setCurrentItem(0);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        current = Math.max(0, Math.min(items.size() - 1, item));
        for (int c = 0; c < getChildCount(); c++) {
            View child = getChildAt(c);
            child.setVisibility(adapter.isViewFromObject(child, items.get(current)) ? VISIBLE : GONE);
        }
    }

    /** Each event reaches the detector once, and the pager keeps the gesture from its first touch. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        flung = flings.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    /** The event that ends a fling is taken from the page's views, which get a cancel instead. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return flung;
    }
}
