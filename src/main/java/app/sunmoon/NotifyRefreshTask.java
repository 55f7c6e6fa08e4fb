/*
 * Posted runnable that calls refresh() on the adapter's listener while it is still referenced.
 */
package app.sunmoon;

public class NotifyRefreshTask implements Runnable {
	public final DetailPagerAdapter holder;
	
	public NotifyRefreshTask(DetailPagerAdapter holder) {
		this.holder = holder;
	}
	
	@Override
	public void run() {
		Refreshable y = holder.listener.get();
		if (null != y)
			y.refresh();
	}		
}
