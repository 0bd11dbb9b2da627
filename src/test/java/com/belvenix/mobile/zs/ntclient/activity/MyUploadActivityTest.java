package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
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
	public void listsTheSavedUploadsOpensOneForEditingAndDeletes() {
		MySQliteOpenHelper helper = new MySQliteOpenHelper(RuntimeEnvironment.getApplication());
		UploadInfo saved = new UploadInfo();
		saved.setTitle("路灯不亮");
		saved.setDatetime("1700000000000");
		helper.insertUploadInfo(saved);

		MyUploadActivity my = Robolectric.buildActivity(MyUploadActivity.class).setup().get();
		ListView list = (ListView) my.findViewById(R.id.lv_myupload);
		assertEquals(1, list.getCount());

		shadowOf(list).performItemClick(0);
		Intent edit = shadowOf(my).getNextStartedActivity();
		assertEquals(AddFileActivity.class.getName(), edit.getComponent().getClassName());
		assertFalse(edit.getBooleanExtra("isNew", true));
		assertEquals("路灯不亮", ((UploadInfo) edit.getSerializableExtra("uploadInfo")).getTitle());

		my.findViewById(R.id.btn_upload_set).performClick();
		shadowOf(list).performItemClick(0);
		assertEquals(0, list.getCount());
		ArrayList<UploadInfo> left = new ArrayList<UploadInfo>();
		helper.getMyUploadInfo(left);
		assertTrue(left.isEmpty());
	}

	@Test
	public void aRecordingIsAddedToTheUploadForm() {
		AddFileActivity form = Robolectric.buildActivity(AddFileActivity.class).setup().get();
		form.findViewById(R.id.btn_ugc_audio).performClick();
		Intent toRecord = shadowOf(form).getNextStartedActivity();
		assertEquals(RecordActivity.class.getName(), toRecord.getComponent().getClassName());

		RecordActivity record = Robolectric.buildActivity(RecordActivity.class, toRecord).setup().get();
		record.findViewById(R.id.btn_record).performClick();
		record.findViewById(R.id.btn_record).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
		Intent result = shadowOf(record).getResultIntent();
		assertTrue(result.getStringExtra("audioname").startsWith(SDcardUtils.UPLOAD_AUDIOS));

		shadowOf(form).receiveResult(toRecord, Activity.RESULT_OK, result);
		assertEquals(1, ((ViewGroup) form.findViewById(R.id.gallery)).getChildCount());
	}
}
