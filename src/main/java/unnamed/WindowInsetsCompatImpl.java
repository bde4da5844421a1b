package unnamed;

import android.view.WindowInsets;

public class WindowInsetsCompatImpl extends InsetsCompatBase {
    /**
     * Adds nothing; the holder and the platform insets go to the base class.
     */
    public WindowInsetsCompatImpl(InsetsHolder insetsHolder, WindowInsets windowInsets) {
        super(insetsHolder, windowInsets);
    }
}
