/*
 * Stand-in for the help centre SDK's listener (not the help centre).
 */
package center.helps.sdk.android;

public interface DialogListener {
    void onComplete(int code, String msg);
}
