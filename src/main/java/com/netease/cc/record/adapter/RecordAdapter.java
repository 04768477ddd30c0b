/*
 * Binds a list of RecordInfo entries to rows built as horizontal scroll views, with each row's
 * front part stretched to the list's width. The Context passed in is also the touch and click
 * listener for every row. Each clickable view carries the row's RecordViewHolder as its tag, so
 * that listener can read the bound RecordInfo. getView inflates or recycles a row and points the
 * holder at the current item. resetView then decodes the thumbnail if needed and sets text and
 * widget visibility from the item's upload state.
 */
package com.netease.cc.record.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cc.record.adapter.holder.RecordViewHolder;
import com.netease.cc.record.floatwindow.model.RecordInfo;
import com.netease.cc.record.util.IdentifierUtil;

import java.io.File;
import java.util.List;

@SuppressLint("NewApi")
public class RecordAdapter extends BaseAdapter {

	/**
	 * Used for inflation, resource lookup by name, and as the listener object, so it must
	 * implement View.OnTouchListener and View.OnClickListener.
	 */
	private Context mContext = null;
	private List data = null;
	/**
	 * Pixel width given to each new row's front layout.
	 */
	private int mListViewWidth;

	public RecordAdapter(Context context, List list, int listviewWidth) {
		data = list;
		mContext = context;
		mListViewWidth = listviewWidth;
	}

	/**
	 * Swaps the backing list without notifying, so rows change only after notifyDataSetChanged.
	 */
	public void setData(List list) {
		data = list;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordViewHolder holder;

		// Views are looked up and listeners attached only for fresh rows, because a recycled row
		// already carries its holder as the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(IdentifierUtil.getLayoutId(mContext, "ccrecord__list_item_record"), null);
			holder = getViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (RecordViewHolder) convertView.getTag();
		}

		// Rebinding here keeps the tag-based click handlers pointing at the item now shown in this
		// row, not the one it showed before it was recycled.
		holder.rinfo = (RecordInfo) getItem(position);

		resetView(holder);

