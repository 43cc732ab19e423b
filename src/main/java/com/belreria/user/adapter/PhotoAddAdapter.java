package com.belreria.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanverel.main.R;
import com.belreria.user.util.ImageLoaderDisplayOpts;
import com.belreria.user.util.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Grid of the pictures a user adds. Cell 0 is the "add" cell: the constructor puts a placeholder
 * at index 0 of the caller's list, and the callers keep it there and read real pictures from
 * index 1 on. Other cells show the picture at that content://, file:// or http:// address, or
 * file path.
 */
public class PhotoAddAdapter extends BaseAdapter {

	/** The entry at index 0 of the list, standing for the add cell. */
	public static final String ADD_CELL = "add";

	private Context context;
	private List<String> list;
	private ImageLoader loader = ImageLoader.getInstance();

	public PhotoAddAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
		list.add(0, ADD_CELL);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_published_grida, null);
		}
		ImageView image = (ImageView) ViewHolder.getView(convertView, R.id.item_grida_image);
		if (position == 0) {
			loader.cancelDisplayTask(image);
			image.setImageResource(R.drawable.icon_addpic_unfocused);
		} else {
			String uri = list.get(position);
			if (uri.startsWith("/")) {
				uri = "file://" + uri;
			}
			loader.displayImage(uri, image, ImageLoaderDisplayOpts.getCommonPhotoOpts());
		}
		return convertView;
	}
}
