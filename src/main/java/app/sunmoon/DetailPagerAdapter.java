package app.sunmoon;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.telvabex.tpeandroid.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Five fixed pages; pageLayouts maps indexes 0 to 4 to layouts. No page state is saved or
 * restored.
 */
public class DetailPagerAdapter extends PagerAdapter {
	public HashMap<Integer, Integer> pageLayouts;
	public Context context;
	public WeakReference<Refreshable> listener = null;
	public Handler handler = new Handler();
	
	public DetailPagerAdapter( Refreshable listener) {
		super();
        this.listener = new WeakReference<Refreshable>( listener);
        pageLayouts = new HashMap<Integer, Integer>();
        pageLayouts.put( 0, R.layout.riseset_page);
        pageLayouts.put( 1, R.layout.twilight_page);
        pageLayouts.put( 2, R.layout.details_page);
        pageLayouts.put( 3, R.layout.geodetics_page);
        pageLayouts.put( 4, R.layout.horizon_page);	
	}

	/**
	 * The title is the index as text, so 3 gives "3".
	 */
	@Override
	public String getPageTitle(int position) {	   
		return Integer.valueOf( position).toString();
	}

	/**
	 * Nothing to restore, since saveState() saves nothing.
	 */
	@Override
	public void restoreState(Parcelable in, ClassLoader loader) {}

	@Override
	public Parcelable saveState() { return null;	}
	
	/**
	 * Return the number of pages.
	 */	
	@Override
	public int getCount() {
		// Must stay equal to the number of keys in pageLayouts.
		return 5;
	}
	
    /**
     * Determines whether a page View is the given key object.
     * @param view - Page View to check for association with <code>object</code>
     * @param object - Object to check for association with <code>view</code>
     */
	 @Override
	 public boolean isViewFromObject(View view, Object object) {
	    // Matches by identity, and only for these four widget types; any other key object never
	    // matches a view.
	    if ( TextView.class.isInstance( object))
	      return view == (TextView) object;
	    else if ( TableLayout.class.isInstance(object))
		  return view == (TableLayout) object;
	    else if ( LinearLayout.class.isInstance(object))
		  return view == (LinearLayout) object;
	    else if ( RelativeLayout.class.isInstance( object))
	    	return view == (RelativeLayout) object;
	    else
	      return false;
	 }

	/**
	 * Inflates page position from pageLayouts into the container; the listener then binds the pages.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		context = container.getContext();
		View page = LayoutInflater.from(context).inflate(pageLayouts.get(position), container, false);
		container.addView(page);
		handler.post(new NotifyRefreshTask(this));
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
