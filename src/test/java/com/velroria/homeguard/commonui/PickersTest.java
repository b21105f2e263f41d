/*
 * Tests the media card's two pickers, HgVideoPreview for video and HgImageViewWidgetGallery for
 * images, which SettingActivity starts with request codes 100 and 101. A provider registered under
 * the MediaStore authority answers queries from the static rows list, which each test fills
 * itself. The slowLoader flag can hold the gallery's background query. Each flow builds the picker
 * from SettingActivity's intent, feeds it a pick or clicks, hands its result back to
 * SettingActivity, and checks the saved preferences and the PageGroup's current media item and
 * widgets.
 */
package com.velroria.homeguard.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;

import com.velroria.homeguard.R;
import com.velroria.homeguard.defaulttheme.MediaInfoManager;
import com.velroria.homeguard.defaulttheme.SettingActivity;
import com.velroria.homeguard.libs.page.PageGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The media card's video and image pickers, over a media store the test fills. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {

	/**
	 * Holds real files whose paths go into the rows and preferences; they are deleted after each
	 * test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The media store's rows: _data, _id, mime_type. */
	static final List<Object[]> rows = new ArrayList<>();
	/** When set, the gallery's loader waits in its query until it is interrupted, as on a slow media store. */
	static volatile boolean slowLoader;

	private SettingActivity settings;
	private PageGroup pageGroup;
	private SharedPreferences prefs;

	@Before
	public void openMediaCard() {
		// The two statics outlive the test instance, so both are reset before every test.
		rows.clear();
		slowLoader = false;
		// Registered before the settings screen is built, so every media query the screen and
		// pickers make reaches MediaStoreRows.
		Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Lets the settings screen's delayed one-second card setup run before the media card is
		// opened.
		idle(1000);
		pageGroup = settings.findViewById(R.id.main_page_group);
		prefs = settings.getSharedPreferences("com.velroria.homeguard.DEFAULT", 0);
		settings.findViewById(R.id.card_media_button).performClick();
		// Waits out the card's transition, after which its buttons respond.
		idle(600);
	}

	@Test
	public void pickedVideoPlaysIsSavedAndBecomesTheSettingsVideo() throws IOException {
		List<MediaPlayer> players = new ArrayList<>();
		// The preview creates its own MediaPlayer, so the create listener is the test's only way
		// to reach it.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		settings.findViewById(R.id.videosettingbutton).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		// Request code 100 is the video pick; the image pick later uses 101.
		assertEquals(100, pick.requestCode);
		HgVideoPreview preview = Robolectric.buildActivity(HgVideoPreview.class, pick.intent).setup().get();
		ShadowActivity.IntentForResult content = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, content.intent.getAction());
		assertEquals("video/*", content.intent.getType());

		String path = folder.newFile("clip.mp4").getPath();
		// The row's _data is a real temporary file and its _id 7 matches the URI below, so the
		// preview can resolve the URI to a path.
		rows.add(new Object[] { path, 7, "video/mp4" });
		Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 7);
		// ShadowMediaPlayer needs media info registered for a data source before it accepts it.
		// This one reports a 12345 ms duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview, uri), new ShadowMediaPlayer.MediaInfo(12345, 0));
		shadowOf(preview).receiveResult(content.intent, Activity.RESULT_OK, new Intent().setData(uri));
		idle(0);
		// The first player created is the preview's player for the picked video.
		MediaPlayer player = players.get(0);
		// Robolectric's player reports no video size: it is reported to the listener the preview gave it
		MediaPlayer.OnVideoSizeChangedListener sizeListener = ReflectionHelpers.getField(player, "mOnVideoSizeChangedListener");
		sizeListener.onVideoSizeChanged(player, 640, 360);
		// Once a size is reported, the preview plays the clip on a loop.
		assertTrue(player.isPlaying() && player.isLooping());

		preview.findViewById(R.id.preview_video_btnsubmit).performClick();
		// The path is stored as Base64 of its bytes with NO_WRAP, so the expected value is encoded
		// the same way.
		assertEquals(Base64.encodeToString(path.getBytes(), Base64.NO_WRAP), prefs.getString("com.velroria.homeguard.DEFAULT.VIDEO_FILEPATH", null));
		assertEquals(640, prefs.getInt("com.velroria.homeguard.DEFAULT.VIDEO_WIDTH", 0));
		assertEquals(360, prefs.getInt("com.velroria.homeguard.DEFAULT.VIDEO_HEIGHT", 0));
		// The runtime of 12 relates to the 12345 ms duration registered for the clip.
		assertEquals(12, prefs.getInt("com.velroria.homeguard.DEFAULT.VIDEO_RUNTIME", 0));
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		assertTrue(preview.isFinishing());

		// Gives the metadata retriever a 64x36 frame at time 1 for this path, so the settings
		// screen can take a still from the video.
		ShadowMediaMetadataRetriever.addFrame(path, 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
		// Hands the preview's own result code and intent back to the settings screen, as the
		// system would on finish.
		shadowOf(settings).receiveResult(pick.intent, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		idle(0);
		MediaInfoManager.MediaItem current = pageGroup.getMediaInfo().getCurrent();
		// After a video pick the current item is expected to have type 3 and the picked path.
		assertEquals(3, current.type);
		assertEquals(path, current.path);
		assertEquals(View.VISIBLE, pageGroup.findVideoWidget().getVisibility());
		// the widget's blurred frame is the picked video's
		assertNotNull(((BitmapDrawable) pageGroup.getPageLayout(0).getBackground()).getBitmap());
	}

	@Test
	public void aPickedVideoWithoutAFileIsNotSaved() {
		// Read before the pick, so the final check shows the stored path did not change.
		String stored = prefs.getString("com.velroria.homeguard.DEFAULT.VIDEO_FILEPATH", null);
		// Built with no intent; it still starts its content request at once.
		HgVideoPreview preview = Robolectric.buildActivity(HgVideoPreview.class).setup().get();
		ShadowActivity.IntentForResult content = shadowOf(preview).getNextStartedActivityForResult();
		// the media store has no row for the picked video
		Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 7);
		// The media store has no row with id 7 here, so the URI resolves to no file.
		shadowOf(preview).receiveResult(content.intent, Activity.RESULT_OK, new Intent().setData(uri));
		preview.findViewById(R.id.preview_video_btnsubmit).performClick();
		// With no file, submit cancels and closes instead of saving.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
		assertTrue(preview.isFinishing());
		assertEquals(stored, prefs.getString("com.velroria.homeguard.DEFAULT.VIDEO_FILEPATH", null));
	}

	@Test
	public void chosenImagesFromTheMediaStoreBecomeTheSettingsSlideshow() throws Exception {
		// Ten JPEG rows with ids 1 to 10, plus one PNG with id 11.
		for (int id = 1; id <= 10; id++) {
			rows.add(new Object[] { jpeg("img" + id + ".jpg"), id, "image/jpeg" });
		}
		rows.add(new Object[] { folder.newFile("other.png").getPath(), 11, "image/png" });
		settings.findViewById(R.id.imagesettingbutton).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(101, pick.requestCode);
		HgImageViewWidgetGallery gallery = Robolectric.buildActivity(HgImageViewWidgetGallery.class, pick.intent).setup().get();
		// Joining the loader thread makes every row loaded before the idle that shows them.
		gallery.loader.join();
		idle(0);
		GridView grid = gallery.findViewById(R.id.widget_image_grid_view);
		// Ten cells, not eleven: the provider filters on the first query argument, so the PNG is
		// left out by the gallery's mime-type query.
		assertEquals(10, grid.getChildCount());
		View submit = gallery.findViewById(R.id.preview_video_btnsubmit);
		// Submitting with nothing selected shows a toast and keeps the gallery open.
		submit.performClick();
		assertEquals("Please select at least one image", ShadowToast.getTextOfLatestToast());
		assertFalse(gallery.isFinishing());

		// Clicking all ten cells hits the selection cap, which shows the max-select toast. The
		// final result holds only paths 0 and 1, which implies cells 0 to 8 were selected and the
		// second loop unselects 2 to 8.
		for (int i = 0; i < 10; i++) {
			grid.getChildAt(i).performClick();
		}
		assertEquals(gallery.getString(R.string.widget_image_msg_max_select), ShadowToast.getTextOfLatestToast());
		for (int i = 2; i < 9; i++) {
			grid.getChildAt(i).performClick();
		}
		submit.performClick();
		// The result joins the chosen paths with '|' and ends with a trailing '|'.
		String chosen = gallery.paths[0] + "|" + gallery.paths[1] + "|";
		assertEquals(chosen, shadowOf(gallery).getResultIntent().getStringExtra("data"));
		assertTrue(gallery.isFinishing());

		// Hands the gallery's result to the settings screen, which stores it and switches the
		// preview to images.
		shadowOf(settings).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
		idle(0);
		assertEquals(chosen, prefs.getString("com.velroria.homeguard.DEFAULT.IMAGE_FILEPATH", null));
		// After an image pick the current item is expected to have type 4. The video widget is
		// hidden and the image widget draws on a SurfaceView.
		assertEquals(4, pageGroup.getMediaInfo().getCurrent().type);
		assertEquals(View.INVISIBLE, pageGroup.findVideoWidget().getVisibility());
		assertTrue(pageGroup.findImageWidget().getChildAt(0) instanceof SurfaceView);
	}

	@Test
	public void aChosenImageTheLoaderHasNotReachedIsNotReturned() throws Exception {
		rows.add(new Object[] { jpeg("a.jpg"), 1, "image/jpeg" });
		// Set after the row is added, so the loader's query blocks before any row is returned.
		slowLoader = true;
		HgImageViewWidgetGallery gallery = Robolectric.buildActivity(HgImageViewWidgetGallery.class).setup().get();
		// idle(0) runs only main-thread work; the loader is still waiting, so the clicked cell has
		// no loaded image behind it.
		idle(0);
		((GridView) gallery.findViewById(R.id.widget_image_grid_view)).getChildAt(0).performClick();
		gallery.findViewById(R.id.preview_video_btnsubmit).performClick();
		assertEquals("Please select at least one image", ShadowToast.getTextOfLatestToast());
		assertFalse(gallery.isFinishing());
	}

	private static void idle(long ms) {
		// Advances the paused main looper's clock by ms and runs every task that becomes due,
		// including delayed ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private String jpeg(String name) throws IOException {
		File file = folder.newFile(name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Writes a real 40x30 JPEG, so image decoding in the gallery and in the widget
			// succeeds.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file.getPath();
	}

	/** Stands in for the media store: the test's rows, those of the asked mime type when one is given. */
	public static class MediaStoreRows extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The main thread has a looper under Robolectric and the loader thread does not, so
			// only the background query is held. The latch is never counted down, which makes this
			// an interruptible wait of up to 10 seconds; the interrupt flag is restored for the
			// loader.
			if (slowLoader && Looper.myLooper() == null) {
				try {
					new CountDownLatch(1).await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data", "_id", "mime_type" });
			for (Object[] row : rows) {
				// With no arguments every row is returned; otherwise the first argument is matched
				// to the row's mime_type and the selection text is ignored.
				if (args == null || args[0].equals(row[2])) {
					cursor.addRow(row);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Nothing to set up; the rows live in the test's static list.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Only query is served; type, insert, delete and update return null or 0.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
