/*
 * Runs LiveWallService under Robolectric in place of the system. start binds the service, gives
 * the engine a surface that draws into a Bitmap, and brings the engine to visible. After that,
 * frames advances the main looper clock so the engine's posted frames run. tap, openSettings,
 * click and close act as the user and the chooser do, and each idles the looper so the resulting
 * work finishes before the caller looks. The run test chains them all in order and writes each
 * step as a PNG.
 */
package em.android.osushilive;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.preference.PreferenceActivity;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.GridView;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stands in for Android's wallpaper system; it is the start, run under Robolectric by
 * mvn test -Dtest=WallpaperHost. It binds LiveWallService, gives its engine a 480 x 800 surface
 * that draws into a Bitmap, runs frames, taps a sushi, opens the settings as the wallpaper
 * chooser does, picks a height and a background there, and saves what shows as PNG files under
 * target/frames/. The tests start the wallpaper through it too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperHost {
	static final int WIDTH = 480, HEIGHT = 800;

	/** A surface that Android has attached: every locked canvas draws into frame. */
	static class BitmapSurface extends BaseSurfaceHolder {
		final Bitmap frame;
		BitmapSurface(Bitmap aFrame) { frame = aFrame; }
		/**
		 * Each lock hands out a new Canvas over frame, so whatever the engine draws lands in the
		 * bitmap at once and posting has nothing to do.
		 */
		@Override public Canvas lockCanvas() { return new Canvas(frame); }
		@Override public void unlockCanvasAndPost(Canvas canvas) { }
		@Override public boolean onAllowLockCanvas() { return true; }
		@Override public void onUpdateSurface() { }
		@Override public void onRelayoutContainer() { }
		@Override public boolean isCreating() { return false; }
		@Override public void setKeepScreenOn(boolean screenOn) { }
	}

	/** Binds the service and shows its engine on a surface drawing into frame. */
	static LiveWallService.LiveEngine start(Bitmap frame) throws Exception {
		LiveWallService service = Robolectric.setupService(LiveWallService.class);
		LiveWallService.LiveEngine engine = (LiveWallService.LiveEngine) service.onCreateEngine();
		BitmapSurface holder = new BitmapSurface(frame);
		// The engine keeps its holder in a private field of WallpaperService.Engine. Setting that
		// field by reflection makes the engine draw on this surface, which the system would
		// otherwise supply.
		Field surface = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
		surface.setAccessible(true);
		surface.set(engine, holder);
		// The calls go in the order the system uses: create, surface created, size, then visible.
		// Visibility starts the frames, as WallpaperTest shows by stopping and restarting them.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, frame.getWidth(), frame.getHeight());
		engine.onVisibilityChanged(true);
		return engine;
	}

	/** Lets n frames run, 200 ms apart. */
	static void frames(int n) {
		// Each pass moves the looper clock 200 ms and runs whatever has come due.
		for (int i = 0; i < n; i++) ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
	}

	static void tap(LiveWallService.LiveEngine engine, int x, int y) {
		// The command the system sends for a tap on the wallpaper, at screen coordinates x and y.
		engine.onCommand("android.wallpaper.tap", x, y, 0, null, false);
	}

	/** Opens the settings activity that the wallpaper's meta-data names, as the chooser does. */
	static PreferenceActivity openSettings() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Takes the first service that answers the wallpaper service intent, with its meta-data,
		// which is where WallpaperInfo reads the settings activity's name.
		WallpaperInfo info = new WallpaperInfo(context, context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
		Intent intent = new Intent().setClassName(info.getPackageName(), info.getSettingsActivity());
		// setup and visible attach and lay out the window, so the list can be clicked and the
		// decor view has a size for picture.
		return Robolectric.buildActivity(Class.forName(info.getSettingsActivity())
				.asSubclass(PreferenceActivity.class), intent).setup().visible().get();
	}

	/** Clicks the settings entry at position and returns the dialog that it opens. */
	static Dialog click(PreferenceActivity settings, int position) {
		settings.getListView().performItemClick(null, position, position);
		// Idling runs the work the click posts, so the dialog is already showing when the latest
		// one is fetched.
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	/** Presses the dialog's button. */
	static void close(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void run() throws Exception {
		Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		LiveWallService.LiveEngine engine = start(frame);
		for (int i = 1; i <= 40; i++) {
			frames(1);
			save(frame, "walk" + i);
		}
		// a user taps the sushi nearest the middle of the row
		int y = HEIGHT * Def.POS_MIDDLE / 100 + 15, x = WIDTH / 2;
		while (frame.getPixel(x, y) == 0xFFFFFFFF) x--;
		tap(engine, x, y);
		for (int i = 1; i <= 8; i++) {
			frames(1);
			save(frame, "tap" + i);
		}

		PreferenceActivity settings = openSettings();
		save(picture(settings.getWindow().getDecorView()), "settings");
		Dialog heights = click(settings, 0);
		save(picture(heights.getWindow().getDecorView()), "heights");
		shadowOf((AlertDialog) heights).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		Dialog backgrounds = click(settings, 1);
		GridView grid = backgrounds.findViewById(R.id.gridView1);
		// Picks background index 3; the 100 ms idle runs the click's posted work before the dialog
		// is drawn.
		grid.performItemClick(null, 3, 3);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		save(picture(backgrounds.getWindow().getDecorView()), "backgrounds");
		close(backgrounds, Dialog.BUTTON_POSITIVE);
		for (int i = 1; i <= 10; i++) {
			frames(1);
			save(frame, "chosen" + i);
		}
	}

	static Bitmap picture(View view) {
		// createBitmap needs a width and height above zero, which the view has only after it has
		// been laid out.
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		return picture;
	}

	static void save(Bitmap picture, String name) throws Exception {
		File dir = new File("target/frames");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			// PNG is lossless, so the quality argument has no effect; a file with the same name is
			// overwritten.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
