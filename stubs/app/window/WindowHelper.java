// Stand-in for the ads SDK's window helper.
package app.window;

import android.view.WindowManager;

public final class WindowHelper {
    public static void setCutoutMode(WindowManager.LayoutParams attributes, int mode) {
        attributes.layoutInDisplayCutoutMode = mode;
    }
}
