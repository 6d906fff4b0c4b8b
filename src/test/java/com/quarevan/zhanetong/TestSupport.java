package com.quarevan.zhanetong;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quarevan.zhanetong.activity.LoginActivity;
import com.quarevan.zhanetong.activity.RegisterActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** Drives the real screens against the backend stand-in that Maven starts on port 80. */
public final class TestSupport {
	private static final AtomicInteger counter = new AtomicInteger();
	public static final String PASSWORD = "secret12";

	private TestSupport() {
	}

	/** Waits for the backend stand-in; called before the first request of a test. */
	public static void waitForBackend() {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", 80)) {
				return;
			} catch (Exception e) {
				if (System.currentTimeMillis() > end) {
					fail("backend stand-in not up on port 80");
				}
				sleep(200);
			}
		}
	}

	/** Runs the main looper until {@code done} holds, up to 20 s of real time. */
	public static void waitUntil(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static void waitForToast(String text) {
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** What a screen's loading overlay (LoadingFramelayout) says while it covers the screen, else "". */
	public static String loadingState(Activity activity) {
		ViewGroup frame = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup overlay = (ViewGroup) frame.getChildAt(frame.getChildCount() - 1);
		return overlay.getVisibility() == View.VISIBLE ? ((TextView) overlay.getChildAt(1)).getText().toString() : "";
	}

	/** Lets time pass on the app's clock (delayed posts run), e.g. between two taps. */
	public static void pass(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A tap, well after the last one (the app ignores taps within 500 ms of real time). */
	public static void tap(View view) {
		sleep(600);
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Hosts a tab's fragment the way MainActivity does, in a FragmentActivity. */
	public static FragmentActivity host(Fragment fragment) {
		waitForBackend();
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity;
	}

	/** A small PNG file, as the album or the camera leaves it. */
	public static File png(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** What the album answers: a picture's Uri. */
	public static Intent picked(Activity activity) throws Exception {
		return new Intent().setData(Uri.fromFile(png(new File(activity.getCacheDir(), "pick" + System.nanoTime() + ".png"))));
	}

	/** A phone number no other test uses. */
	public static String freshPhone() {
		return String.format("139%08d", (System.nanoTime() / 1000 + counter.incrementAndGet()) % 100000000L);
	}

	private static List<String> outbox() {
		try {
			File outbox = new File("target/sms-outbox.txt");
			return outbox.exists() ? Files.readAllLines(outbox.toPath()) : List.of();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Asks for the SMS code on a screen with edit_phone and btn_getcode; types the code that the
	 * SMS gateway stand-in "sent" into edit_code. */
	public static void fillPhoneAndCode(Activity activity, String phone) {
		int sent = outbox().size();
		type(activity, R.id.edit_phone, phone);
		tap(activity.findViewById(R.id.btn_getcode));
		String[] code = new String[1];
		waitUntil("an SMS to " + phone, () -> {
			List<String> lines = outbox();
			for (String line : lines.subList(Math.min(sent, lines.size()), lines.size())) {
				if (line.startsWith(phone + " ")) {
					code[0] = line.substring(phone.length() + 1);
				}
			}
			return code[0] != null;
		});
		type(activity, R.id.edit_code, code[0]);
	}

	/** Registers through RegisterActivity; exhibitor picks the 展商注册 tab. */
	public static void register(boolean exhibitor, String phone, String username) {
		waitForBackend();
		Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		if (exhibitor) {
			tap(activity.findViewById(R.id.txt_dealerRegister));
		}
		fillPhoneAndCode(activity, phone);
		type(activity, R.id.edit_pwd, PASSWORD);
		type(activity, R.id.edit_repwd, PASSWORD);
		type(activity, R.id.edit_username, username);
		tap(activity.findViewById(R.id.btn_register));
		waitForToast("注册成功");
	}

	/** Logs in through LoginActivity; returns the screen once the login has been stored. */
	public static LoginActivity login(boolean exhibitor, String account, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		if (exhibitor) {
			tap(activity.findViewById(R.id.txt_dealerLogin));
		}
		type(activity, R.id.edit_username, account);
		type(activity, R.id.edit_password, password);
		tap(activity.findViewById(R.id.btn_login));
		return activity;
	}

	/** A fresh account, registered and logged in through the real screens; returns its phone. */
	public static String loggedIn(boolean exhibitor) {
		String phone = freshPhone();
		register(exhibitor, phone, (exhibitor ? "shop" : "user") + phone);
		login(exhibitor, phone, PASSWORD);
		waitForToast("登录成功");
		return phone;
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
