/*
 * Supplies the rows of a list widget from a list of maps, one map per row, and picks one of
 * several row layouts from each map's Integer "show_type". getView inflates a layout the first
 * time and stores a holder of its child views as the view's tag. When it gets a recycled view, it
 * takes that holder back from the tag. It then fills the holder's views with the map's title,
 * counts and source. Image rows also get bitmaps decoded from files named in the map's "imgs"
 * list, read from the app's files directory. The maps built by DBManager.getQueryResByCursor carry
 * every key read here.
 */
package com.telmero.doubao.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmero.doubao.R;
import com.telmero.doubao.constants.Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class UpdateAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	ArrayList<HashMap<String, Object>> mListItem = new ArrayList<HashMap<String, Object>>();

	public UpdateAdapter(Context context, ArrayList<HashMap<String, Object>> l_item) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		// Keeps the caller's list by reference rather than copying it, so rows the caller adds or
		// removes show up once the list widget redraws after notifyDataSetChanged.
		mListItem = l_item;
	}

	/**
	 * Holder for the update-button row; getView fills nothing in that row, so the holder has no
	 * fields.
	 */
	private class ItemLVUpdateButton {

	}

	/**
	 * Each holder caches the findViewById results for one layout, so a recycled row needs no new
	 * lookups.
	 */
	private class ItemLVNoImg {
		TextView title;
		TextView comment;
		TextView good;
		TextView source;
	}

	private class ItemLVOneImg {
		TextView title;
		ImageView image;
		TextView comment;
		TextView good;
		TextView source;
	}

	private class ItemLVThreeImg {
		TextView title;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		TextView comment;
		TextView good;
		TextView source;
	}

	private class ItemLVLargeImg {
		TextView title;
		ImageView image;
		TextView comment;
		TextView good;
		TextView source;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}

	@Override
	public int getCount() {
		return mListItem.size();
	}

	/**
	 * Reads the row's "show_type" as one of the Constants TYPE_* values; a map without that key
	 * makes the unboxing throw a NullPointerException.
	 */
	@Override
	public int getItemViewType(int position) {
		return (Integer) mListItem.get(position).get("show_type");
	}

	@Override
	public Object getItem(int position) {
		return mListItem.get(position);
	}

	/**
	 * The position doubles as the id, so an id belongs to a slot in the list, not to an article.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the holder for this row's type gets assigned; the other four stay null and are
		// never read.
		ItemLVUpdateButton holderUpdateButton = null;
		ItemLVNoImg holderNoImg = null;
		ItemLVOneImg holderOneImg = null;
		ItemLVThreeImg holderThreeImg = null;
		ItemLVLargeImg holderLargeImg = null;

		int type = getItemViewType(position);
		// With no recycled view, the layout for this type is inflated with attachToRoot false,
		// leaving the list to attach it to parent.
		if (convertView == null) {
			switch (type) {
			case Constants.TYPE_UPDATE_BTN:
				convertView = mInflater.inflate(R.layout.item_lv_update_button, parent, false);
				holderUpdateButton = new ItemLVUpdateButton();
				convertView.setTag(holderUpdateButton);
				break;

			case Constants.TYPE_NO_IMG:
				convertView = mInflater.inflate(R.layout.item_lv_no_img, parent, false);
				holderNoImg = new ItemLVNoImg();
				holderNoImg.title = convertView.findViewById(R.id.title);
				holderNoImg.comment = convertView.findViewById(R.id.comment);
				holderNoImg.good = convertView.findViewById(R.id.good);
				holderNoImg.source = convertView.findViewById(R.id.source);
				convertView.setTag(holderNoImg);
				break;

			case Constants.TYPE_ONE_IMG:
				convertView = mInflater.inflate(R.layout.item_lv_one_img, parent, false);
				holderOneImg = new ItemLVOneImg();
				holderOneImg.title = convertView.findViewById(R.id.title);
				holderOneImg.image = convertView.findViewById(R.id.image);
				holderOneImg.comment = convertView.findViewById(R.id.comment);
				holderOneImg.good = convertView.findViewById(R.id.good);
				holderOneImg.source = convertView.findViewById(R.id.source);
				convertView.setTag(holderOneImg);
				break;

			case Constants.TYPE_THREE_IMG:
				convertView = mInflater.inflate(R.layout.item_lv_three_img, parent, false);
				holderThreeImg = new ItemLVThreeImg();
				holderThreeImg.title = convertView.findViewById(R.id.title);
				holderThreeImg.image1 = convertView.findViewById(R.id.image1);
				holderThreeImg.image2 = convertView.findViewById(R.id.image2);
				holderThreeImg.image3 = convertView.findViewById(R.id.image3);
				holderThreeImg.comment = convertView.findViewById(R.id.comment);
				holderThreeImg.good = convertView.findViewById(R.id.good);
				holderThreeImg.source = convertView.findViewById(R.id.source);
				convertView.setTag(holderThreeImg);
				break;

			case Constants.TYPE_LARGE_IMG:
				convertView = mInflater.inflate(R.layout.item_lv_large_img, parent, false);
				holderLargeImg = new ItemLVLargeImg();
				holderLargeImg.title = convertView.findViewById(R.id.title);
				holderLargeImg.image = convertView.findViewById(R.id.image);
				holderLargeImg.comment = convertView.findViewById(R.id.comment);
				holderLargeImg.good = convertView.findViewById(R.id.good);
				holderLargeImg.source = convertView.findViewById(R.id.source);
				convertView.setTag(holderLargeImg);
				break;
			}

		} else {
			// A recycled view is taken to come from a row of the same type, so its tag is cast to
			// this type's holder.
			switch (type) {
			case Constants.TYPE_UPDATE_BTN:
				holderUpdateButton = (ItemLVUpdateButton) convertView.getTag();
				break;

			case Constants.TYPE_NO_IMG:
				holderNoImg = (ItemLVNoImg) convertView.getTag();
				break;

			case Constants.TYPE_ONE_IMG:
				holderOneImg = (ItemLVOneImg) convertView.getTag();
				break;

			case Constants.TYPE_THREE_IMG:
				holderThreeImg = (ItemLVThreeImg) convertView.getTag();
				break;

			case Constants.TYPE_LARGE_IMG:
				holderLargeImg = (ItemLVLargeImg) convertView.getTag();
				break;
			}
		}
		ArrayList<String> imgs = new ArrayList<String>();
		String title = (String) mListItem.get(position).get("title");
		// Joins the count to a string resource by concatenation, e.g. a comment_num of 12 and a
		// suffix S give "12S"; a missing key gives "null" followed by the suffix.
		String comment = mListItem.get(position).get("comment_num") + mContext.getResources().getString(R.string.comment);
		String good = mListItem.get(position).get("good_num") + mContext.getResources().getString(R.string.good);
		String source = (String) mListItem.get(position).get("source");

		switch (type) {
		// The update-button row has nothing to bind.
		case Constants.TYPE_UPDATE_BTN:
			break;

		case Constants.TYPE_NO_IMG:
			holderNoImg.title.setText(title);
			holderNoImg.comment.setText(comment);
			holderNoImg.good.setText(good);
			holderNoImg.source.setText(source);
			break;

		case Constants.TYPE_ONE_IMG:
			holderOneImg.title.setText(title);

			imgs = (ArrayList<String>) mListItem.get(position).get("imgs");
			// Builds the path as the files directory plus "/" plus the first name, e.g. "a.jpg"
			// becomes getFilesDir() + "/a.jpg"; BitmapFactory returns null for a missing or
			// unreadable file, which leaves the view without an image.
			holderOneImg.image.setImageBitmap(BitmapFactory.decodeFile(mContext.getFilesDir() + "/" + imgs.get(0), null));
			holderOneImg.comment.setText(comment);
			holderOneImg.good.setText(good);
			holderOneImg.source.setText(source);
			break;

		case Constants.TYPE_THREE_IMG:
			holderThreeImg.title.setText(title);

			imgs = (ArrayList<String>) mListItem.get(position).get("imgs");
			// With fewer than three names, get throws at the first missing index. The catch skips
			// the remaining images, cleared first so a reused row shows none of its old ones, and
			// the text fields below are still set.
			holderThreeImg.image1.setImageBitmap(null);
			holderThreeImg.image2.setImageBitmap(null);
			holderThreeImg.image3.setImageBitmap(null);
			// Images are set in order, so a list of two names fills image1 and image2, and then
			// get(2) throws, which leaves image3 cleared.
			try {
				holderThreeImg.image1.setImageBitmap(BitmapFactory.decodeFile(mContext.getFilesDir() + "/" + imgs.get(0),
						null));
				holderThreeImg.image2.setImageBitmap(BitmapFactory.decodeFile(mContext.getFilesDir() + "/" + imgs.get(1),
						null));
				holderThreeImg.image3.setImageBitmap(BitmapFactory.decodeFile(mContext.getFilesDir() + "/" + imgs.get(2),
						null));
			} catch (Exception e) {
			}
			holderThreeImg.comment.setText(comment);
			holderThreeImg.good.setText(good);
			holderThreeImg.source.setText(source);
			break;

		case Constants.TYPE_LARGE_IMG:
			holderLargeImg.title.setText(title);

			// The large layout shows only the first name in the list, just as the one-image layout
			// does.
			imgs = (ArrayList<String>) mListItem.get(position).get("imgs");
			holderLargeImg.image.setImageBitmap(BitmapFactory.decodeFile(mContext.getFilesDir() + "/" + imgs.get(0), null));
			holderLargeImg.comment.setText(comment);
			holderLargeImg.good.setText(good);
			holderLargeImg.source.setText(source);
			break;
		}
		// Returns the same view whether it was inflated here or recycled, now bound to this
		// position.
		return convertView;
	}
}
