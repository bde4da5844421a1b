package unnamed;

import android.app.Activity;

/**
 * Stand-in for the Flutter engine's activity, which hosts the Dart UI. The engine itself is not
 * part of this project; MainActivity only needs a plain Activity underneath.
 */
public class BaseActivity extends Activity {
}
