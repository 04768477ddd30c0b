/*
 * Plain public fields with no logic of their own; which of the paused, uploading, waiting or
 * uploaded layouts is visible is left to the code that fills them.
 */
package com.netease.cc.record.adapter.holder;

import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cc.record.floatwindow.model.RecordInfo;

/**
 * The views of one record list item and the record it shows.
 */
public class RecordViewHolder {
	/**
	 * The record these views now show; nothing here keeps it in step with the views.
	 */
	public RecordInfo rinfo;
	public HorizontalScrollView scrollItem;
	public ImageView thumbnail;
	public RelativeLayout thumbnailLayout;
	public ImageView mask;
	public RelativeLayout pauseLayout;
	public RelativeLayout uploadingLayout;
	public RelativeLayout waitingLayout;
	public TextView uploadProgressText;
	public ProgressBar uploadProgress;
	public TextView time;
	public TextView size;
	public RelativeLayout uploadedLayout;
	public Button commentBtn;
	public Button uploadBtn;
	public Button cancelUploadBtn;
	public Button deleteBtn;
	public Button shareBtn;
}
