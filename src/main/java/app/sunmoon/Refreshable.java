package app.sunmoon;

/**
 * DetailPagerAdapter keeps only a weak reference, so something else must hold the listener.
 */
public interface Refreshable {

	/**
	 * Called to refresh the listener.
	 */
	void refresh();

}
