package com.selnotor.assetsmonitor_family;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the system's part for the tests: starts activities from the intents the app sends, keeps
 * them in a back stack, covers and resumes them as a device would, and destroys finished ones.
 */
public class AppDriver {
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app from the manifest's launcher intent, as the home screen does. */
    public Activity launch() {
        return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(intent.resolveActivity(app().getPackageManager()).getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> controller : stack) {
                controller.get().finish();
            }
            settle();
        }
        if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
            stack.peek().pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get().isFinishing()) {
            controller.destroy();
        } else {
            controller.start().postCreate(null).resume().visible();
            stack.push(controller);
        }
        idle();
        return settle();
    }

    /** Follows every activity the app asked to start, then returns the one on top. */
    public Activity follow() {
        idle();
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (REQUEST_PERMISSIONS.equals(next.getAction())) {
                grant(next);
            } else {
                start(next);
            }
        }
        return settle();
    }

    /** Answers a permission request as a user who allows it, delivering the result to the page. */
    private void grant(Intent request) {
        String[] permissions = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(app()).grantPermissions(permissions);
        top().onRequestPermissionsResult(shadowOf(top()).getLastRequestedPermission().requestCode,
                permissions, new int[permissions.length]);
        idle();
    }

    /** Destroys finished activities and resumes the one left on top. */
    public Activity settle() {
        boolean removed = false;
        for (ActivityController<? extends Activity> controller : stack.toArray(new ActivityController[0])) {
            if (controller.get().isFinishing()) {
                stack.remove(controller);
                controller.pause().stop().destroy();
                removed = true;
            }
        }
        if (removed && !stack.isEmpty()) {
            stack.peek().restart().start().resume();
            idle();
        }
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Lets time pass with a frame drawn every 16 ms, as the system does, so animations run. */
    public void frames(int millis) {
        for (int time = 0; time < millis; time += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            top().getWindow().getDecorView().draw(new Canvas());
        }
    }

    /** The first view under root showing this text, or null. */
    public static View findText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing this text on the top activity, then follows what it starts. */
    public Activity tap(String text) {
        findText(top().getWindow().getDecorView(), text).performClick();
        return follow();
    }

    /** Taps a view of the top activity, then follows what it starts. */
    public Activity tap(int id) {
        top().findViewById(id).performClick();
        return follow();
    }

    /** Taps a row of a list of the top activity, then follows what it starts. */
    public Activity tapItem(int listId, int position) {
        shadowOf((ListView) top().findViewById(listId)).performItemClick(position);
        return follow();
    }

    /** Presses back on the top activity. */
    public Activity back() {
        top().onBackPressed();
        idle();
        return settle();
    }
}
