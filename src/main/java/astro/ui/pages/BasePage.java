/*
 * Base class for the swappable pages. Each page keeps its view container and weak references to
 * the shared SunMoonModel and a PageListener, all set through attach(), which then lets the
 * subclass bind its views. Time updates are ignored unless a subclass overrides onTimeChanged.
 */
package astro.ui.pages;

import android.content.res.Configuration;
import android.view.ViewGroup;

import app.sunmoon.SunMoonModel;

import java.lang.ref.WeakReference;

public abstract class BasePage
{
    public ViewGroup container = null;
    public WeakReference<SunMoonModel> modelRef = null;
    public WeakReference<PageListener> listenerRef = null;

    public abstract void bindViews();
    abstract public boolean isInteractive();
    public abstract boolean isExpandable();
    public abstract void setHighlighted( boolean b );
    public abstract void onEventSelected( String eventName );
    public abstract void onConfigurationChanged( Configuration config );
    public void onTimeChanged( int timeInMinutes, int sourceHash, Configuration config ) {}

    public BasePage()
    {
    }

    public void attach( ViewGroup container, SunMoonModel model, PageListener listener )
    {
        // A new weak reference is made only when the listener differs from the current one, and a
        // null listener clears it, so the page does not keep the listener reachable on its own.
        if ( listenerRef == null || listener != listenerRef.get() ) {
            if ( listener == null )
                listenerRef = null;
            else
                listenerRef = new WeakReference<>( listener );
        }

        if ( modelRef == null || model != modelRef.get() ) {
            if ( model == null )
                modelRef = null;
            else
                modelRef = new WeakReference<SunMoonModel>( model );
        }

        // bindViews runs only when a different container arrives, so re-attaching the same
        // container keeps the bindings already made.
        if ( this.container != container ) {
            this.container = container;
            bindViews();
        }
    }

}
