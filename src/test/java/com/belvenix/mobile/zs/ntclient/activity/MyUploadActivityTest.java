/*
 * Tests MyUploadActivity's list of saved uploads: deleting a row in delete mode, and listing an
 * upload whose last file has no thumbnail. It also tests recording audio from AddFileActivity.
 * Uploads are inserted straight through MySQliteOpenHelper, so each test fills the database it
 * reads.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.FileItem;
import com.belvenix.mobile.zs.ntclient.model.news.UploadInfo;
import com.belvenix.mobile.zs.ntclient.utils.SDcardUtils;
import com.renmeza.mobile.jrwz.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyUploadActivityTest {

	@Test
	public void theDeleteModeDeletesTheTappedUpload() {
		MySQliteOpenHelper helper = new MySQliteOpenHelper(RuntimeEnvironment.getApplication());
		UploadInfo saved = new UploadInfo();
		saved.setTitle("路灯不亮");
		saved.setDatetime("1700000000000");
		helper.insertUploadInfo(saved);

		MyUploadActivity my = Robolectric.buildActivity(MyUploadActivity.class).setup().get();
		ListView list = (ListView) my.findViewById(R.id.lv_myupload);
		// btn_upload_set turns on delete mode. A tapped row is then removed from the list and the
		// database, and nothing is started.
		my.findViewById(R.id.btn_upload_set).performClick();
		shadowOf(list).performItemClick(0);
		assertEquals(0, list.getCount());
		assertNull(shadowOf(my).getNextStartedActivity());
		ArrayList<UploadInfo> left = new ArrayList<UploadInfo>();
		helper.getMyUploadInfo(left);
		assertTrue(left.isEmpty());
	}

	@Test
	public void anUploadWhoseLastFileHasNoThumbnailIsListedWithItsFiles() {
		UploadInfo saved = new UploadInfo();
		saved.setTitle("路口积水");
		saved.setDatetime("1700000000001");
		ArrayList<FileItem> files = new ArrayList<FileItem>();
		for (String name : new String[] { "/sdcard/a.jpg", "/sdcard/b.txt" }) {
			FileItem file = new FileItem();
			file.setFilename(name);
			// Both files have type 3 and only the first gets a thumbnail, so the second must come
			// back with an empty thumbnail name.
			file.setFiletype("3");
			files.add(file);
		}
		files.get(0).setThumbname("/sdcard/s_a.jpg");
		saved.setFiles(files);
		new MySQliteOpenHelper(RuntimeEnvironment.getApplication()).insertUploadInfo(saved);

		MyUploadActivity my = Robolectric.buildActivity(MyUploadActivity.class).setup().get();
		shadowOf((ListView) my.findViewById(R.id.lv_myupload)).performItemClick(0);
		// The tapped row opens a form whose uploadInfo extra carries the upload as it was read
		// back.
		UploadInfo listed = (UploadInfo) shadowOf(my).getNextStartedActivity().getSerializableExtra("uploadInfo");
		assertEquals(2, listed.getFiles().size());
		assertEquals("", listed.getFiles().get(1).getThumbname());
	}

	@Test
	public void theAudioButtonRecordsAndReturnsTheRecording() {
		AddFileActivity form = Robolectric.buildActivity(AddFileActivity.class).setup().get();
		form.findViewById(R.id.btn_ugc_audio).performClick();
		Intent toRecord = shadowOf(form).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), toRecord.getComponent().getClassName());

		RecordActivity record = Robolectric.buildActivity(RecordActivity.class, toRecord).setup().get();
		// Two clicks on btn_record start and then stop recording. The result is RESULT_OK, with a
		// file path under UPLOAD_AUDIOS.
		record.findViewById(R.id.btn_record).performClick();
		record.findViewById(R.id.btn_record).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
		assertTrue(shadowOf(record).getResultIntent().getStringExtra("audioname").startsWith(SDcardUtils.UPLOAD_AUDIOS));
	}
}
