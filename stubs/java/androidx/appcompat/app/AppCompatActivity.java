/*
 * Stand-in for androidx.appcompat's AppCompatActivity (served only as an AAR whose resources need the
 * Android Gradle build). It hands on to the framework Activity and its action bar.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