		return convertView;
	}

	/**
	 * Builds a holder for a freshly inflated row. The layout's root must be a
	 * HorizontalScrollView, or the first cast throws.
	 */
	private RecordViewHolder getViewHolder(View convertView) {
		RecordViewHolder holder = new RecordViewHolder();

		holder.scrollItem = (HorizontalScrollView) convertView;
		// Throws ClassCastException if the context does not implement View.OnTouchListener.
		holder.scrollItem.setOnTouchListener((android.view.View.OnTouchListener) mContext);

		holder.thumbnail = (ImageView) convertView.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__item_record_thumbnail"));
		holder.thumbnailLayout = (RelativeLayout) convertView.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__layout_record_thumbnail"));

		holder.mask = (ImageView) convertView.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__item_mask"));
		holder.pauseLayout = (RelativeLayout) convertView.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__layout_paused"));
		holder.uploadingLayout = (RelativeLayout) convertView.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__layout_uploading"));
		holder.waitingLayout = (RelativeLayout) convertView.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__layout_waiting"));
		holder.uploadProgressText = (TextView) convertView.findViewById(IdentifierUtil.getViewId(mContext, "item_progress_percent"));

		holder.uploadProgress = (ProgressBar) convertView.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__item_upload_progress"));
		holder.time = (TextView) convertView.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__item_record_time"));

		holder.time.setMovementMethod(ScrollingMovementMethod.getInstance());

		holder.size = (TextView) convertView.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__item_record_size"));
		holder.uploadedLayout = (RelativeLayout) convertView.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__layout_uploaded"));
		holder.commentBtn = (Button) convertView.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__btn_comment"));
		holder.uploadBtn = (Button) convertView.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__btn_upload"));
		holder.cancelUploadBtn = (Button) convertView.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__btn_cancel_upload"));
		holder.deleteBtn = (Button) convertView.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__btn_delete"));
		holder.shareBtn = (Button) convertView.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__btn_share"));

		// Each clickable view gets the holder as its tag, so the one shared listener can tell
		// which row and which RecordInfo was clicked.
		holder.thumbnailLayout.setTag(holder);
		holder.thumbnailLayout.setOnClickListener((android.view.View.OnClickListener) mContext);

		holder.commentBtn.setTag(holder);
		holder.commentBtn.setOnClickListener((android.view.View.OnClickListener) mContext);

		holder.uploadBtn.setTag(holder);
		holder.uploadBtn.setOnClickListener((android.view.View.OnClickListener) mContext);

		holder.cancelUploadBtn.setTag(holder);
		holder.cancelUploadBtn.setOnClickListener((android.view.View.OnClickListener) mContext);

		holder.deleteBtn.setTag(holder);
		holder.deleteBtn.setOnClickListener((android.view.View.OnClickListener) mContext);

		holder.shareBtn.setTag(holder);
		holder.shareBtn.setOnClickListener((android.view.View.OnClickListener) mContext);

		// Setting the front layout to exactly the list width makes it fill the visible part of the
		// row, so any wider content in the scroll view is reached only by scrolling sideways.
		RelativeLayout itemLayout = (RelativeLayout) convertView.findViewById(IdentifierUtil.getViewId(mContext, "ccrecord__item_front"));
		ViewGroup.LayoutParams params = itemLayout.getLayoutParams();
		params.width = mListViewWidth;
		itemLayout.setLayoutParams(params);

		return holder;
	}

	/**
	 * Brings every part of the row in line with holder.rinfo. Rows are recycled, so each state
	 * branch sets every overlay, button and progress view explicitly.
	 */
	private void resetView(RecordViewHolder holder) {
		// The decoded bitmap is stored back on the RecordInfo, so the file is decoded once per
		// item and later binds reuse it.
		if (holder.rinfo.thumbnail == null) {
			try {
				File file = new File(holder.rinfo.captruePath);
				// An empty path, or one that is not a regular file, leaves the thumbnail null. A
				// null path makes the File constructor throw, and the catch also turns that into
				// no thumbnail.
				if (!("".equals(holder.rinfo.captruePath)) && file != null && file.isFile()) {
					holder.rinfo.thumbnail = BitmapFactory.decodeFile(holder.rinfo.captruePath);
				}
			} catch (Exception e) {
				e.printStackTrace();
				holder.rinfo.thumbnail = null;
			}
		}

		if (holder.thumbnail != null) {
			holder.thumbnail.setImageBitmap(holder.rinfo.thumbnail);
		}

		// Keeps the first 16 characters, so a value in the form yyyy-MM-dd HH:mm:ss becomes
		// yyyy-MM-dd HH:mm. A shorter string throws StringIndexOutOfBoundsException.
		holder.time.setText((holder.rinfo.date).substring(0, 16));

		// Converts bytes to megabytes with one decimal: 5,242,880 / 1024 / 1024 = 5.0, shown as
		// 5.0M. The float cast keeps the fraction, so 1,572,864 bytes shows 1.5M.
		holder.size.setText(String.format("%.1fM", (float) (holder.rinfo.size) / 1024 / 1024));
		// Not started shows only the upload button, with no mask, progress or status overlay. A
		// state outside the five handled here changes no visibility, so the row keeps whatever the
		// recycled view showed.
		if (holder.rinfo.state == RecordInfo.NOT_START) {
			holder.uploadBtn.setVisibility(View.VISIBLE);
			holder.cancelUploadBtn.setVisibility(View.GONE);
			holder.commentBtn.setVisibility(View.GONE);
			holder.shareBtn.setVisibility(View.GONE);

			holder.mask.setVisibility(View.GONE);
			holder.uploadingLayout.setVisibility(View.GONE);
			holder.pauseLayout.setVisibility(View.GONE);
			holder.waitingLayout.setVisibility(View.GONE);
			holder.uploadProgressText.setVisibility(View.GONE);
			holder.uploadProgress.setVisibility(View.GONE);
			holder.uploadedLayout.setVisibility(View.GONE);

		} else if (holder.rinfo.state == RecordInfo.PAUSED) {
			// Paused, uploading and waiting share the same buttons, mask and progress display, and
			// differ only in which of the three status layouts is visible.
			holder.uploadBtn.setVisibility(View.GONE);
			holder.cancelUploadBtn.setVisibility(View.VISIBLE);
			holder.commentBtn.setVisibility(View.GONE);
			holder.shareBtn.setVisibility(View.GONE);

			holder.mask.setVisibility(View.VISIBLE);
			holder.uploadingLayout.setVisibility(View.GONE);
			holder.pauseLayout.setVisibility(View.VISIBLE);
			holder.waitingLayout.setVisibility(View.GONE);
			holder.uploadProgressText.setVisibility(View.VISIBLE);
			// progress must be a Float or Double for %.0f. A value of 42.6 shows as 43% in the
			// text, while intValue() gives the bar 42.
			holder.uploadProgressText.setText(String.format("%.0f%%", holder.rinfo.progress));
			holder.uploadProgress.setVisibility(View.VISIBLE);
			holder.uploadProgress.setProgress(holder.rinfo.progress.intValue());
			holder.uploadedLayout.setVisibility(View.GONE);

		} else if (holder.rinfo.state == RecordInfo.UPLOADING) {
			holder.uploadBtn.setVisibility(View.GONE);
			holder.cancelUploadBtn.setVisibility(View.VISIBLE);
			holder.commentBtn.setVisibility(View.GONE);
			holder.shareBtn.setVisibility(View.GONE);

			holder.mask.setVisibility(View.VISIBLE);
			holder.uploadingLayout.setVisibility(View.VISIBLE);
			holder.pauseLayout.setVisibility(View.GONE);
			holder.waitingLayout.setVisibility(View.GONE);
			holder.uploadProgressText.setVisibility(View.VISIBLE);
			holder.uploadProgressText.setText(String.format("%.0f%%", holder.rinfo.progress));
			holder.uploadProgress.setVisibility(View.VISIBLE);
			holder.uploadProgress.setProgress(holder.rinfo.progress.intValue());
			holder.uploadedLayout.setVisibility(View.GONE);

		} else if (holder.rinfo.state == RecordInfo.FINISHED) {
			// Finished hides upload and cancel and shows comment and share, with the uploaded
			// layout visible and no progress.
			holder.uploadBtn.setVisibility(View.GONE);
			holder.cancelUploadBtn.setVisibility(View.GONE);
			holder.commentBtn.setVisibility(View.VISIBLE);
			holder.shareBtn.setVisibility(View.VISIBLE);

			holder.mask.setVisibility(View.GONE);
			holder.uploadingLayout.setVisibility(View.GONE);
			holder.pauseLayout.setVisibility(View.GONE);
			holder.waitingLayout.setVisibility(View.GONE);
			holder.uploadProgressText.setVisibility(View.GONE);
			holder.uploadProgress.setVisibility(View.GONE);
			holder.uploadedLayout.setVisibility(View.VISIBLE);

		} else if (holder.rinfo.state == RecordInfo.WAITING) {
			holder.uploadBtn.setVisibility(View.GONE);
			holder.cancelUploadBtn.setVisibility(View.VISIBLE);
			holder.commentBtn.setVisibility(View.GONE);
			holder.shareBtn.setVisibility(View.GONE);

			holder.mask.setVisibility(View.VISIBLE);
			holder.uploadingLayout.setVisibility(View.GONE);
			holder.pauseLayout.setVisibility(View.GONE);
			holder.waitingLayout.setVisibility(View.VISIBLE);
			holder.uploadProgressText.setVisibility(View.VISIBLE);
			holder.uploadProgressText.setText(String.format("%.0f%%", holder.rinfo.progress));
			holder.uploadProgress.setVisibility(View.VISIBLE);
			holder.uploadProgress.setProgress(holder.rinfo.progress.intValue());
			holder.uploadedLayout.setVisibility(View.GONE);
		}
	}

}
