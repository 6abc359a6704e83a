/*
 * Live wallpaper whose engine redraws a walking sushi row every 200 ms while it is visible. Each
 * frame paints white, tiles the chosen background if one is set, draws the Osushi row and then
 * advances it. The row is created once the surface size is known and is rebuilt when the height
 * preference changes. Taps go to Osushi.touch, and changes to "posision" or "bg" are picked up
 * live by the registered listener.
 */
package em.android.osushilive;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class LiveWallService extends WallpaperService {
	/**
	 * The redraw Runnable is posted and removed through this handler.
	 */
	private final Handler mHandler = new Handler();
	
	public WallpaperService.Engine onCreateEngine() {
		return new LiveEngine();
	}
	
	public class LiveEngine extends Engine 
	implements SharedPreferences.OnSharedPreferenceChangeListener {
		private Osushi osushi;
		private Bitmap bgImg;
		private boolean visible;
		private int width = 0, height = 0;
		private int bg = 0;
		/**
		 * Height of the sushi row as a percent of screen height.
		 */
		private int pos = Def.POS_MIDDLE;
		
		// ミリ秒
		private int deleytime = 200;
		
		public LiveEngine() {
			super();
			SharedPreferences setting =
					PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			setting.registerOnSharedPreferenceChangeListener(this);
			
			// The position preference holds a string, so it is parsed to an int. The current pos,
			// as text, is the default.
			pos = Integer.valueOf(setting.getString("posision", Integer.toString(pos)));
			bg = setting.getInt("bg", bg);
			if(bg > 0)
				bgImg = BitmapFactory.decodeResource(getResources(), Def.bgIndex[bg]);
		}
		
		@Override 
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}
		
		@Override 
		public void onDestroy() {
			super.onDestroy();
			PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
					.unregisterOnSharedPreferenceChangeListener(this);
			// Removing the pending redraw ends the timed loop for this engine.
			mHandler.removeCallbacks(drawRunnable);
		}
		
		@Override 
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				drawFrame();
			} else {
				mHandler.removeCallbacks(drawRunnable);
			}
		}

		@Override 
		public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
			super.onSurfaceCreated(surfaceHolder);
		}
		
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.width = width;
			this.height = height;
			// Rebuilt on every size change, so the row restarts with one sushi at the right edge,
			// at the height mapDrawHeight derives from the new size.
			osushi = new Osushi(width, mapDrawHeight(), getResources());
			// オブジェクトをつくるごとにチェックを入れて
			// 移動させるよりもバグりそうだけど，これが最低限のチェック
			osushi.move();
			drawFrame();
		}
		
		@Override 
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			this.visible = false;
			mHandler.removeCallbacks(drawRunnable);
		}
		
		@Override 
		public void onOffsetsChanged(
				float xOffset, float yOffset, 
				float xStep, float yStep, 
				int xPixels, int yPixels) {
			drawFrame(); }
		
		private final Runnable drawRunnable = new Runnable() {
			public void run() { drawFrame(); }
		};
		
		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					c.drawColor(Color.WHITE);
					// 背景画像
					if( bg > 0 )
						drawBGImage(c, 0, 0, width, height, bgImg);

					osushi.drawCanvas(c);
				}
				// Runs even when no canvas was obtained, so the row advances whether or not this
				// frame was drawn.
				osushi.move();

			} finally {
				if (c != null) holder.unlockCanvasAndPost(c);
			}
			
			// Dropping any pending post first keeps at most one redraw queued, even when offset or
			// preference callbacks also call drawFrame. While hidden, nothing is posted, which
			// stops the loop.
			mHandler.removeCallbacks(drawRunnable);
			if (visible) mHandler.postDelayed(drawRunnable, deleytime);
		}
		
		// タッチされたとき
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {
			// The tap command carries the touch point in x and y, and these go straight to the hit
			// test.
			if ("android.wallpaper.tap".equals(action)) {
				osushi.touch(x, y);
			}
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		// 背景画像を敷き詰める
		void drawBGImage(Canvas c, int x, int y, int aWidth, int aHeight, Bitmap img) {
			for(int i = x; i < aWidth; i += img.getWidth()) {
				for(int j = y; j < aHeight; j += img.getHeight()) {
					c.drawBitmap(img, i, j, null);
				}
			}
		}
		
		// 寿司描画位置を計算
		int mapDrawHeight() {
			// Position 0 means a fixed 10 px from the top. Otherwise the percent scales the
			// height: pos 40 on a 1920-pixel screen gives 768.
			int ret = 0;
			if(pos == 0)
				ret += 10;
			else
				ret = (int)(height * (pos / 100.0f));
			
			return ret;
		}

		
		// 設定が変更された
		@Override
		public void onSharedPreferenceChanged(
				SharedPreferences sharedPreferences, String key) {
			if(key.equals("posision")) {
				// A new Osushi restarts the row at the new height.
				pos = Integer.parseInt(sharedPreferences.getString(key, Integer.toString(pos)));
				osushi = new Osushi(width, mapDrawHeight(), getResources());
			}
			else if(key.equals("bg")) {
				bg = sharedPreferences.getInt(key, bg);
				// Choosing 0 leaves the old bitmap loaded but unused, because drawFrame only tiles
				// when bg is above 0.
				if( bg > 0 )
					bgImg = BitmapFactory.decodeResource(getResources(), Def.bgIndex[bg]);
			}
		
			drawFrame();
		}
	}
}
