/*
 * Drives the settings through WallpaperHost as the wallpaper chooser would, then checks what each
 * choice changes. Choices are read back from the default shared preferences, and the drawn frame
 * is inspected with WallpaperTest's pieces and colour helpers. Each change is checked twice: in an
 * engine that is already running, on its next frame, and in a new engine, when it is made.
 */
package em.android.osushilive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import static em.android.osushilive.WallpaperHost.close;
import static em.android.osushilive.WallpaperHost.frames;
import static em.android.osushilive.WallpaperTest.WHITE;
import static em.android.osushilive.WallpaperTest.colour;
import static em.android.osushilive.WallpaperTest.pieces;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings that the wallpaper chooser opens, and what they change. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {
	/**
	 * A new bitmap for each test, since JUnit makes a new instance per test; the engine draws
	 * straight into it.
	 */
	final Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
	final SharedPreferences prefs =
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Test
	public void chooserOpensTheSettingsWithHeightAndBackground() throws Exception {
		PreferenceActivity settings = WallpaperHost.openSettings();
		assertTrue(settings instanceof LiveWallSettings);
		PreferenceScreen screen = settings.getPreferenceScreen();
		// The height list sits at index 0 and the background grid at 1, the positions that click
		// uses.
		assertEquals(2, screen.getPreferenceCount());
		ListPreference pos = (ListPreference) screen.getPreference(0);
		assertEquals("posision", pos.getKey());
		assertEquals(settings.getString(R.string.selectPos), pos.getTitle());
		// With nothing stored, the list shows its default, POS_MIDDLE as a string, because a
		// ListPreference holds strings.
		assertEquals(String.valueOf(Def.POS_MIDDLE), pos.getValue());
		assertTrue(screen.getPreference(1) instanceof GridViewDialog);
		assertEquals("bg", screen.getPreference(1).getKey());
		assertEquals(settings.getString(R.string.selectBg), screen.getPreference(1).getTitle());
	}

	@Test
	public void chosenHeightMovesTheRow() throws Exception {
		WallpaperHost.start(frame);
		AlertDialog heights = (AlertDialog) WallpaperHost.click(WallpaperHost.openSettings(), 0);
		// Picking the first height entry stores the string 0; idling lets the dialog's click
		// handling finish before the store is read.
		shadowOf(heights).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		assertEquals("0", prefs.getString("posision", null));
		// a running engine rebuilds its row 10 px from the top
		frames(1);
		assertEquals(1, pieces(frame, 10).size());
		assertEquals(0, pieces(frame, 9).size());
		assertEquals(0, pieces(frame, WallpaperTest.ROW).size());
		// and a new engine reads it when it is made
		Bitmap other = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		WallpaperHost.start(other);
		assertEquals(1, pieces(other, 10).size());
		assertEquals(0, pieces(other, WallpaperTest.ROW).size());
	}

	/** Tile i shows the check mark just when i is checked. */
	static void assertChecked(GridView grid, int checked) {
		// The colour at (5, 5) of the check image itself; a tile counts as checked when it shows
		// that colour at the same point.
		int check = colour(R.drawable.check, 5, 5);
		assertEquals(Def.bgIndex.length, grid.getCount());
		for (int i = 0; i < grid.getCount(); i++) {
			ImageView tile = (ImageView) grid.getAdapter().getView(i, null, grid);
			Bitmap shown = ((BitmapDrawable) tile.getDrawable()).getBitmap();
			assertEquals("tile " + i, i == checked, shown.getPixel(5, 5) == check);
		}
	}

	/** Opens the background dialog, checked on tile checked, picks tile position and presses button. */
	static void pick(PreferenceActivity settings, int checked, int position, int button) {
		Dialog dialog = WallpaperHost.click(settings, 1);
		GridView grid = dialog.findViewById(R.id.gridView1);
		assertChecked(grid, checked);
		// The click moves the check to the picked tile at once, before either button decides
		// whether the choice is kept.
		grid.performItemClick(null, position, position);
		assertChecked(grid, position);
		close(dialog, button);
	}

	@Test
	public void pickedBackgroundIsStoredOnOkAndTiledBehindTheSushi() throws Exception {
		WallpaperHost.start(frame);
		PreferenceActivity settings = WallpaperHost.openSettings();
		// Cancel keeps the stored one, which is checked again when the dialog reopens
		pick(settings, 0, 3, Dialog.BUTTON_NEGATIVE);
		// Cancel writes nothing, so the key stays absent and the next frame is still drawn on
		// white.
		assertFalse(prefs.contains("bg"));
		frames(1);
		assertEquals(WHITE, frame.getPixel(10, 10));

		pick(settings, 0, 3, Dialog.BUTTON_POSITIVE);
		assertEquals(3, prefs.getInt("bg", 0));
		frames(1);
		// Because the background is tiled over the whole frame, its own top-left pixel shows both
		// near the top-left and at the far corner.
		int bg = colour(Def.bgIndex[3], 0, 0);
		assertEquals(bg, frame.getPixel(10, 10));
		assertEquals(bg, frame.getPixel(479, 799));
		// a new engine loads it when it is made
		Bitmap other = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		WallpaperHost.start(other);
		assertEquals(bg, other.getPixel(10, 10));

		// the none tile takes it away
		pick(settings, 3, 0, Dialog.BUTTON_POSITIVE);
		frames(1);
		assertEquals(WHITE, frame.getPixel(10, 10));
	}
}
