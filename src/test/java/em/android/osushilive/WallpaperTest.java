/*
 * Checks the drawn wallpaper pixel by pixel, with frames supplied by WallpaperHost. pieces reads
 * one line of the frame as spans of non-white pixels, and colour reads a drawable's own pixels for
 * comparison. Where pixels cannot tell, field opens the private state of the engine and the row.
 */
package em.android.osushilive;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static em.android.osushilive.WallpaperHost.frames;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The wallpaper as Android shows it, the kinds of sushi and the tap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	static final int WHITE = 0xFFFFFFFF;
	/** Top of the row at the default height, 40 % of 800 px. */
	static final int ROW = 320;
	final Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);

	/** The [left, right) spans of the pieces drawn across line y of the frame. */
	static List<int[]> pieces(Bitmap frame, int y) {
		List<int[]> spans = new ArrayList<>();
		for (int x = 0; x < frame.getWidth(); x++) {
			// Each span is [left, right), where right is the first white pixel or the frame width;
			// a white pixel inside a piece splits it into two spans.
			if (frame.getPixel(x, y) == WHITE) continue;
			int left = x;
			while (x < frame.getWidth() && frame.getPixel(x, y) != WHITE) x++;
			spans.add(new int[] { left, x });
		}
		return spans;
	}

	/** The colour of a drawable at (x, y) of its own image. */
	static int colour(int drawable, int x, int y) {
		return BitmapFactory.decodeResource(
				RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(x, y);
	}

	static Field field(Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	@Test
	public void rowWalksLeftAtItsHeightAndNewPiecesEnterAtTheRight() throws Exception {
		LiveWallService.LiveEngine engine = WallpaperHost.start(frame);
		assertEquals(WHITE, frame.getPixel(470, ROW - 1));
		assertEquals(WHITE, frame.getPixel(470, ROW + 60));
		// start already draws one frame, so the first piece's left edge is at 454 before frames
		// runs.
		assertEquals(454, pieces(frame, ROW).get(0)[0]);
		int[] steps = { R.drawable.body1, R.drawable.body2, R.drawable.body3, R.drawable.body2 };
		for (int n = 1; n <= 8; n++) {
			frames(1);
			List<int[]> row = pieces(frame, ROW);
			assertEquals(454 - 13 * n, row.get(0)[0]);
			if (n >= 2)
				assertEquals(colour(steps[(n + 1) % 4], 40, 45), frame.getPixel(row.get(0)[0] + 40, ROW + 45));
			// the next piece comes in at the right edge once the first has come in whole
			assertEquals(n < 6 ? 1 : 2, row.size());
			// The new piece enters at 467, one 13 px step in from the right edge at 480.
			if (n == 6) assertEquals(467, row.get(1)[0]);
		}
		// pieces gone past the left edge are dropped
		frames(200);
		Object osushi = field(LiveWallService.LiveEngine.class, "osushi").get(engine);
		List<?> list = (List<?>) field(Osushi.class, "osushiList").get(osushi);
		// After 200 more frames, pieces gone off the left have been removed: the list holds at
		// most 7, and its first x is above -80.
		assertTrue(list.size() <= 7);
		assertTrue(((OsushiContainer) list.get(0)).getX() > -80);
	}

	@Test
	public void invisibleStopsTheFramesAndVisibleRestartsThem() throws Exception {
		LiveWallService.LiveEngine engine = WallpaperHost.start(frame);
		frames(3);
		engine.onVisibilityChanged(false);
		Bitmap still = frame.copy(Bitmap.Config.ARGB_8888, false);
		frames(5);
		// While the engine is hidden no frame is drawn, so the bitmap stays identical to the copy
		// taken just after hiding.
		assertTrue(frame.sameAs(still));
		engine.onVisibilityChanged(true);
		int left = pieces(frame, ROW).get(0)[0];
		frames(2);
		assertEquals(left - 26, pieces(frame, ROW).get(0)[0]);
	}

	@Test
	public void newPiecesComeInByTheWeightsOfSushiData() throws Exception {
		Osushi row = new Osushi(480, ROW, RuntimeEnvironment.getApplication().getResources());
		// hands out every draw from 0 to 181 once, so each kind must come up as often as its weight
		field(Osushi.class, "rnd").set(row, new Random() {
			int next = 0;
			@Override public int nextInt(int bound) {
				assertEquals(182, bound);
				return next++ % bound;
			}
		});
		List<?> list = (List<?>) field(Osushi.class, "osushiList").get(row);
		Field kind = field(OsushiContainer.class, "kind");
		int[] count = new int[Def.sushiData.length];
		Object last = list.get(0);
		for (int made = 0; made < 182; ) {
			row.move();
			// move only sometimes appends a piece; a new last element, compared by identity, marks
			// a new piece, and its kind is counted.
			if (list.get(list.size() - 1) == last) continue;
			last = list.get(list.size() - 1);
			count[kind.getInt(last)]++;
			made++;
		}
		for (int i = 0; i < count.length; i++)
			assertEquals("kind " + i, Def.sushiData[i][Def.CHANCES], count[i]);
	}

	@Test
	public void tappedPieceLiesDownHoldingTheOnesBehindThenWalksOn() throws Exception {
		LiveWallService.LiveEngine engine = WallpaperHost.start(frame);
		frames(20);
		// a tap beside every piece changes nothing
		List<int[]> before = pieces(frame, ROW);
		// ROW - 20 is above the row, so the tap hits nothing and all three pieces just step 13 px.
		WallpaperHost.tap(engine, before.get(1)[0] + 40, ROW - 20);
		frames(1);
		List<int[]> row = pieces(frame, ROW);
		for (int i = 0; i < 3; i++)
			assertArrayEquals(new int[] { before.get(i)[0] - 13, before.get(i)[1] - 13 }, row.get(i));

		int ahead = row.get(0)[0];
		WallpaperHost.tap(engine, row.get(1)[0] + 40, ROW + 15);
		int[] lying = null, behind = null;
		for (int n = 1; n <= 4; n++) {
			frames(1);
			row = pieces(frame, ROW);
			assertEquals(ahead - 13 * n, row.get(0)[0]);
			if (n == 1) {
				lying = row.get(1);
				behind = row.get(2);
			}
			// on its side: 60 wide and higher than the row, korobu then okiru
			assertEquals(60, lying[1] - lying[0]);
			assertArrayEquals(lying, row.get(1));
			assertArrayEquals(behind, row.get(2));
			assertNotEquals(WHITE, frame.getPixel(lying[0] + 15, ROW - 10));
			int body = n < 4 ? R.drawable.korobu : R.drawable.okiru;
			assertEquals(colour(body, 40, 45), frame.getPixel(lying[0] + 45, ROW + 15));
		}
		frames(1);
		int[] up = pieces(frame, ROW).get(1);
		// On the fifth frame it stands again as an 80 px span ending where the lying span ended;
		// on the sixth frame it and the piece behind both walk 13 px.
		assertArrayEquals(new int[] { lying[1] - 80, lying[1] }, up);
		assertEquals(WHITE, frame.getPixel(lying[0] + 15, ROW - 10));
		frames(1);
		row = pieces(frame, ROW);
		assertEquals(up[0] - 13, row.get(1)[0]);
		assertEquals(behind[0] - 13, row.get(2)[0]);
	}
}
