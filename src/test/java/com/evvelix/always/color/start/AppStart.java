/*
 * Runs the app under Robolectric as a program instead of checking it. start() first empties
 * target/start. It then launches the app the configured number of times, after that runs the click
 * steps, and calls follow() after each start and each step. A stack of activity controllers models
 * the screens, with the top one shown. follow() opens each activity of this app that the top one
 * starts and pops screens that finish. act() finds a target in any showing dialog or popup before
 * the top window. save() draws each root view to a numbered PNG so the files sort in the order
 * they were reached.
 */
package com.evvelix.always.color.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: launches the LAUNCHER activity as the system would (the
 * application is created first), drives the main looper, follows every activity it starts and
 * saves a PNG of each window it reaches under target/start/.
 * -Dstart.runs=N starts the app N times in the same sandbox (a second start keeps the first's
 * files and settings). -Dstart.clicks=a,b,... acts as a user afterwards, one step each:
 * an id name clicks that view (in a showing popup or dialog first, else in the top activity),
 * list:ID:N[:CHILD] clicks item N of that RecyclerView (ID any: the first list shown), or the
 * view CHILD in it, text:T clicks the view showing text T, back presses back, wait:MS waits.
 */
@RunWith(StartRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * The top controller is the screen on display. open() pushes controllers, and they are popped
     * when their activity finishes or a run ends.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Counts saved screens and supplies the two-digit file prefix: the third screen reached from
     * MainActivity becomes 03-MainActivity.png.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File[] old = new File("target/start").listFiles(); // one start's screens only
        if (old != null) {
            for (File file : old) {
                file.delete();
            }
        }
        // Defaults to a single start when the start.runs property is absent.
        int runs = Integer.getInteger("start.runs", 1);
        for (int run = 1; run <= runs; run++) {
            // The package manager resolves the LAUNCHER activity declared in the manifest.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            System.out.println("START run " + run + ": " + launch.getComponent().getClassName());
            open(launch);
            // Each start is followed for start.wait milliseconds, 8000 by default.
            follow(Long.getLong("start.wait", 8000));
            if (run < runs) {
                // Between runs every open screen is destroyed, top first. Files and settings in
                // the sandbox stay for the next start.
                while (!stack.isEmpty()) {
                    stack.pop().pause().stop().destroy();
                }
            }
        }
        String clicks = System.getProperty("start.clicks", "");
        // An empty property splits into one empty step, which is skipped.
        for (String step : clicks.split(",")) {
            if (!step.isEmpty()) {
                act(step.trim());
                follow(3000);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) throws Exception {
        // The class is loaded from the intent's component name. follow() only passes intents whose
        // component is in this app's package.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // visible() attaches the window, so the decor view is laid out and can be drawn.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
        stack.push(controller);
        // Idling runs the tasks that creation posted, so the screenshot shows their effect.
        ShadowLooper.idleMainLooper();
        save(controller.get().getWindow().getDecorView(), cls.getSimpleName());
    }

    /**
     * Drives the main looper for up to waitMs, opening each activity that the top one starts.
     * The app's clock moves on by the real time that has passed, never faster.
     */
    private void follow(long waitMs) throws Exception {
        // last marks the real time already given to the looper.
        long last = System.currentTimeMillis();
        long end = last + waitMs;
        while (last < end && !stack.isEmpty()) {
            long now = System.currentTimeMillis();
            // The looper advances by exactly the real time since the previous pass. If 35 ms
            // passed, tasks due within those 35 ms run.
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS);
            last = now;
            Activity top = stack.peek().get();
            Intent next = shadowOf(top).getNextStartedActivity();
            // Starts made through the application context are recorded on the application's
            // shadow, not on the activity's.
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                System.out.println("STARTED " + next);
                // Only intents that name a component in this app's package are opened. Any other
                // intent is printed and dropped.
                if (next.getComponent() != null
                        && next.getComponent().getPackageName().equals(top.getPackageName())) {
                    // A top activity that finished while starting the next one is removed first,
                    // so the stack holds only live screens.
                    if (top.isFinishing()) {
                        stack.pop().pause().stop().destroy();
                    }
                    open(next);
                }
                continue;
            }
            // A finish with no new start uncovers the screen beneath, which gets resumed as the
            // system would.
            if (top.isFinishing()) {
                System.out.println("FINISHED " + top.getClass().getSimpleName());
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().resume();
                }
                continue;
            }
            Thread.sleep(20);
        }
        // When time runs out, the top screen and any overlays are drawn once more, so each
        // follow() ends with a fresh picture.
        if (!stack.isEmpty()) {
            ShadowLooper.idleMainLooper();
            save(stack.peek().get().getWindow().getDecorView(), stack.peek().get().getClass().getSimpleName());
        }
        for (View window : overlays()) {
            save(window, "popup");
        }
    }

    /** The roots of the dialog and the popup window that show over the top activity. */
    private static java.util.List<View> overlays() {
        java.util.List<View> views = new java.util.ArrayList<>();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The latest popup may already have been dismissed, so it is saved only while showing. The
        // same holds for the dialog.
        if (popup != null && popup.isShowing()) {
            views.add(popup.getContentView());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            views.add(dialog.getWindow().getDecorView());
        }
        return views;
    }

    private void act(String step) throws Exception {
        System.out.println("STEP " + step);
        Activity top = stack.peek().get();
        if (step.equals("back")) {
            // Back is delivered by calling onBackPressed on the top activity, not by sending a key
            // event.
            top.onBackPressed();
            return;
        }
        if (step.startsWith("wait:")) {
            // A step such as wait:1500 drives the looper for 1500 ms. The follow(3000) in start()
            // then runs after it as well.
            follow(Long.parseLong(step.substring(5)));
            return;
        }
        java.util.List<View> windows = overlays();
        // The decor view is appended after the overlays, so a popup or dialog wins when both hold
        // a match.
        windows.add(top.getWindow().getDecorView());
        if (step.startsWith("text:")) {
            View view = null;
            // Windows are searched in order, and the first window with a shown match ends the
            // search.
            for (int i = 0; i < windows.size() && view == null; i++) {
                view = withText(windows.get(i), step.substring(5));
            }
            if (view == null) {
                throw new AssertionError("no text " + step.substring(5) + " on " + top.getClass().getSimpleName());
            }
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent(); // a label inside its button
            }
            view.performClick();
            return;
        }
        // A step like list:grid:4:name splits into four parts: the list id grid, the item position
        // 4 and the child id name. A plain id step has one part.
        String[] parts = step.split(":");
        String name = parts[0].equals("list") ? parts[1] : parts[0];
        // A name unknown to the resources matches no view, which ends in the AssertionError below,
        // naming the step.
        int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
        View view = null;
        for (int i = 0; i < windows.size() && view == null; i++) {
            view = name.equals("any") ? shownList(windows.get(i)) : windows.get(i).findViewById(id);
        }
        if (view == null) {
            throw new AssertionError("no view " + name + " on " + top.getClass().getSimpleName());
        }
        if (parts[0].equals("list")) {
            RecyclerView list = (RecyclerView) view;
            // RecyclerView holds views only for laid-out items, so it scrolls to the position and
            // idles to run that layout before asking for the holder.
            list.scrollToPosition(Integer.parseInt(parts[2]));
            ShadowLooper.idleMainLooper();
            view = list.findViewHolderForAdapterPosition(Integer.parseInt(parts[2])).itemView;
            if (parts.length > 3) {
                // The optional fourth part names a view inside the item, looked up by id in the
                // item view only.
                view = view.findViewById(top.getResources().getIdentifier(parts[3], "id", top.getPackageName()));
            }
        }
        // Views with click listeners get performClick. Anything else gets a real touch sequence
        // instead.
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            tap(view); // a view that listens for touches, or whose children take the click
        }
    }

    /** A finger down and up at the middle of the view, sent through its window. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // getLocationInWindow gives the top-left corner in window coordinates, and half the size
        // is added to reach the middle. A 100x40 view at (20, 300) is tapped at (70, 320).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // Down and up share one timestamp, so the gesture reads as an instant tap.
        long now = android.os.SystemClock.uptimeMillis();
        View root = view.getRootView();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
            // Dispatching from the root lets parents and touch listeners see the event just as
            // they would see a real finger.
            root.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The first shown view whose text is the given one. */
    private static View withText(View view, String text) {
        // Only visible TextViews count. contentEquals compares the text as a CharSequence, so
        // styled text also matches. The search is depth-first in child order.
        if (view instanceof android.widget.TextView && view.isShown()
                && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first list on screen that has items, for lists that have no id. */
    private static RecyclerView shownList(View view) {
        // A list counts only if it is shown, has at least one child view, and has part of itself
        // on screen. getGlobalVisibleRect is false for a list that is fully clipped.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getChildCount() > 0
                && view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = shownList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void save(View root, String name) throws Exception {
        int w = root.getWidth();
        int h = root.getHeight();
        // A window not yet laid out, such as a dialog that has just appeared, has size 0. It is
        // measured and laid out at 720x1280, which is the configured 360x640 dp at the xhdpi
        // factor of 2.
        if (w == 0 || h == 0) {
            w = 720;
            h = 1280;
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The counter is incremented before formatting, so the first file is 01-<name>.png.
        File out = new File("target/start", String.format("%02d-%s.png", ++shot, name));
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("SCREEN " + out.getPath());
    }
}
