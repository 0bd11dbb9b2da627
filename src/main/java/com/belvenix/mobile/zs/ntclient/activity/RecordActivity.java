/*
 * Records microphone audio to a new AMR file and hands its path back to the caller. The first
 * non-back click calls start, which creates the recorder. The next click stops it, returns the
 * path under audioname with RESULT_OK, and finishes. A non-null mRecorder means a recording is in
 * progress.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.Button;

import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.ntclient.utils.SDcardUtils;
import com.renmeza.mobile.jrwz.R;

import java.io.File;
import java.io.IOException;

/**
 * 录音：第一次点击开始录音，再次点击停止，录音文件的路径以"audioname"返回
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener {

	private Button mRecord_btn;
	private MediaRecorder mRecorder;
	private String mPath;

	@Override
	protected int setLayout() {
		return R.layout.activity_record;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this, R.string.record);
	}

	@Override
	protected void initBase() {
		mRecord_btn = (Button) findViewById(R.id.btn_record);
		mRecord_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back_title) {
			finishCurrentActivity();
		} else if (mRecorder == null) {
			start();
		} else {
			stop();
			Intent data = new Intent();
			data.putExtra("audioname", mPath);
			setResult(RESULT_OK, data);
			finishCurrentActivity();
		}
	}

	private void start() {
		new File(SDcardUtils.UPLOAD_AUDIOS).mkdirs();
		// The directory constant is joined directly to the name, so it must end with a separator;
		// the timestamp keeps file names distinct.
		mPath = SDcardUtils.UPLOAD_AUDIOS + System.currentTimeMillis() + ".amr";
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, then format, then encoder and file, then
			// prepare before start.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(mPath);
			mRecorder.prepare();
			mRecorder.start();
			mRecord_btn.setText(R.string.record_stop);
		} catch (IOException e) {
			// Released and set to null so the next click tries a fresh start instead of a stop.
			mRecorder.release();
			mRecorder = null;
			ModelUtils.showToast(this, R.string.record_fail);
		}
	}

	private void stop() {
		mRecorder.stop();
		mRecorder.release();
		mRecorder = null;
	}

	@Override
	protected void onDestroy() {
		// Leaving mid-recording stops and releases the recorder without returning a result.
		if (mRecorder != null) {
			stop();
		}
		super.onDestroy();
	}
}
