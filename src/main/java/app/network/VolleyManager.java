/*
 * Lazily creates one Volley request queue, shared through a synchronized singleton. The first
 * Context passed fixes the application context used, and later ones are ignored.
 */
package app.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one started request queue the app's requests share.
 */
public class VolleyManager {
    private static VolleyManager instance;
    private final Context context;
    private RequestQueue queue;

    private VolleyManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VolleyManager getInstance(Context context) {
        if (null == instance) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public synchronized RequestQueue createQueue() {
        if (null == queue) {
            // Volley.newRequestQueue also starts the queue, so callers can add requests at once.
            queue = Volley.newRequestQueue(context);
        }
        return queue;
    }
}
