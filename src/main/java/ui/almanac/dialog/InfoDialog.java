/*
 * Empty DialogFragment subclass that declares no members of its own.
 */
package ui.almanac.dialog;

public class InfoDialog extends android.app.DialogFragment {
}
