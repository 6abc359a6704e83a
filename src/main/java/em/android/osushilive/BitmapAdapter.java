/*
 * Fills each row or grid cell with the bitmap at its position, inflating the item layout only when
 * no old view is offered for reuse.
 */
package em.android.osushilive;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows each bitmap of the list in one item layout, whose root is an ImageView.
 */
public class BitmapAdapter extends ArrayAdapter<Bitmap> {

	private int resource;
	
	public BitmapAdapter(Context context, int aResource, List<Bitmap> objects) {
		super(context, aResource, objects);
		resource = aResource;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast needs the item layout's root to be an ImageView; otherwise it throws
		// ClassCastException.
		ImageView v = (ImageView)convertView;
		if(v == null)
			v = (ImageView)LayoutInflater.from(getContext()).inflate(resource, parent, false);
		v.setImageBitmap(getItem(position));
		return v;
	}
}
