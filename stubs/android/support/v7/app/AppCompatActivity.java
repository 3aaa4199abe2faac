/*
 * Stand-in for the support library's AppCompatActivity. The real one ships only as an AAR that
 * needs the AppCompat themes and resources; the app's screens use nothing of it beyond Activity,
 * so this plain subclass lets them run.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
