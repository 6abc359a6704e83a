/*
 * Keeps the row of walking sushi for one surface. Each move shifts the sushi left by vx pixels up
 * to the first tapped one. It then drops the leftmost sushi once it is fully off screen and spawns
 * one at the right edge once the last has cleared it. Kinds are picked at random with
 * Def.sushiData weights, using a cumulative table built in the constructor.
 */
package em.android.osushilive;

import android.content.res.Resources;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.Random;

public class Osushi {

	// 画面サイズ
	private int width, height;
	// 表示中の寿司
	private ArrayList<OsushiContainer> osushiList;
	// 移動速度(x軸に)
	private int vx = 13; // 移動してほしい速さ
	// 出現確率計算用のパラメータ
	private int randMax = 0;
	private int priorityMap[];
	private Random rnd;
	private Resources res;
	
	// コンストラクタ
	Osushi(int aWidth, int aHeight, Resources aRes) {
		osushiList = new ArrayList<OsushiContainer>();
		priorityMap = new int[Def.sushiData.length];
		width = aWidth;
		// Here height is the y coordinate the row is drawn at, as the engine computes it, not the
		// screen height. New sushi start at (width, height), just past the right edge.
		height = aHeight;
		res = aRes;

		long seed = System.currentTimeMillis();
		rnd = new Random(seed);
		// 確率算出のためのマップをつくるよ
		for(int i = 0; i < Def.sushiData.length; i++) {
			// The cumulative sums run 10, 20, ... 100 over the normal kinds and end at 182, so
			// randMax is the total weight.
			randMax += Def.sushiData[i][Def.CHANCES];
			priorityMap[i] = randMax;
		}
		// randMaxには総ての出現確率の合計値が入っているので，
		// これを使って寿司を出したい．
		// 確率の調整は一番頭のデータ作成の時にやって

		// とりま1個入れとく
		OsushiContainer osushi = new OsushiContainer(getOsushiKind(), width, height, res);
		osushiList.add(osushi);
	}

	// 描画！
	void drawCanvas(Canvas c) {
		for(OsushiContainer data : osushiList) {
			c.drawBitmap(data.getDrawImage(), data.getX(), data.getY(), null);
		}
	}
	
	// 動かす！
	void move() {
		// The list runs left to right. Sushi ahead of a lying one keep walking, while it and every
		// sushi behind it wait.
		for(OsushiContainer data : osushiList) {
			// 倒れている寿司があれば，そこから後ろは動かさない
			if( data.getLie() == true ) break;
			data.setX(data.getX() - vx);
		}
		
		updateOsushiList();
	}
	
	// リストを更新する！
	private void updateOsushiList() {

		// 画面に表示されなくなった寿司をリストから排除
		OsushiContainer topOsushi = osushiList.get(0);
		if(topOsushi.getX() + topOsushi.getOsushiImage().getWidth() < 0)
			osushiList.remove(0);
		
		// 新たに表示すべき寿司を追加
		OsushiContainer lastOsushi = osushiList.get(osushiList.size() - 1);
		if(lastOsushi.getX() + lastOsushi.getOsushiImage().getWidth() + Def.distance < width) {
			OsushiContainer tmp = new OsushiContainer(getOsushiKind(), width, height, res);
			// The new sushi copies the walk-frame index so it steps in time with the one before
			// it.
			tmp.setBodyNum(lastOsushi.getBodyNum());
			osushiList.add(tmp);
		}

	}

	void touch(int x, int y) {
		for(OsushiContainer data : osushiList) {
			if(data.getRect().contains(x, y))
				data.setTouch();
		}
	}
	
	// 出現率の累積値から寿司の種類を選ぶ
	private int getOsushiKind() {
		// num runs from 1 to randMax, and the first cumulative value that reaches it wins. For
		// example, num 15 gives index 1, and 181 or 182 gives the last kind.
		int num = rnd.nextInt(randMax) + 1;
		for(int i = 0; i < priorityMap.length; i++ ) {
			if(priorityMap[i] >= num)
				return i;
		}
		return 0;
	}
}
