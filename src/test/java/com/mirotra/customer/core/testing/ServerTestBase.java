/*
 * Gives every server-backed test a fresh ApiServer, set up before and torn down after each test,
 * with the base URLs written to system properties. It also holds the static helpers the test
 * classes share. waitFor is the one way they wait: it runs Robolectric's main looper in short
 * steps until the condition holds or ten seconds pass. The other helpers find views and fragments
 * in the app's trees, store a sign-in session, open the first store in the list, and turn a crash
 * on the main thread into a test failure.
 */
package com.mirotra.customer.core.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.store.fragments.MenuItemFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.FoodSoul.OktyabrskiyPapaBurgers.R;
import server.ApiServer;

/** Starts the stand-in API server on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected ApiServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; the URLs are set only after the start,
        // because they contain that port.
        server = ApiServer.start(0);
        System.setProperty("api.base.url", server.getBaseUrl() + "/api");
        System.setProperty("image.base.url", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The seed's customer signed in, as the sign-in stand-in keeps its session. */
    public static void signIn() {
        // commit() writes at once rather than in the background, so the session is stored before
        // the test builds its activity.
        Application.getInstance().getSharedPreferences("signin", Context.MODE_PRIVATE).edit()
                .putString("token", "signin:+79001234567").commit();
    }

    /** The seed customer's profile on the server. */
    protected JsonObject profile() {
        // Keyed by the same number the sign-in token carries, so it is the signed-in customer's
        // profile.
        return server.data().getAsJsonObject("profiles").getAsJsonObject("+79001234567");
    }

    /** The first EditText in the view tree, such as a dialog's input. */
    public static EditText findEditText(View view) {
        // Depth-first and in child order, so the first EditText in the tree wins; null if the tree
        // has none.
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Once the store list shows its first store, opens it. */
    public static void openFirstStore(Activity activity) {
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.content_ui);
            RecyclerView.ViewHolder first = list == null ? null : list.findViewHolderForAdapterPosition(0);
            // Waits until row 0 is laid out and carries a store name view, so the click below goes
            // to a store row.
            return first != null && first.itemView.findViewById(R.id.store_name) != null;
        });
        ((RecyclerView) activity.findViewById(R.id.content_ui)).findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** The item sheet, in whichever screen's fragments it is open, or null. */
    public static MenuItemFragment findItemSheet(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            // A fragment that is not a sheet is searched through its child fragments, so a sheet
            // opened inside a holder is found as well.
            MenuItemFragment found = fragment instanceof MenuItemFragment ? (MenuItemFragment) fragment : findItemSheet(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the steps, then fails on any exception that reached the main thread's uncaught handler, which ends the app. */
    public static void failOnCrash(Runnable steps) {
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        // A one-element array, because the lambda cannot assign a local; a later crash overwrites
        // an earlier one.
        Throwable[] crash = new Throwable[1];
        main.setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            steps.run();
        } finally {
            // Restored in finally so that the handler is back even when the steps throw; their own
            // exception then propagates before any crash check.
            main.setUncaughtExceptionHandler(before);
        }
        if (crash[0] != null) {
            throw new AssertionError("the app crashed", crash[0]);
        }
    }

    /** Runs the main looper until the condition holds, as the app's background work arrives. */
    public static void waitFor(BooleanSupplier condition) {
        // A deadline of 10 seconds of real time, although each round also moves the looper forward
        // by 20 milliseconds of its own time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // The looper runs before the first check, so even a condition that already holds costs
            // one 20-millisecond step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws an AssertionError, which ends the loop.
                fail("condition not met in time");
            }
            try {
                // The real-time pause gives background threads time to post their results to the
                // main looper before the next round.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
