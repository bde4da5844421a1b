/*
 * Pairs a set of window insets with a holder; both references are fixed at construction.
 */
package unnamed;

import android.view.WindowInsets;

public class InsetsCompatBase {
    public final InsetsHolder holder;
    public final WindowInsets insets;

    public InsetsCompatBase(InsetsHolder holder, WindowInsets insets) {
        this.holder = holder;
        this.insets = insets;
    }
}
