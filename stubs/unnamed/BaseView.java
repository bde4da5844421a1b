package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Flutter engine's view that the Dart UI draws in. The renderer is not part of
 * this project; the three ints are the engine's and are not used here.
 */
public class BaseView extends View {
    public BaseView(Context context, int noun, int x, int y) {
        super(context);
    }
}
