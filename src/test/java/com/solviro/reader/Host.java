/*
 * Drives the app in Robolectric the way the system would. A stack of activity controllers models
 * the back stack, with the top at the end. run advances the main looper in 100 ms steps. After
 * each step, follow pushes any activity the app asked to start and pops the ones it finished,
 * handing their results down. screen and screenOf walk visible views into text for printing.
 */
package com.solviro.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part for the app under Robolectric: starts the launcher activity, lets the main looper
 * and the clock run, starts the activities the app starts (and hands results back), finishes what
 * the app finishes, and tells what the screen on top shows.
 */
public class Host {
	/**
	 * Controllers in start order; the last one is the activity on top.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();

	/** Creates the services of the manifest, so that the app can bind them. */
	@SuppressWarnings("unchecked")
	public Host() {
		Application app = RuntimeEnvironment.getApplication();
		try {
			// Each service in the manifest is created, and its onBind result is registered so that
			// bindService in the app receives that binder.
			for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_SERVICES).services) {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(info.name);
				ComponentName name = new ComponentName(app, cls);
				Service service = Robolectric.buildService(cls).create().get();
				shadowOf(app).setComponentNameAndServiceForBindService(name,
						service.onBind(new Intent().setComponent(name)));
			}
		} catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
			// A manifest service whose class cannot be loaded makes setup fail at once.
			throw new IllegalStateException(e);
		}
	}

	/** Starts the activity that the manifest names as MAIN/LAUNCHER. */
	public Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) {
		try {
			// The intent must name an explicit component; its class is loaded by name.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty()) {
				// The activity beneath is paused and stopped, as it would be when covered.
				top().pause().stop();
			}
			// setup runs create, start and resume, so the new activity is ready when returned.
			stack.add(Robolectric.buildActivity(cls, intent).setup());
			return top().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	public Activity current() {
		return stack.isEmpty() ? null : top().get();
	}

	/** The activity under the one on top. */
	public Activity below() {
		// Needs at least two activities on the stack.
		return stack.get(stack.size() - 2).get();
	}

	/**
	 * Runs the app for the given time in steps of 100 ms; in each step the app's work off the main
	 * thread (requests, loads, threads) ends and its replies land before the clock moves on.
	 */
	public void run(long millis) {
		// The time is taken in whole steps: run(250) makes three steps, run(0) none.
		for (long t = 0; t < millis; t += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			follow();
			// The settle comes after follow, so activities started in this step are included.
			Wait.settle();
		}
	}

	/** Starts what the app asked to start and removes what it finished. */
	private void follow() {
		// Searches from the top for a pending start, checking each activity and then the
		// application; only one start happens per call, and later starts wait for later steps.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
			if (next != null && next.getComponent() != null) {
				start(next);
				return;
			}
		}
		// Walks backwards so removing an entry does not shift the ones still to visit.
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity activity = stack.get(i).get();
			if (activity.isFinishing()) {
				ActivityController<? extends Activity> controller = stack.remove(i);
				// After the removal, i equal to the size means the removed controller was last,
				// that is, on top.
				boolean wasTop = i == stack.size();
				controller.pause().stop().destroy();
				if (wasTop && !stack.isEmpty()) {
					Activity below = top().get();
					// The uncovered activity is restarted, gets the finished one's result, and is
					// then resumed, mirroring the system's order.
					top().restart();
					shadowOf(below).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
							shadowOf(activity).getResultIntent());
					top().resume();
				}
			}
		}
	}

	/** What the screen on top shows: its texts and buttons, the dialog on top and the last toast. */
	public String screen() {
		StringBuilder sb = new StringBuilder();
		if (current() != null) {
			sb.append(screenOf(current()));
		}
		// Only the latest dialog is considered, and only while it shows.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			sb.append("-- dialog\n");
			texts(dialog.getWindow().getDecorView(), sb);
		}
		// The latest toast is reported on every call until another toast replaces it.
		if (ShadowToast.getTextOfLatestToast() != null) {
			sb.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		return sb.toString();
	}

	/** The texts and buttons an activity shows. */
	public String screenOf(Activity activity) {
		StringBuilder sb = new StringBuilder("== ").append(activity.getClass().getSimpleName()).append('\n');
		texts(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		// A hidden view cuts off its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				// Buttons are bracketed to tell them from plain text; blank texts are skipped.
				sb.append(view instanceof android.widget.Button ? "[" + text + "]" : text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), sb);
			}
		}
	}
}
