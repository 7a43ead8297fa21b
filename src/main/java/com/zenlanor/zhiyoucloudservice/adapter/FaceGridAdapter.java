/*
 * Feeds a grid of emoticons in which each item is a file name. Each cell shows the image decoded
 * from the app's face/default asset folder, with a caption of the same name.
 */
package com.zenlanor.zhiyoucloudservice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlanor.zhiyoucloudservice.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 表情适配器
 */
public class FaceGridAdapter extends BaseAdapter {
	/**
	 * Kept by reference and not copied, so the caller's list is the data source.
	 */
	private List<String> faceNames;
	private Context context;

	public FaceGridAdapter(List<String> faceNames, Context context) {
		this.faceNames = faceNames;
		this.context = context;
	}

	@Override
	public int getCount() {
		return faceNames.size();
	}

	@Override
	public Object getItem(int position) {
		return faceNames.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FaceViewHolder holder;
		// Reuses the cell's view and its holder through the tag, so only a new view is inflated
		// and looked up.
		if (convertView == null) {
			holder = new FaceViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.face_image, null);
			holder.faceImage = (ImageView) convertView.findViewById(R.id.face_img);
			holder.faceText = (TextView) convertView.findViewById(R.id.face_text);
			convertView.setTag(holder);
		} else {
			holder = (FaceViewHolder) convertView.getTag();
		}

		// The image is decoded on every getView call. If the asset cannot be opened, the error is
		// only logged and no bitmap is set in this call.
		try {
			InputStream is = context.getAssets().open("face/default/" + faceNames.get(position));
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			holder.faceImage.setImageBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		holder.faceText.setText(faceNames.get(position));
		return convertView;
	}

	class FaceViewHolder {
		ImageView faceImage;
		TextView faceText;
	}
}
