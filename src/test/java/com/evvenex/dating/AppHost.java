package com.evvenex.dating;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the Android host for the app under Robolectric: starts the replacement server from
 * stubs/server, grants permissions as a user who taps "Allow", launches the activities and runs the
 * services that the app starts, and restarts the app when it exits.
 */
public final class AppHost {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** For each activity on the stack, the request code it was started for (-1: no result). */
	private final List<Integer> requests = new ArrayList<>();
	/** Activities that finished in onCreate, so were never started. */
	private final java.util.Set<Activity> unstarted = new java.util.HashSet<>();
	private static AppHost last;
	private ShadowActivity.PermissionsRequest answered;

	private static final String EXIT = "apphost: the app ended its process";
	/** How long, in real time, a wait for the app may take on a busy machine. */
	private static final long PATIENCE = 180000;

	public AppHost() {
		startServer();
		trapExit();
		CameraOnDevice.fit();
		// Screens that an earlier test left open would still answer the app's static bus.
		if (last != null) last.closeAll();
		last = this;
	}

	private void closeAll() {
		for (int i = stack.size() - 1; i >= 0; i--) {
			try {
				// only the top activity is resumed; the ones below it are already stopped
				ActivityController<? extends Activity> c = stack.get(i);
				if (c.get().isResumed()) c.pause();
				if (i == stack.size() - 1 && !unstarted.remove(c.get())) stop(c);
				destroy(c);
			} catch (RuntimeException ignored) {
			}
		}
		stack.clear();
		requests.clear();
	}

	public static Application application() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts the replacement server in this JVM, once for all tests: a system property marks it
	 * started, since each Robolectric sandbox loads its own copy of these classes.
	 */
	public static synchronized void startServer() {
		if (System.getProperty("stub.server.started") != null || portOpen()) return;
		try {
			stubserver.StubServer.start(System.getProperty("stub.keystore", "target/stub-certs/server.p12"));
			System.setProperty("stub.server.started", "true");
		} catch (Exception e) {
			throw new IllegalStateException("the replacement server did not start", e);
		}
	}

