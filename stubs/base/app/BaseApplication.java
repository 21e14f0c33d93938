/*
 * Stand-in for base.app.BaseApplication, the outside Application base class AlwaysColorApp
 * extends. No caller uses a member of its own, so it is a plain Application.
 */
package base.app;

import android.app.Application;

public class BaseApplication extends Application {
}
