package app.skyfire;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.RequestQueue;

import org.joda.time.DateTime;

import app.cpa.CpaUserProfile;
import app.cpa.UserFeature;
import app.network.VolleyManager;
import app.sunmoon.AppSettings;

/**
 * Skyfire state: the subscription read from the CPA profile, the enable switch (both kept in the
 * "skyfire" preferences), and the queue, URLs and cache keys of the Skyfire tiles.
 */
public class SkyfireManager {

    public static SkyfireManager instance = null;

    public Context context;
    public RequestQueue queue;
    /** Tile requests carry their provider's cache key as tag; evicting a key drops those still pending. */
    public final TileCache tileCache = new TileCache();

    /** 0 sign-in needed, 1 subscription known (subscribed, or trial used), 2 trial available. */
    public int status = 0;
    public boolean subscribed = false;
    public boolean trial = false;
    /** 0 Basic (two days ahead), 1 Plus (four days ahead), -1 no subscription. */
    public int days = -1;
    public String subscriptionExpiry;
    public boolean enabled = true;

    public static synchronized SkyfireManager getInstance() {
        if (instance == null) {
            instance = new SkyfireManager();
            instance.context = AppSettings.appContext;
            if (instance.context != null) {
                instance.load();
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("skyfire", Context.MODE_PRIVATE);
    }

    /** Reads the switch and the stored subscription; it counts until its expiry. */
    private void load() {
        SharedPreferences prefs = prefs();
        enabled = prefs.getBoolean("skyfire.enabled", true);
        subscriptionExpiry = prefs.getString("skyfire.expires", null);
        trial = prefs.getBoolean("skyfire.trial", false);
        subscribed = subscriptionExpiry != null && DateTime.parse(subscriptionExpiry).isAfterNow();
        days = subscribed ? prefs.getInt("skyfire.tier", 0) : -1;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        prefs().edit().putBoolean("skyfire.enabled", enabled).apply();
    }

    public boolean hasEverSubscribed() {
        return prefs().getBoolean("skyfire.everSubscribed", false);
    }

    /**
     * Stores the profile's "skyfire" feature (none: no subscription); without a profile the stored
     * one stands. A feature, even an expired one, means the trial is no longer available.
     */
    public void parseSubscriptions(CpaUserProfile profile) {
        if (profile != null) {
            UserFeature feature = profile.getFeature("skyfire");
            SharedPreferences.Editor editor = prefs().edit().remove("skyfire.expires");
            if (feature != null) {
                editor.putString("skyfire.expires", feature.expires).putBoolean("skyfire.trial", feature.trial)
                        .putInt("skyfire.tier", feature.tier).putBoolean("skyfire.everSubscribed", true);
            }
            editor.apply();
        }
        load();
        status = subscriptionExpiry == null ? 2 : 1;
    }

    public RequestQueue getQueue() {
        if (queue == null) {
            queue = VolleyManager.getInstance(context).createQueue();
        }
        return queue;
    }

    /** The base of a tile URL: the tile service, the level and the day of the forecast. */
    public String buildBaseUrl(DateTime d, int level) {
        return AppSettings.serviceUrl("https://tiles.example/skyfire/" + level + "/" + d.toString("yyyy-MM-dd"));
    }

    /** Tile URL template: %1$s base, %2$s phase, %3$d zoom, %4$d x, %5$d y (TMS row). */
    public String buildUrl(int level) {
        return "%1$s/%2$s/%3$d/%4$d/%5$d.png";
    }

    /** One key per level, day and phase; null while Skyfire is switched off, so no overlay shows. */
    public String buildCacheKey(int level, DateTime d, int phaseId) {
        return enabled ? level + "/" + d.toString("yyyy-MM-dd") + "/" + phaseId : null;
    }

    public class TileCache {
        public void evict(String tag) {
            if (queue != null) {
                queue.cancelAll(tag);
            }
        }
    }
}