	/** While the app runs, System.exit ends the app's process, not the test JVM. */
	@SuppressWarnings("removal")
	private static synchronized void trapExit() {
		if (System.getSecurityManager() != null) return;
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(java.security.Permission perm) { }
			@Override public void checkPermission(java.security.Permission perm, Object context) { }
			@Override public void checkExit(int status) {
				if ("true".equals(System.getProperty("apphost.running"))) throw new SecurityException(EXIT);
			}
		});
	}

	private static boolean portOpen() {
		try (Socket s = new Socket("127.0.0.1", 3030)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Calls one of the server's test hooks (_test/...) and returns its JSON reply. */
	public static String hook(String name, String... keyValues) {
		return post("_test/" + name, keyValues);
	}

	/** Sends a command to the backend as another device of the app would. */
	public static JSONObject call(String command, String... keyValues) throws Exception {
		return new JSONObject(post(command, keyValues));
	}

	private static String post(String path, String... keyValues) {
		try {
			StringBuilder q = new StringBuilder();
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				if (q.length() > 0) q.append('&');
				q.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("https://elb.app.example:3030/" + path).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			try (OutputStream os = c.getOutputStream()) {
				os.write(q.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream is = c.getInputStream()) {
				return new String(readAll(is), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] readAll(InputStream is) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = is.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** An object in the S3 replacement (the app's bucket), or null when it is missing. */
	public static byte[] s3(String key) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://p2dprod.s3.amazonaws.com/" + key).openConnection();
		if (c.getResponseCode() != 200) return null;
		try (InputStream in = c.getInputStream()) {
			return readAll(in);
		}
	}

	/** Stores an object in the S3 replacement, as another device of the app would. */
	public static void putS3(String key, byte[] data) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("https://p2dprod.s3.amazonaws.com/" + key).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("PUT");
		try (OutputStream out = c.getOutputStream()) {
			out.write(data);
		}
		if (c.getResponseCode() != 200) throw new IllegalStateException("S3 put failed: " + key);
	}

	/** A plain picture as JPEG bytes. */
	public static byte[] jpeg(int width, int height) {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(android.graphics.Color.BLUE);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The device's GPS gets a fix, which Android keeps as its last known location. */
	public static void gpsFix(double lat, double lon, float accuracy) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) application().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
	}

	/** Launches an activity as the system does for an explicit intent, then lets the app run. */
	public Activity launch(Intent intent) {
		open(intent, -1);
		return settle();
	}

	public Activity launch(Class<? extends Activity> cls) {
		return launch(new Intent(application(), cls));
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!stack.isEmpty() && top().get().isResumed()) top().pause();
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			stack.add(c);
			requests.add(requestCode);
			// an activity that finishes in onCreate is neither started nor resumed
			if (runApp(() -> {
				c.create();
				if (c.get().isFinishing()) unstarted.add(c.get());
				else c.start().postCreate(null).resume().visible();
			}) && stack.size() > 1 && !unstarted.contains(stack.get(stack.size() - 2).get())) stop(stack.get(stack.size() - 2));
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The system recreates the activity on top, as on a rotation: it saves its state and a new one restores it. */
	public Activity recreate() {
		runApp(() -> top().recreate());
		return settle();
	}

	/** Stops an activity; as on a device, its window is hidden then. */
	private static void stop(ActivityController<? extends Activity> c) {
		c.stop();
		window(c.get(), View.INVISIBLE);
	}

	/** Destroys an activity; as on a device, its window is removed then. */
	private static void destroy(ActivityController<? extends Activity> c) {
		c.destroy();
		View decor = c.get().getWindow().peekDecorView();
		if (decor != null && decor.isAttachedToWindow()) c.get().getWindowManager().removeViewImmediate(decor);
		SurfaceOnDevice.compose(decor);
	}

	private static void window(Activity activity, int visibility) {
		View decor = activity.getWindow().peekDecorView();
		if (decor != null) decor.setVisibility(visibility);
	}

	private ActivityController<? extends Activity> top() {
		return stack.get(stack.size() - 1);
	}

	/** The activity the user sees now, or null once every activity has finished. */
	public Activity current() {
		return stack.isEmpty() ? null : top().get();
	}

	/**
	 * Lets the app run until it is quiet: idles the main looper, runs the services it starts,
	 * opens the activities it starts and closes the ones that finish. Returns the top activity.
	 */
	public Activity settle() {
		long quietSince = System.currentTimeMillis(), end = quietSince + 60000;
		int quietSteps = 0;
		while (System.currentTimeMillis() < end) {
			boolean busy = step();
			long now = System.currentTimeMillis();
			if (busy) {
				quietSince = now;
				quietSteps = 0;
			}
			// quiet is 400 ms and 40 looks in a row, so a pause of the whole JVM is not taken for it
			else if (++quietSteps >= 40 && now - quietSince > 400) break;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		return current();
	}

	/**
	 * Lets the app run until the check gives a value (not null, not false) and returns it. Between
	 * checks the app's clock moves on by step, for its timers and animations, and the app settles.
	 * Fails when the app has not got there within a time that holds on a slow machine. A step of
	 * zero holds the clock, animations' frames included: Robolectric moves it on by a frame each
	 * time an animation asks for one, so a wait for the server would run the app's time as fast as
	 * the host looks, and a slow reply would outlast the app's own timeouts. The frames go on once
	 * the check has its value.
	 */
	public <T> T until(Duration step, Callable<T> check) throws Exception {
		long end = System.currentTimeMillis() + PATIENCE;
		boolean held = ShadowChoreographer.isPaused();
		ShadowChoreographer.setPaused(held || step.isZero());
		try {
			for (T value = check.call(); ; value = check.call()) {
				if (value != null && !Boolean.FALSE.equals(value)) {
					if (ShadowChoreographer.isPaused() != held) {
						// a frame asked for while held is due a frame's time later
						ShadowChoreographer.setPaused(held);
						shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
						settle();
					}
					return value;
				}
				if (System.currentTimeMillis() > end) {
					android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
					throw new AssertionError("the app did not get there in " + PATIENCE / 1000 + " s; on screen: " + current()
							+ (d != null && d.isShowing() ? ", a dialog: " + text(d.getWindow().getDecorView()) : ""));
				}
				shadowOf(Looper.getMainLooper()).idleFor(step);
				settle();
			}
		} finally {
			ShadowChoreographer.setPaused(held);
		}
	}

	/** The texts a view shows, for a failure's message. */
	private static String text(View v) {
		if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText() + " ";
		StringBuilder out = new StringBuilder();
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) out.append(text(((android.view.ViewGroup) v).getChildAt(i)));
		return out.toString();
	}

	/** Runs app code; false when the app ended its process, which the host then starts again. */
	private boolean runApp(Runnable code) {
		System.setProperty("apphost.running", "true");
		try {
			code.run();
			return true;
		} catch (RuntimeException e) {
			Throwable t = e;
			while (t != null && !EXIT.equals(t.getMessage())) t = t.getCause();
			if (t == null) throw e;
		} finally {
			System.clearProperty("apphost.running");
		}
		restart();
		return false;
	}

	private boolean step() {
		// work that waits on the main looper counts, so quiet is measured from the end of the last work it did
		boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
		if (!runApp(() -> shadowOf(Looper.getMainLooper()).idle())) return true;
		for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) busy |= SurfaceOnDevice.compose(c.get().getWindow().peekDecorView());
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		busy |= pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || asyncTaskThreadStarting();
		ShadowApplication app = shadowOf(application());
		if (!stack.isEmpty()) busy |= answerPermissions(top().get());
		Intent service;
		while ((service = app.getNextStartedService()) != null) {
			ComponentName cn = service.getComponent();
			if (cn == null || !cn.getPackageName().equals(application().getPackageName())) continue;
			runService(service);
			busy = true;
		}
		ShadowActivity.IntentForResult next;
		while ((next = nextStarted(app)) != null) {
			ComponentName cn = next.intent.getComponent();
			if (cn != null && cn.getPackageName().equals(application().getPackageName())) {
				open(next.intent, next.requestCode);
				busy = true;
			}
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				boolean wasTop = i == stack.size() - 1;
				if (c.get().isResumed()) c.pause();
				if (!unstarted.remove(c.get())) stop(c);
				destroy(c);
				stack.remove(i);
				int request = requests.remove(i);
				if (request >= 0 && i > 0) {
					ShadowActivity finished = shadowOf(c.get());
					shadowOf(stack.get(i - 1).get()).callOnActivityResult(request, finished.getResultCode(), finished.getResultIntent());
				}
				if (wasTop && !stack.isEmpty()) {
					window(top().restart().get(), View.VISIBLE);
					top().resume();
				}
				busy = true;
			}
		}
		return busy;
	}

	/**
	 * Whether one of AsyncTask's threads runs while the pool counts no task: a thread that was
	 * just made for a task, which a busy machine may take long to start. Idle ones wait for work.
	 */
	private static boolean asyncTaskThreadStarting() {
		ThreadGroup all = Thread.currentThread().getThreadGroup();
		while (all.getParent() != null) all = all.getParent();
		Thread[] threads = new Thread[all.activeCount() + 16];
		for (int i = 0, n = all.enumerate(threads); i < n; i++) {
			if (threads[i].getName().startsWith("AsyncTask #") && threads[i].getState() == Thread.State.RUNNABLE) return true;
		}
		return false;
	}

	/** The next activity the app started, with the request code of a start for a result. */
	private ShadowActivity.IntentForResult nextStarted(ShadowApplication app) {
		// every start is logged in two lists, one with request codes: take it from both
		ShadowActivity.IntentForResult next = shadowOf(stack.isEmpty() ? new Activity() : top().get()).getNextStartedActivityForResult();
		if (next != null) app.getNextStartedActivity();
		return next;
	}

	/** The user taps "Allow" on the app's permission request. */
	private boolean answerPermissions(Activity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		if (request == null || request == answered) return false;
		answered = request;
		shadowOf(application()).grantPermissions(request.requestedPermissions);
		int[] results = new int[request.requestedPermissions.length];
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		return true;
	}

	/** Runs an IntentService's work for an intent the app started it with. */
	public void runService(Intent intent) {
		try {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			if (!IntentService.class.isAssignableFrom(cls)) return;
			@SuppressWarnings("unchecked")
			IntentService s = Robolectric.buildService((Class<? extends IntentService>) cls, intent).create().get();
			Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			m.setAccessible(true);
			m.invoke(s, intent);
			s.onDestroy();
		} catch (Exception e) {
			throw new IllegalStateException("service failed: " + intent, e);
		}
	}

	/** The app ended its process (an alarm relaunches Screen001): a fresh start of the launcher. */
	private void restart() {
		closeAll();
		open(new Intent(application(), Screen001.class), -1);
	}

	/**
	 * Delivers, as GCM's RECEIVE broadcast, the pushes that wait on the replacement server for the
	 * user's current registration id.
	 */
	public int deliverPushes(String userId) throws Exception {
		return deliver(new JSONArray(hook("push", "id", userId)));
	}

	/** Delivers the pushes that wait for a registration id, such as this device's former one. */
	public int deliverPushesTo(String registrationId) throws Exception {
		return deliver(new JSONArray(hook("push", "gcmid", registrationId)));
	}

	private int deliver(JSONArray pushes) throws Exception {
		for (int i = 0; i < pushes.length(); i++) {
			JSONObject p = pushes.getJSONObject(i);
			Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
			intent.addCategory(application().getPackageName());
			for (java.util.Iterator<String> k = p.keys(); k.hasNext(); ) {
				String key = k.next();
				intent.putExtra(key, p.getString(key));
			}
			application().sendBroadcast(intent);
			settle();
		}
		return pushes.length();
	}

	/** Draws what the user sees into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
