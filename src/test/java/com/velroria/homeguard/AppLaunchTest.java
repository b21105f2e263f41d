/*
 * Starts activities through their full Robolectric lifecycle and checks the resulting view trees.
 * The launcher must hand over to SettingActivity and finish, and SettingActivity must inflate its
 * page group, toggle and card buttons. On the lock screen, a recursive walk gathers the concrete
 * class of every view on the first page, and each widget class must appear among them.
 */
package com.velroria.homeguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.velroria.homeguard.defaulttheme.RunActivity;
import com.velroria.homeguard.defaulttheme.SettingActivity;
import com.velroria.homeguard.libs.page.HgContainerWidget;
import com.velroria.homeguard.libs.page.PageGroup;
import com.velroria.homeguard.libs.widget.HgClockWidget;
import com.velroria.homeguard.libs.widget.HgImageWidget;
import com.velroria.homeguard.libs.widget.HgMemoWidget;
import com.velroria.homeguard.libs.widget.HgUnlockWidget;
import com.velroria.homeguard.libs.widget.HgVideoWidget;
import com.velroria.homeguard.libs.widget.HgWeatherWidget;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher opens the settings screen; the lock screen holds page_layout's widgets. */
@RunWith(RobolectricTestRunner.class)
public class AppLaunchTest {

	@Test
	public void launcherOpensSettingActivityWithItsViews() {
		HgSettingsActivity launcher = Robolectric.buildActivity(HgSettingsActivity.class).setup().get();
		// The intent the launcher passed to startActivity during setup is reused, so
		// SettingActivity is built from that same intent.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();
		int[] ids = { R.id.main_page_group, R.id.toggle_homeguard, R.id.button_full_screen, R.id.card_media_button,
				R.id.card_memo_button, R.id.card_unlock_button, R.id.card_weather_button };
		for (int id : ids) {
			// The resource entry name is the failure message, so a missing view is reported by its
			// id name instead of a number.
			assertNotNull(settings.getResources().getResourceEntryName(id), settings.findViewById(id));
		}
	}

	@Test
	public void lockScreenHoldsEveryWidgetOfPageLayout() {
		RunActivity run = Robolectric.buildActivity(RunActivity.class).setup().get();
		PageGroup group = (PageGroup) run.findViewById(R.id.main_page_group);
		Set<Class<?>> found = new HashSet<>();
		// Only page 0 is searched; widgets on other pages do not count.
		collect(group.getPageLayout(0), found);
		Class<?>[] expected = { HgVideoWidget.class, HgImageWidget.class, HgContainerWidget.class, HgClockWidget.class,
				HgWeatherWidget.class, HgMemoWidget.class, HgUnlockWidget.class };
		for (Class<?> c : expected) {
			// Membership is by exact class, because collect records getClass(); a subclass of an
			// expected widget would fail this check.
			assertTrue(c.getSimpleName(), found.contains(c));
		}
	}

	private static void collect(View view, Set<Class<?>> found) {
		// The view itself is recorded before its children, so the walk is depth first and includes
		// the page.
		found.add(view.getClass());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), found);
			}
		}
	}
}
