/*
 * Drives the app end to end against a local HTTP stub. Two system properties point the weather and
 * city search URLs at the stub before any activity is built. Each screen is then built from the
 * intent the previous step recorded, queued services are created once each, and every
 * non-finishing screen is drawn into a bitmap and written as a PNG. The stub is stopped in finally
 * even when a step throws.
 */
package com.velroria.homeguard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.velroria.homeguard.defaulttheme.RunActivity;
import com.velroria.homeguard.defaulttheme.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import weatherstub.WeatherStubServer;

/**
 * The README's start command (mvn -q test -Dtest=AppStart), left out of the test run. It does
 * Android's part: opens the launcher activity, starts the services the app asked for, turns the
 * screen off, opens the activity the app then asks for, and saves a screenshot of each screen
 * under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Port 0 lets the OS pick a free port, which is then read back from getAddress.
		HttpServer weather = WeatherStubServer.start(0);
		String base = "http://127.0.0.1:" + weather.getAddress().getPort();
		// Both properties are set before the first activity is built, so anything reading them
		// during startup already gets the stub's address.
		System.setProperty("homeguard.weather.url", base + "/forecastrss/");
		System.setProperty("homeguard.citysearch.url", base + "/v1/public/yql");
		try {
			Application app = RuntimeEnvironment.getApplication();
			HgSettingsActivity launcher = Robolectric.buildActivity(HgSettingsActivity.class).setup().get();
			show(launcher);
			Activity settings = Robolectric
					.buildActivity(SettingActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
			startRequestedServices(app);
			show(settings);

			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			// Delivers the broadcast and runs queued main-thread work, so the app's request for
			// the next activity is recorded before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			Activity lock = Robolectric.buildActivity(RunActivity.class, shadowOf(app).getNextStartedActivity()).setup()
					.get();
			// One second of simulated time lets delayed posts on the lock screen run before the
			// screenshot.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			show(lock);
		} finally {
			weather.stop(0);
		}
	}

	@SuppressWarnings("unchecked")
	private static void startRequestedServices(Application app) throws Exception {
		// Idles first so that services requested by posted work are already queued.
		shadowOf(Looper.getMainLooper()).idle();
		Set<String> started = new HashSet<>();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			// A service requested several times is built only once; later intents for it are
			// drained and dropped.
			if (started.add(name)) {
				Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create().startCommand(0, 1);
				System.out.println("Service started: " + name);
			}
		}
	}

	private static void show(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		String name = activity.getClass().getSimpleName();
		System.out.println("Shown: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
		// A finishing activity, such as the launcher after its handover, is logged but not drawn.
		if (activity.isFinishing()) {
			return;
		}
		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor's laid-out size; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// The quality value has no effect on lossless PNG.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/screens/" + name + ".png");
	}
}
