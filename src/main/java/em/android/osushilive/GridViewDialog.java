/*
 * A preference dialog that lets the user pick the wallpaper background from a grid of thumbnails,
 * one per bgIndex entry. The chosen index is stored as an int under the preference's key. Slot 0
 * is a blank white tile meaning no background. clickId tracks the checked slot: a tap moves the
 * check mark and sets a new adapter, and only a positive close writes clickId back.
 */
package em.android.osushilive;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

public class GridViewDialog extends DialogPreference implements AdapterView.OnItemClickListener {

	private Context mActivity;
	/**
	 * This field is static, so every construction reassigns it, and all instances read and write
	 * through the latest one.
	 */
	private static SharedPreferences sp;
	
	// アイテムは0始まり．0が無選択
	private int clickId = 0;
	
	private ArrayList<Bitmap> list;
	private GridView bgGrid;
	
	public GridViewDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		mActivity = context;
		// 最初のリスト作成時のチェックマーク
		clickId = getVal();
		setDialogLayoutResource(R.layout.gridview);
	}
	
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
		
		// 画像リスト
		makeList();
		BitmapAdapter adapter = new BitmapAdapter(mActivity.getApplicationContext(), R.layout.list_item, list);
		bgGrid = v.findViewById(R.id.gridView1);
		bgGrid.setAdapter(adapter);
		bgGrid.setOnItemClickListener(this);
	}
	
	/**
	 * Only OK writes the choice; Cancel leaves the stored value as it was, and the check goes back
	 * to it for the next time the dialog opens.
	 */
	protected void onDialogClosed(boolean positiveResult) {
		if(positiveResult == true) {
			setVal(clickId);
		} else {
			clickId = getVal();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		swapList(position);
		BitmapAdapter adapter = new BitmapAdapter(mActivity.getApplicationContext(), R.layout.list_item, list);
		// A new adapter over the same list is set so the grid shows the two thumbnails swapList
		// just redrew.
		bgGrid.setAdapter(adapter);
	}
	
	private void setVal(int value) {
		SharedPreferences.Editor e = sp.edit();
		e.putInt(getKey(), value);
		e.commit();
	}

	private int getVal() {
		return sp.getInt(getKey(), 0);
	}
	
	private void makeList() {
		list = new ArrayList<Bitmap>();
		// 画像を切り替えるだけなので，すべてのリストが同じサイズでよいので
		Bitmap img = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		// One 400x400 scratch canvas is reused for every entry. Each pass repaints it white, tiles
		// one background, scales it to 100x100 and keeps a mutable copy, so the check mark can
		// later be drawn onto it.
		Canvas c = new Canvas(img);
		c.drawColor(Color.WHITE);
		Bitmap drawImg = Bitmap.createScaledBitmap(img, 100, 100, true);
		// 0は無選択状態
		list.add(drawImg.copy(Bitmap.Config.ARGB_8888, true));
		
		for(int i = 1; i < Def.bgIndex.length; i++) {
			c.drawColor(Color.WHITE);
			drawBGImage(
					c,
					0, 0, 400, 400,
					BitmapFactory.decodeResource(mActivity.getResources(), Def.bgIndex[i])
			);
			drawImg = Bitmap.createScaledBitmap(img, 100, 100, true);
			list.add(drawImg.copy(Bitmap.Config.ARGB_8888, true));
		}

		// チェックマーク
		c = new Canvas(list.get(clickId));
		// The check is drawn at the thumbnail's top-left corner. clickId must be a valid list
		// index, i.e. below bgIndex.length.
		drawImg = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.check);
		c.drawBitmap(drawImg, 0, 0, null);
	}

	// 前回選択した画像を元に戻し，クリックされた位置にチェックマークを付ける
	private void swapList(int pos) {
		Bitmap img = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(img);
		c.drawColor(Color.WHITE);
		Bitmap drawImg;
		
		// Rebuilding the old slot from scratch clears its check mark. Slot 0 becomes plain white
		// again; any other slot gets its background tiled again.
		if(clickId == 0) {
			drawImg = Bitmap.createScaledBitmap(img, 100, 100, true);
		}
		else {
			drawBGImage(
					c,
					0, 0, 400, 400,
					BitmapFactory.decodeResource(mActivity.getResources(), Def.bgIndex[clickId])
			);
			drawImg = Bitmap.createScaledBitmap(img, 100, 100, true);
		}
		list.set(clickId, drawImg.copy(Bitmap.Config.ARGB_8888, true));
		
		clickId = pos;
		
		c = new Canvas(list.get(clickId));
		drawImg = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.check);
		c.drawBitmap(drawImg, 0, 0, null);
	}
	
	void drawBGImage(Canvas c, int x, int y, int aWidth, int aHeight, Bitmap img) {
		// Tiles the image from (x, y) in steps of its size. For example, a 150-pixel-wide image
		// across 400 pixels lands at 0, 150 and 300, and the canvas clips the last copy.
		for(int i = x; i < aWidth; i += img.getWidth()) {
			for(int j = y; j < aHeight; j += img.getHeight()) {
				c.drawBitmap(img, i, j, null);
			}
		}
	}
}
