/*
 * Tests AddFileActivity's upload form: choosing a label through GameActivity, attaching a photo
 * and a recording, saving the upload locally as unsent, sending it, and opening it again from
 * MyUploadActivity. compose builds a filled form and submit saves it and returns the stored
 * UploadInfo. popup clicks a button in the latest popup window. upload reads the single saved
 * upload back from the database, and held finds the server task whose taskid is that upload's
 * datetime. Some tests write a .pkg file named after that datetime under target/ugc before
 * sending, to set what the server already holds for the task.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.FileItem;
import com.belvenix.mobile.zs.ntclient.model.news.UploadInfo;
import com.belvenix.mobile.zs.ntclient.utils.SDcardUtils;
import com.renmeza.mobile.jrwz.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class AddFileActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		StubServer.start();
	}

	@Test
	public void aComposedUploadIsSavedSentToTheUploadServerAndThenReadOnly() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A stored myuserid lets the send go through; the test that leaves it out expects a
		// refusal.
		PreferenceData.putMQString(app, "myuserid", "7");
		AddFileActivity form = compose("路灯不亮了");
		form.findViewById(R.id.btn_ugc_photo).performClick();
		popup(R.id.btn_take_photo);
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// A 160x120 bitmap in the data extra stands for the camera's result.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888)));
		// The recording is written to disk before it is returned as the audioname extra, so the
		// file exists when the form shows or sends it.
		File audio = new File(SDcardUtils.UPLOAD_AUDIOS, "路口录音.amr");
		audio.getParentFile().mkdirs();
		Files.write(audio.toPath(), "#!AMR\n0123456789".getBytes("UTF-8"));
		form.findViewById(R.id.btn_ugc_audio).performClick();
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("audioname", audio.getPath()));
		ViewGroup gallery = (ViewGroup) form.findViewById(R.id.gallery);
		// One gallery item each for the photo and the recording, in the order they were added.
		assertEquals(2, gallery.getChildCount());
		// The photo thumbnail opens ImageViewActivity, and the audio thumbnail starts a viewer
		// whose data path is the recording file.
		gallery.getChildAt(0).findViewById(R.id.iv_thumb).performClick();
		Intent preview = shadowOf(form).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), preview.getComponent().getClassName());
		gallery.getChildAt(1).findViewById(R.id.iv_thumb).performClick();
		assertEquals(audio.getPath(), shadowOf(form).getNextStartedActivity().getData().getPath());

		final UploadInfo saved = submit(form);
		assertEquals(2, saved.getFiles().size());
		// an earlier send of this task broke off after the package's header (title, content, two files)
		Files.write(new File("target/ugc", saved.getDatetime() + ".pkg").toPath(), new byte[] { 'U', 'G', 'C', 'P', 'K', 'G', 1, 4, 0, 0, 0 });
		// The wait polls the database until the saved upload's state changes from 0 to 1.
		popup(R.id.btn_uploadnow);
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return "1".equals(upload().getUpdatestate());
			}
		});
		// The server's task row holds the title, the description, the label id 32 chosen in
		// compose, and the file paths joined by semicolons.
		Map<String, String> held = held(saved);
		assertEquals("路灯不亮了", held.get("title"));
		assertEquals("清晨起路灯一直不亮", held.get("content"));
		assertEquals("32", held.get("channelid"));
		String[] files = held.get("files").split(";");
		assertEquals(2, files.length);
		// Each sent file must match its local file by name and byte for byte, in order; only the
		// first is the photo previewed earlier.
		for (int i = 0; i < 2; i++) {
			File sent = new File(saved.getFiles().get(i).getFilename());
			assertEquals(i == 0, sent.getPath().equals(preview.getStringExtra("imagepath")));
			assertEquals(sent.getName(), new File(files[i]).getName());
			assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(files[i]).toPath()));
		}

		MyUploadActivity my = Robolectric.buildActivity(MyUploadActivity.class).setup().get();
		// The first title button opens a new form. Tapping the saved row reopens it with its
		// fields filled, the title disabled and the label name for id 32 shown.
		my.findViewById(R.id.btn_upload_title1).performClick();
		assertEquals(AddFileActivity.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		shadowOf((ListView) my.findViewById(R.id.lv_myupload)).performItemClick(0);
		AddFileActivity reopened = Robolectric.buildActivity(AddFileActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
		assertEquals("路灯不亮了", ((EditText) reopened.findViewById(R.id.edt_title)).getText().toString());
		assertFalse(reopened.findViewById(R.id.edt_title).isEnabled());
		assertEquals("环境", ((TextView) reopened.findViewById(R.id.tv_kind)).getText().toString());
	}

	@Test
	public void anUploadWithoutAUserIsRefusedAndStaysUnsent() throws Exception {
		// No myuserid is stored in this test, so the send is refused.
		UploadInfo saved = submit(compose("井盖丢失"));
		popup(R.id.btn_uploadnow);
		final Dialog progress = ShadowDialog.getLatestDialog();
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
		// No later dialog replaced the progress one, the upload stays in state 0 and the server
		// holds no task for it.
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertEquals("0", upload().getUpdatestate());
		assertEquals(null, held(saved));
	}

	@Test
	public void anUploadWhosePackageTheServerRefusesStaysUnsent() throws Exception {
		PreferenceData.putMQString(RuntimeEnvironment.getApplication(), "myuserid", "7");
		UploadInfo saved = submit(compose("井盖丢失"));
		// the server holds a piece of this task that is not a package, so it refuses the whole
		Files.write(new File("target/ugc", saved.getDatetime() + ".pkg").toPath(), new byte[11]);
		// As above, the send is over once its progress dialog closes, and the state must still be
		// 0.
		popup(R.id.btn_uploadnow);
		final Dialog progress = ShadowDialog.getLatestDialog();
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
		assertEquals("0", upload().getUpdatestate());
	}

	@Test
	public void anUnsentUploadsVideoPlaysItsFile() {
		// An unsent upload with one file of type 1 under the video folder, opened as an existing
		// upload through the isNew and uploadInfo extras.
		FileItem video = new FileItem();
		video.setFilename(SDcardUtils.UPLOAD_VIDEOS + "路口.mp4");
		video.setFiletype("1");
		UploadInfo unsent = new UploadInfo();
		unsent.setUpdatestate("0");
		unsent.setFiles(new ArrayList<FileItem>(Collections.singletonList(video)));
		Intent open = new Intent(RuntimeEnvironment.getApplication(), AddFileActivity.class).putExtra("isNew", false).putExtra("uploadInfo", unsent);
		AddFileActivity form = Robolectric.buildActivity(AddFileActivity.class, open).setup().get();
		ViewGroup item = (ViewGroup) ((ViewGroup) form.findViewById(R.id.gallery)).getChildAt(0);
		// Both the play button and the thumbnail start a viewer on the video's own path.
		item.findViewById(R.id.btn_play).performClick();
		assertEquals(video.getFilename(), shadowOf(form).getNextStartedActivity().getData().getPath());
		item.findViewById(R.id.iv_thumb).performClick();
		assertEquals(video.getFilename(), shadowOf(form).getNextStartedActivity().getData().getPath());
	}

	@Test
	public void anEmptyOrOneCharacterTitleIsNotSaved() throws Exception {
		AddFileActivity form = compose("");
		// An empty title fails with title_not_null and a one-character title with
		// title_length_out; neither saves an upload.
		form.findViewById(R.id.btn_upload_submit).performClick();
		assertEquals(form.getString(R.string.title_not_null), ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.edt_title)).setText("灯");
		form.findViewById(R.id.btn_upload_submit).performClick();
		assertEquals(form.getString(R.string.title_length_out), ShadowToast.getTextOfLatestToast());
		assertEquals(null, upload());
	}

	@Test
	public void theUploadPageAsksAGuestToLogInFirst() {
		UploadNewActivity page = Robolectric.buildActivity(UploadNewActivity.class).setup().get();
		// For a guest the page shows a dialog: its view with id 0 leads to Log1Activity and its
		// view with id 1 finishes the page.
		ShadowDialog.getLatestDialog().findViewById(0).performClick();
		assertEquals(Log1Activity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page = Robolectric.buildActivity(UploadNewActivity.class).setup().get();
		Dialog gate = ShadowDialog.getLatestDialog();
		gate.findViewById(1).performClick();
		assertTrue(page.isFinishing());

		// Once a user is saved, a new page shows no dialog, since the latest dialog is still the
		// guest one, and the page stays open.
		new MySQliteOpenHelper(page).saveUserInfo("zhang", "zhang", "secret", "7", "", "");
		page = Robolectric.buildActivity(UploadNewActivity.class).setup().get();
		assertSame(gate, ShadowDialog.getLatestDialog());
		assertFalse(page.isFinishing());
	}

	/** The form with a title, the label chosen through GameActivity, a description and a phone. */
	private static AddFileActivity compose(String title) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Storage is marked mounted and the label preferences are seeded: first holds 31, and keys
		// 31 and 32 map to label names.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceData.putMQInt(app, "first", 31);
		PreferenceData.putMQString(app, "31", "交通");
		PreferenceData.putMQString(app, "32", "环境");
		final AddFileActivity form = Robolectric.buildActivity(AddFileActivity.class).setup().get();
		form.findViewById(R.id.ll_kind).performClick();
		Intent toLabels = shadowOf(form).getNextStartedActivity();
		// Clicking the second child of leave_port and then llverify sets GameActivity's result.
		// That result is fed back to the form, which then shows the name stored under 32.
		GameActivity labels = Robolectric.buildActivity(GameActivity.class, toLabels).setup().get();
		((ViewGroup) labels.findViewById(R.id.leave_port)).getChildAt(1).performClick();
		labels.findViewById(R.id.llverify).performClick();
		shadowOf(form).receiveResult(toLabels, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());
		assertEquals("环境", ((TextView) form.findViewById(R.id.tv_kind)).getText().toString());

		((EditText) form.findViewById(R.id.edt_title)).setText(title);
		((EditText) form.findViewById(R.id.edt_description)).setText("清晨起路灯一直不亮");
		((EditText) form.findViewById(R.id.edt_user_phone)).setText("13812345678");
		// The form is returned only after its ip field has been set, which none of the steps above
		// do, so every caller starts from that state.
		Idle.until(new Callable<Boolean>() {
			public Boolean call() {
				return form.ip != null;
			}
		});
		return form;
	}

	/** Submits the form; returns the upload as it was saved. */
	private static UploadInfo submit(AddFileActivity form) {
		// Submitting saves locally, and the upload must be unsent, in state 0.
		form.findViewById(R.id.btn_upload_submit).performClick();
		UploadInfo saved = upload();
		assertEquals("0", saved.getUpdatestate());
		return saved;
	}

	private static void popup(int button) {
		// These buttons sit in the application's latest popup window, not in the activity's views.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	private static UploadInfo upload() {
		// getMyUploadInfo fills the given list. More than one saved upload fails the test, and
		// none returns null.
		ArrayList<UploadInfo> saved = new ArrayList<UploadInfo>();
		new MySQliteOpenHelper(RuntimeEnvironment.getApplication()).getMyUploadInfo(saved);
		assertTrue(saved.size() <= 1);
		return saved.isEmpty() ? null : saved.get(0);
	}

	private static Map<String, String> held(UploadInfo upload) {
		// Scans StubServer's ugc rows; returns null when no taskid equals the upload's datetime.
		for (Map<String, String> task : StubServer.table("ugc")) {
			if (task.get("taskid").equals(upload.getDatetime())) {
				return task;
			}
		}
		return null;
	}
}
