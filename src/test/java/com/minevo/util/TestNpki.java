package com.minevo.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Puts the test certificate of stubs/cert where CertUtil looks (/sdcard/NPKI/yessign/User/...) and clears it again.
 */
public class TestNpki {

	public static final File USER_DIR = new File(CertUtil.CA_DIR1 + CertUtil.CA_Yessign + "/User/TestUser()0012345678");

	public static String password() throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs/cert/password.txt")), StandardCharsets.UTF_8).trim();
	}

	/** Clears /sdcard/NPKI and installs the test certificate; returns its signCert.der. */
	public static File install() throws IOException {
		clear();
		USER_DIR.mkdirs();
		Files.copy(Paths.get("stubs/cert/signCert.der"), new File(USER_DIR, CertUtil.SIGN_CERT).toPath());
		Files.copy(Paths.get("stubs/cert/signPri.key"), new File(USER_DIR, CertUtil.SIGN_PK).toPath());
		return new File(USER_DIR, CertUtil.SIGN_CERT);
	}

	/**
	 * A rule that holds the app's fixed paths, which are this machine's (/sdcard/NPKI, the database under /data/data),
	 * for one test: the test runs of other builds here wait on a lock file until it is done. /sdcard/NPKI is empty at
	 * its start and cleared at its end.
	 */
	public static TestRule machinePaths() {
		return new ExternalResource() {
			private FileChannel lock;

			@Override
			protected void before() throws IOException {
				lock = FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "ectax-npki.lock"),
						StandardOpenOption.CREATE, StandardOpenOption.WRITE);
				lock.lock();
				clear();
			}

			@Override
			protected void after() {
				try (FileChannel held = lock) {
					clear();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		};
	}

	public static void clear() throws IOException {
		Path root = Paths.get(CertUtil.CA_DIR1);
		if (!Files.exists(root)) {
			return;
		}
		try (Stream<Path> s = Files.walk(root)) {
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	/** Starts the keypad with the given intent, types the text on its keys and confirms; returns the keypad's result. */
	public static Intent typeOnKeyPad(Intent keypadIntent, String text) {
		com.minevo.ui.app.CertKeyPad pad = Robolectric.buildActivity(com.minevo.ui.app.CertKeyPad.class, keypadIntent).setup().get();
		View root = pad.getWindow().getDecorView();
		for (char c : text.toCharArray()) {
			View key;
			while ((key = button(root, String.valueOf(c))) == null) {
				pad.findViewById(2000).performClick(); // next keyboard mode
			}
			key.performClick();
		}
		pad.findViewById(1001).performClick();
		return shadowOf(pad).getResultIntent();
	}

	public static View button(View v, String text) {
		if (v instanceof Button && v.isShown() && text.equals(((Button) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = button(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A view of a screen built in code (CertListBase, PreRoamingKeyCert): the first of the type under the root. */
	public static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = first(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** A relay screen's worker polls every 5 seconds: waits until it has finished the screen; returns its result. */
	public static Intent awaitFinish(Activity wait) throws InterruptedException {
		for (int i = 0; i < 300 && !wait.isFinishing(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("the import did not finish", wait.isFinishing());
		return shadowOf(wait).getResultIntent();
	}

	public static ListView listView(View root) {
		return first(root, ListView.class);
	}

	public static String latestDialogMessage() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Presses a button of the latest dialog and runs what it posts. */
	public static void pressDialogButton(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static final int OK = AlertDialog.BUTTON_POSITIVE;
}
