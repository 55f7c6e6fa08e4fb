/*
 * Callbacks a page uses to report refreshes, time or event selections, and being hidden.
 */
package astro.ui.pages;

public interface PageListener
{
    void onDataRefresh();
    void onTimeSelected( Integer min, int sourceHash );
    void onEventSelected( String eventName);
    void onPageHidden();
}
