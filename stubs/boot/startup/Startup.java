/*
 * Stand-in for boot.startup.Startup, an outside boot hook that AlwaysColorApp.onCreate calls
 * before its own services. Nothing in the app reads what it sets up, so init does nothing.
 */
package boot.startup;

public class Startup {

    public static void init() {
    }
}
