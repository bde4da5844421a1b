/*
 * A plain View subclass that only hands its context to View.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class AutofillCapableView extends View {
    public AutofillCapableView(Context context) {
        super(context);
    }
}
