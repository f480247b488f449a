// The start command's launcher: the host's part (what Android does when the app is opened, and a user's taps), under Robolectric.
package com.qualadex.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qualadex.android.R;
import com.qualadex.android.network.NetworkClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Opens the app as Android would: creates the manifest's content providers, sends the launcher intent, lets
 * time pass until the app's background work settles, follows each activity started (handing a result back to
 * the activity that asked for it) and saves a picture and the visible texts of each screen it reaches under
 * target/screens/. Given -Dlauncher.email and -Dlauncher.password it follows the welcome screen's Sign In link and
 * signs in as a user would (signing up with them through the sign-in screen's link when the server does not know
 * them), then selects each bottom tab of the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    private static final long STEP_MS = 50;
    private static final int QUIET_STEPS = 20;
    private static final int MAX_PAGES = 12;

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ShadowLooper mLooper = shadowOf(Looper.getMainLooper());
    /** The task's activities, top first, each with the request code its caller waits on (-1: none). */
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    private final Deque<Integer> mRequestCodes = new ArrayDeque<>();
    private final Set<Activity> mPictured = new HashSet<>();
    private final File mScreens = new File("target/screens");
    private PrintWriter mTexts;
    private int mCount;

    @Test
    public void start() throws Exception {
        if (System.getProperty(NetworkClient.PROPERTY_API_BASE) == null) {
            throw new IllegalStateException("-D" + NetworkClient.PROPERTY_API_BASE + " names no server (tools/start.sh starts one)");
        }
        mScreens.mkdirs();
        for (File old : mScreens.listFiles()) {
            old.delete();
        }
        mTexts = new PrintWriter(new FileWriter(new File(mScreens, "texts.txt")), true);
        // The system creates each content provider of the manifest when the process starts.
        for (ProviderInfo provider : mContext.getPackageManager()
                .getPackageInfo(mContext.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            mContext.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        start(mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()), -1);
        Activity screen = follow();
        String email = System.getProperty("launcher.email", "");
        if (screen != null && screen.findViewById(R.id.btn_sign_in) != null && screen.findViewById(R.id.email) == null && !email.isEmpty()) {
            // The welcome screen: its Sign In link opens the sign-in form.
            tap(screen, screen.findViewById(R.id.btn_sign_in));
            picture(screen, "sign-in");
        }
        if (screen != null && screen.findViewById(R.id.btn_sign_in) != null && !email.isEmpty()) {
            Activity account = screen;
            String password = System.getProperty("launcher.password", "");
            type(screen, R.id.email, email);
            type(screen, R.id.password, password);
            boolean sent = screen.findViewById(R.id.btn_sign_in).isEnabled();
            tap(screen, screen.findViewById(R.id.btn_sign_in));
            screen = follow();
            if (screen == account) {
                picture(screen, "sign-in");
                if (sent) {
                    tap(screen, screen.findViewById(R.id.btn_create_account));
                    picture(screen, "sign-up");
                    type(screen, R.id.first_name, email.replaceAll("[^\\p{L}].*", ""));
                    type(screen, R.id.password, password);
                    tap(screen, screen.findViewById(R.id.btn_create_account));
                    screen = follow();
                    if (screen == account) {
                        picture(screen, "sign-up");
                    }
                }
            }
        }
        if (screen != null && screen.findViewById(R.id.choices) != null) {
            // The questionnaire asked once after sign-in: the user picks the second choice and submits.
            tap(screen, ((ViewGroup) screen.findViewById(R.id.choices)).getChildAt(1));
            picture(screen, "answered");
            tap(screen, screen.findViewById(R.id.submit));
            screen = follow();
        }
        BottomNavigationView tabs = screen == null ? null
                : (BottomNavigationView) find(screen.getWindow().getDecorView(), view -> view instanceof BottomNavigationView);
        if (tabs != null) {
            Menu menu = tabs.getMenu();
            for (int i = 1; i < menu.size(); i++) {
                tap(screen, tabs.findViewById(menu.getItem(i).getItemId()));
                Activity shown = follow();
                if (shown == screen) {
                    pages(screen, "tab-" + menu.getItem(i).getTitle());
                } else if (shown != null) {
                    // The tab opened a screen of its own: back to the home screen.
                    shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    follow();
                }
            }
        }
        while (!mStack.isEmpty()) {
            mStack.pop().pause().stop().destroy();
        }
        mTexts.close();
    }

    /**
     * Starts an activity from its intent on top of the task (a new task clears it), as the system would.
     */
    private void start(Intent intent, int requestCode) throws ClassNotFoundException {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!mStack.isEmpty()) {
                mStack.pop().pause().stop().destroy();
                mRequestCodes.pop();
            }
        } else if (!mStack.isEmpty()) {
            mStack.peek().pause().stop();
        }
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        mStack.push(Robolectric.buildActivity(activity, intent).setup());
        mRequestCodes.push(requestCode);
    }

    /**
     * Lets the app run until it settles on a screen: follows each activity it starts and each that finishes
     * (delivering its result), pictures each screen once. Returns the screen on top, null when none is left.
     */
    private Activity follow() throws Exception {
        while (!mStack.isEmpty()) {
            Activity top = mStack.peek().get();
            ShadowActivity shadow = shadowOf(top);
            if (shadow.peekNextStartedActivityForResult() == null && !top.isFinishing()) {
                settle(top);
            }
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            ResolveInfo target = started == null ? null : mContext.getPackageManager().resolveActivity(started.intent, 0);
            if (started != null && (target == null || !target.activityInfo.packageName.equals(mContext.getPackageName()))) {
                // Not one of the app's screens: the system's own (e.g. its permission request), not followed.
                shadow.getNextStartedActivity();
                mTexts.println("(system screen, not followed: " + started.intent.getAction() + ")");
            } else if (started != null) {
                shadow.getNextStartedActivity();
                if (!mPictured.contains(top) && !top.isFinishing()) {
                    picture(top, null);
                }
                start(started.intent, started.requestCode);
            } else if (top.isFinishing()) {
                mStack.pop().pause().stop().destroy();
                int requestCode = mRequestCodes.pop();
                if (!mStack.isEmpty()) {
                    ActivityController<? extends Activity> caller = mStack.peek();
                    caller.restart();
                    if (requestCode >= 0) {
                        shadowOf(caller.get()).receiveResult(top.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
                    }
                    caller.resume();
                }
            } else {
                if (!mPictured.contains(top)) {
                    pages(top, null);
                }
                return top;
            }
        }
        return null;
    }

    /**
     * Lets time pass on the main thread, as on a device, until no loader runs and nothing new has reached the
     * main thread from background work (network answers, loader results) for a while.
     */
    private void settle(Activity activity) throws InterruptedException {
        for (int quiet = 0; quiet < QUIET_STEPS; quiet++) {
            Thread.sleep(STEP_MS);
            if (!mLooper.isIdle() || loading(activity)) {
                quiet = 0;
            }
            mLooper.idleFor(Duration.ofMillis(STEP_MS));
            if (activity.isFinishing() || shadowOf(activity).peekNextStartedActivityForResult() != null) {
                return;
            }
        }
    }

    private static boolean loading(Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return false;
        }
        boolean loading = LoaderManager.getInstance((FragmentActivity) activity).hasRunningLoaders();
        for (Fragment fragment : fragments(new ArrayList<>(((FragmentActivity) activity).getSupportFragmentManager().getFragments()))) {
            loading |= fragment.isAdded() && LoaderManager.getInstance(fragment).hasRunningLoaders();
        }
        return loading;
    }

    private static List<Fragment> fragments(List<Fragment> fragments) {
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i).isAdded()) {
                fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
            }
        }
        return fragments;
    }

    /**
     * A finger's tap on the middle of the view, then what follows from it.
     */
    private void tap(Activity activity, View view) throws Exception {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        float x = xy[0] + view.getWidth() / 2f;
        float y = xy[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 80, MotionEvent.ACTION_UP, x, y, 0));
        settle(activity);
    }

    /**
     * Taps the field, then types the text into it.
     */
    private void type(Activity activity, int field, String text) throws Exception {
        TextView view = activity.findViewById(field);
        tap(activity, view);
        view.setText(text);
        settle(activity);
    }

    /**
     * Saves the window drawn into a bitmap as the next numbered PNG and writes the texts it shows.
     */
    private void picture(Activity activity, String what) throws Exception {
        mPictured.add(activity);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        String name = String.format("%02d-%s%s.png", ++mCount, activity.getClass().getSimpleName(), what == null ? "" : "-" + what);
        try (FileOutputStream out = new FileOutputStream(new File(mScreens, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        mTexts.println(name);
        texts(root);
    }

    /**
     * Pictures the screen, then each page further down as a finger would scroll its content.
     */
    private void pages(Activity activity, String what) throws Exception {
        picture(activity, what);
        View content = find(activity.getWindow().getDecorView(), view -> view.isShown() && view.canScrollVertically(1));
        for (int page = 2; content != null && content.canScrollVertically(1) && page <= MAX_PAGES; page++) {
            content.scrollBy(0, content.getHeight() * 3 / 4);
            settle(activity);
            picture(activity, (what == null ? "" : what + "-") + "page" + page);
        }
    }

    private void texts(View view) {
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (text.length() == 0) {
                text = textView.getHint();
            } else if (textView.getTransformationMethod() != null) {
                text = textView.getTransformationMethod().getTransformation(text, textView);
            }
            if (text != null && text.toString().trim().length() > 0) {
                mTexts.println("    " + text.toString().trim().replace("\n", " / "));
            }
        } else if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
