package app.sunmoon;

import android.content.DialogInterface;

/** Told by a dialog when it is dismissed. */
public interface DialogCallback {
    void onClick(DialogInterface dialog);
}
