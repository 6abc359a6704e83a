/*
 * One sushi on screen: its topping bitmap, a walking body frame drawn under it, and a Rect whose
 * left and top give its position. Each getDrawImage call composes a new frame and advances the
 * walk cycle. After setTouch, it plays a short fall sequence that rotates the frame and re-anchors
 * the Rect at its bottom-right corner, then it goes back to walking.
 */
package em.android.osushilive;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

public class OsushiContainer {
	
	// 寿司ひとつ分の領域
	private Rect rect;
	
	// 本体画像のIndex
	private int bodyNum = 0;
	// 横になってる
	private boolean touch = false;
	/**
	 * Counts the frames of the fall. It is -1 before the fall starts and is reset to -1 when the
	 * fall ends.
	 */
	private int lieNum = -1;
	
	// 寿司画像，本体画像
	private Bitmap osushi, body;
	// 寿司種類
	private int kind;
	Resources res;
	
	OsushiContainer(int aKind, int aX, int aY, Resources aRes) {
		// 種類を設定
		kind = aKind;
		res = aRes;

		// 寿司画像を読み込み，領域を設定
		osushi = BitmapFactory.decodeResource(res, Def.sushiData[kind][Def.IMAGE]);
		// The Rect takes the topping's size, and the body frame is later drawn into that same
		// size, so it is clipped to it.
		rect = new Rect(aX, aY, osushi.getWidth() + aX, osushi.getHeight() + aY);
	}
	
	void setX(int aX) {
		rect.left = aX;
		rect.right = osushi.getWidth() + aX;
	}
	
	void setY(int aY) {
		rect.top = aY;
		rect.bottom = osushi.getHeight() + aY;
	}
	
	int getX() { return rect.left; }
	int getY() { return rect.top; }
	Bitmap getOsushiImage() { return osushi; }

	// 完成版を返す
	Bitmap getDrawImage() {
		// 本体の画像を，バンクから取り出す
		if( touch == false ) {
			// Outside a fall, each call advances bodyNum 0, 1, 2, 3 and then back to 0.
			body = BitmapFactory.decodeResource(res, Def.bodyIndex[bodyNum]);
			bodyNum ++;
			if(bodyNum >= Def.bodyIndex.length) bodyNum = 0;
		}
		else if( lieNum <= Def.LIE_MAX ) body = BitmapFactory.decodeResource(res, R.drawable.korobu); // 倒れるフレーム
		else if( lieNum <= 2 ) body = BitmapFactory.decodeResource(res, R.drawable.okiru); // 起き上がるフレーム
		else if( lieNum <= 3 ) {
			body = BitmapFactory.decodeResource(res, Def.bodyIndex[bodyNum]);
			bodyNum ++;
			if(bodyNum >= Def.bodyIndex.length) bodyNum = 0;
		}

		// 返す画像
		Bitmap ofs = Bitmap.createBitmap(osushi.getWidth(), osushi.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas ofsc = new Canvas(ofs);

		// 本体を描画
		ofsc.drawBitmap(body, 0, 0, null);
		// 寿司を描画
		ofsc.drawBitmap(osushi, 0, 0, null);
		
		// 本体に対し，倒れる処理
		// 倒れについては這いつくばる感じで表現しよう
		if( touch == true ) {
			Matrix matrix = new Matrix();
			// Trace from a tap: lieNum -1, 0 and 1 show the falling frame and 2 shows the rising
			// frame, all rotated -90 degrees. At 3 the matrix stays identity and the walk frame
			// shows upright; lieNum then passes 3 and touch clears. The fall lasts five frames,
			// one second at the engine's 200 ms rate.
			if( -1 <= lieNum && lieNum <= 2 )
				matrix.postRotate(-90 , ofs.getWidth(), ofs.getHeight());

			lieNum ++;
			if( lieNum > 3 ) {
				lieNum = -1;
				touch = false;
			}

			// Rotation swaps width and height, so the Rect is reset to the new size while keeping
			// its right and bottom edges, which also shifts getX. After the upright last frame, it
			// is back to the topping's size.
			ofs = Bitmap.createBitmap(
					ofs, 0, 0, ofs.getWidth(), ofs.getHeight(), matrix, true // 今だけはアンチエイリアスOn
			);
			// 右下を基準に領域を合わせる
			rect.set(rect.right - ofs.getWidth(), rect.bottom - ofs.getHeight(), rect.right, rect.bottom);
		}
		return ofs;
	}

	// setterたち
	void setTouch() {
		touch = true;
	}
	
	boolean getLie() {
		// Stays true for the whole fall sequence, and that is what halts Osushi.move at this
		// sushi.
		return touch;
	}
	
	void setBodyNum(int aNum) {
		// Expected to be within 0..bodyIndex.length-1, as returned by another sushi's getBodyNum.
		bodyNum = aNum;
	}
	
	int getBodyNum() {
		return bodyNum;
	}

	Rect getRect() {
		return rect;
	}
	
}
