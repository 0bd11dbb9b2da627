/*
 * Android screen for composing a submission: a title, description, phone number, one or more
 * categories and attached photos, recordings and videos. It is stored in a local database and then
 * sent to a server. initBase prepares the upload directories, the handler and the database helper.
 * It then either starts a new UploadInfo or loads one passed in for editing, restoring its
 * categories from preferences. Media chosen through popups or other activities returns in
 * onActivityResult and is appended to mList, which FileAdapter shows in the gallery. Submitting
 * validates and saves the record, then the upload popup calls uploadToServer, whose progress and
 * outcome reach AddFileHandler as messages.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.common.bottomtabview.myGallery;
import com.belvenix.mobile.zs.ntclient.common.SelectPicPopupWindow;
import com.belvenix.mobile.zs.ntclient.common.SelectVideoPopupWindow;
import com.belvenix.mobile.zs.ntclient.common.UploadPopupWindow;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.UGCUpload;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.FileItem;
import com.belvenix.mobile.zs.ntclient.model.news.UploadInfo;
import com.belvenix.mobile.zs.ntclient.model.ugc.CustomMultipartEntity;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.ntclient.utils.SDcardUtils;
import com.belvenix.mobile.zs.ntclient.utils.Tools;
import com.belvenix.mobile.zs.utils.LogUtils;
import com.belvenix.mobile.zs.utils.MyUtils;
import com.renmeza.mobile.jrwz.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AddFileActivity extends BasePlayerActivity implements OnClickListener {

	/**
	 * Filled by Work1Task with URL-encoded values; Work2Task puts both into its request URL, so
	 * Work1Task has to finish first.
	 */
	public String cookie;
	public String nonce;

	SelectPicPopupWindow picWindow;
	SelectVideoPopupWindow videoWindow;
	UploadPopupWindow uploadWindow;

	private PopopWindowClickListener mPopopWindowClick;

	private boolean isNew;

	/**
	 * Request codes sent with startToActivityForResult and routed in onActivityResult; the
	 * category picker uses the literal 10010 instead of a constant.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_RESULT = 3;// 结果
	private static final int VIDEO = 4;
	private static final int VIDEO_RESULT = 5;
	private static final int AUDIO_RESULT = 6;

	/**
	 * Record being composed: a fresh UploadInfo in new mode, or the "uploadInfo" intent extra in
	 * edit mode; saveToLocal treats an id above 0 as already stored.
	 */
	private UploadInfo mUploadInfo;

	private MySQliteOpenHelper mHelper;

	private LayoutInflater mInflater;;

	private AddFileHandler mHandler;
	/**
	 * Attached files with type codes "1" video, "2" audio, "3" photo; in edit mode it is replaced
	 * by the record's own list, and FileAdapter always reads this field.
	 */
	private ArrayList<FileItem> mList;;

	private String mTitle;
	private String mContent;
	private String mPhone;
	private String mName;

	private AsyncImageLoader mImageLoader;

	private FileAdapter mAdapter;

	private myGallery mGallery;

	private EditText mTitle_et;
	private EditText mContent_et;
	private EditText mPhone_et;
	private LinearLayout mFiles_ll;
	private LinearLayout mAddFile_ll;
	private RelativeLayout ll_kind;
	/**
	 * Chosen category ids; judegeInput refuses an empty list and uploadToServer sorts and joins it
	 * into channelid.
	 */
	private ArrayList<Integer> idprt = new ArrayList<Integer>();



	@Override
	protected int setLayout() {
		return R.layout.activity_addfile;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.addfile, this, this,
				R.string.i_want_upload);
	}

	/**
	 * Order matters here: views must be looked up by doInitView before doInitData fills them or
	 * ll_kind gets its listener.
	 */
	@Override
	protected void initBase() {

		// Obtained once so the submit and add-file handlers can hide the soft keyboard.
		if (inputMethodManager == null)
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		mHandler = new AddFileHandler(this);
		mHelper = new MySQliteOpenHelper(this);

		mImageLoader = new AsyncImageLoader();

		// savePic and createVideoThumbnail write into these directories, so they are created up
		// front if missing.
		File imagedir = new File(SDcardUtils.UPLOAD_IMAGES);
		if (!imagedir.exists()) {
			imagedir.mkdirs();
		}

		File videodir = new File(SDcardUtils.UPLOAD_VIDEOS);
		if (!videodir.exists()) {
			videodir.mkdirs();
		}

		File thumbdir = new File(SDcardUtils.UPLOAD_SIMAGES);
		if (!thumbdir.exists()) {
			thumbdir.mkdirs();
		}

		mInflater = LayoutInflater.from(this);
		mPopopWindowClick = new PopopWindowClickListener();

		mList = new ArrayList<FileItem>();

		Intent intent = getIntent();
		isNew = intent.getBooleanExtra("isNew", true);

		doInitView();

		// In edit mode the category row only becomes clickable inside doInitData, and only for
		// records not yet completed.
		if (!isNew) {
			mUploadInfo = (UploadInfo) intent.getSerializableExtra("uploadInfo");
			doInitData();
		} else {
			mUploadInfo = new UploadInfo();
			ll_kind.setOnClickListener(this);
			findViewById(R.id.iv_kind).setVisibility(View.VISIBLE);
		}
		// 获取ugc服务器信息
		new WorkTask().execute();
		// 获取分类
		String idprttmp = null;
		// The stored value is "idss;idprt" as written by saveToLocal, so the part after ';' is the
		// comma list of category ids. For example "4,7;12,15," gives "12,15,", and split drops the
		// trailing empty entry, giving 12 and 15. With nothing stored the split yields one element
		// and idprttmp stays null.
		if (!isNew) {
			// edit mode, we must get idprt
			// get key->channelids
			String channelids = PreferenceData.getMQString(this,
					mUploadInfo.getId() + "id", "");
			String[] slipts = channelids.split(";");
			String ids = slipts[0];
			if (slipts.length > 1) {
				idprttmp = slipts[1];
			}
		}

		if (idprttmp != null) {
			StringBuffer text = new StringBuffer();
			String[] idprttmps = idprttmp.split(",");
			for (String id : idprttmps) {
				// Each id is also a preference key holding the category's display name, which is
				// collected for the label.
				idprt.add(Integer.valueOf(id));
				text.append(PreferenceData.getMQString(this, id, "") + ",");
			}
			TextView tv = (TextView) findViewById(R.id.tv_kind);
			// Removes the trailing comma left by the loop, e.g. "News,Roads," becomes
			// "News,Roads".
			tv.setText(text.substring(0, text.length() - 1));
		}
	}

	/**
	 * Every branch needs a non-null result Intent, so cancelled pickers that return no data change
	 * nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (requestCode == PHOTO_GRAPH && resultCode == RESULT_OK) {
				// The camera returns its picture as the "data" extra bitmap rather than as a file.
				Bitmap photo = (Bitmap) data.getExtras().get("data");// 得到bitmap对象
				savePic(photo);
			} else if (requestCode == 10010 && resultCode == 1) {
				data.getIntegerArrayListExtra("idss");
				ArrayList<Integer> idprttmp = data
						.getIntegerArrayListExtra("idprt");
				// A missing or empty selection keeps the previous categories and label.
				if (idprttmp != null && idprttmp.size() > 0) {
					StringBuffer tmp = new StringBuffer();
					StringBuffer text = new StringBuffer();
					for (Integer i : idprttmp) {
						tmp.append(i + ",");
						text.append(PreferenceData.getMQString(this,
								i.toString(), "") + ",");
					}

					PreferenceData.putMQString(this, "idprt", tmp.toString());
					idprt = idprttmp;
					TextView tv = (TextView) findViewById(R.id.tv_kind);
					tv.setText(text.substring(0, text.length() - 1));
				}

			} else if (requestCode == PHOTO_RESULT && resultCode == RESULT_OK) {
				Uri originalUri = data.getData();
				ContentResolver resolver = getContentResolver();

				try {
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);

					savePic(photo);
				} catch (Exception e) {

					e.printStackTrace();
				}
			} else if ((requestCode == VIDEO || requestCode == VIDEO_RESULT)
					&& resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String filepath = uri2filePath(uri);
				String thumbName = "s_" + System.currentTimeMillis() + ".jpg";
				saveVideo(filepath, thumbName);
			} else if (requestCode == AUDIO_RESULT && resultCode == RESULT_OK
					&& data != null) {
				// RecordActivity returns the recording's name in "audioname". The thumbname is
				// only a marker, because setThumb shows a fixed drawable for type "2".
				String audioname = data.getExtras().getString("audioname")
						.trim();

				FileItem file = new FileItem();
				file.setFilename(audioname);

				file.setFiletype("2");
				file.setThumbname("default");
				mList.add(file);
				mAdapter.notifyDataSetChanged();
				if (!mFiles_ll.isShown())
					mFiles_ll.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Handles the title bar's back and submit buttons and the category row.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.btn_back_title) {
			finishCurrentActivity();
		} else if (id == R.id.ll_kind) {
			Intent I = new Intent();

			I.setClass(this, GameActivity.class);
			I.putIntegerArrayListExtra("ides", idprt);
			// Current ids go out as "ides" so the picker can show them already selected; the reply
			// comes back under request code 10010.
			startActivityForResult(new Intent(I), 10010);
		} else if (id == R.id.btn_upload_submit) {
			// judegeInput also fills mTitle, mContent and mPhone, which the lines below copy into
			// the record.
			if (!judegeInput()) {
				return;
			}
			if (inputMethodManager != null && inputMethodManager.isActive()) {
				if(getCurrentFocus()!=null){						
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), 0);// 强制隐藏键盘
				}
			}
			mUploadInfo.setTitle(mTitle);
			mUploadInfo.setDescription(mContent);
			mUploadInfo.setUserPhone(mPhone);
			mUploadInfo.setFiles(mList);
			// State "0" marks the record unfinished. It is saved before the upload popup opens, so
			// the draft survives even if the upload is never started.
			mUploadInfo.setUpdatestate("0");
			mUploadInfo.setDatetime(System.currentTimeMillis() + "");
			saveToLocal();

			// The popup's upload button is handled by PopopWindowClickListener, which calls
			// uploadToServer.
			uploadWindow = new UploadPopupWindow(AddFileActivity.this,mPopopWindowClick);
			uploadWindow.showAtLocation(
					findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					0);

		}
	}

	/**
	 * Handler for the three add-media buttons; the keyboard is hidden first so the bottom popup is
	 * not covered by it.
	 */
	public void addFileUGCClick(View v) {
		if (inputMethodManager != null && inputMethodManager.isActive()) {
			if(getCurrentFocus()!=null){						
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);// 强制隐藏键盘
			}
		}
		Intent audio;
		int id = v.getId();

		if (id == R.id.btn_ugc_photo) {
			picWindow = new SelectPicPopupWindow(AddFileActivity.this,mPopopWindowClick);
			picWindow.showAtLocation(
					findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					0);

		} else if (id == R.id.btn_ugc_audio) {
			audio = new Intent(AddFileActivity.this, RecordActivity.class);
			startToActivityForResult(audio, AUDIO_RESULT);

		} else if (id == R.id.btn_ugc_video) {
			videoWindow = new SelectVideoPopupWindow(AddFileActivity.this,mPopopWindowClick);
			videoWindow.showAtLocation(
					findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
					0);

		}
	}

	/**
	 * Hands progress to AddFileHandler so the dialog is only touched on the handler's thread. The
	 * codes match what the handler reads: 0 progress (arg1 total, arg2 done), 1 finished, 2 error,
	 * 3 cancelled.
	 */
	public void setProgressStatus(int what, int contentlength, int currentsize) {
		Message mesasge = mHandler.obtainMessage();
		mesasge.what = what;
		mesasge.arg1 = contentlength;
		mesasge.arg2 = currentsize;
		mHandler.sendMessage(mesasge);
	}

	/**
	 * Checks run in order and stop at the first failure with a toast. The title must be 2 to 256
	 * characters after trimming, so "A" fails. At least one category and a phone accepted by
	 * Tools.isMobileNO are also required.
	 */
	private boolean judegeInput() {
		if (!SDcardUtils.checkSdCardExists()) {
			ModelUtils.showToast(AddFileActivity.this,
					R.string.need_SDCard);
			return false;
		}

		mTitle = mTitle_et.getText().toString().trim();
		if ("".equals(mTitle)) {
			ModelUtils.showToast(AddFileActivity.this,
					R.string.title_not_null);
			return false;
		}
		if (mTitle.length() > 256 || mTitle.length() < 2) {
			ModelUtils.showToast(AddFileActivity.this,
					R.string.title_length_out);
			return false;
		}
		if (idprt.size() == 0) {
			ModelUtils.showToast(AddFileActivity.this, "请选择分类，至少选择一项!");
			return false;
		}
		mContent = mContent_et.getText().toString().trim();
		if ("".equals(mContent)) {
			ModelUtils.showToast(AddFileActivity.this,
					R.string.content_not_null);
			return false;
		}
		mPhone = mPhone_et.getText().toString().trim();
		if (!Tools.isMobileNO(mPhone)) {
			ModelUtils.showToast(AddFileActivity.this, "请输入正确的手机号！");
			return false;
		}
		return true;
	}

	private void doInitView() {
		mAddFile_ll = (LinearLayout) findViewById(R.id.ll_ugc_addfile);
		mFiles_ll = (LinearLayout) findViewById(R.id.ll_files);
		mTitle_et = (EditText) findViewById(R.id.edt_title);
		mContent_et = (EditText) findViewById(R.id.edt_description);
		mPhone_et = (EditText) findViewById(R.id.edt_user_phone);
		mGallery = (myGallery) findViewById(R.id.gallery);
		ll_kind = (RelativeLayout) findViewById(R.id.ll_kind);

		// The adapter reads mList through the outer field, so replacing the list in doInitData
		// shows up on the next notifyDataSetChanged.
		mAdapter = new FileAdapter();

		mGallery.setAdapter(mAdapter);

	}

	/**
	 * Fills the form from the record being edited and makes the file gallery visible.
	 */
	private void doInitData() {
		mFiles_ll.setVisibility(View.VISIBLE);

		mTitle_et.setText(mUploadInfo.getTitle());
		mContent_et.setText(mUploadInfo.getDescription());
		mPhone_et.setText(mUploadInfo.getUserPhone());

		mList = mUploadInfo.getFiles();
		mAdapter.notifyDataSetChanged();

		// A completed record becomes read-only: the fields are disabled, and the upload button and
		// add-file area are hidden.
		if ("1".equals(mUploadInfo.getUpdatestate())) { // 1 完成 0 未完成
			(getTitleModel().getUpload_btn()).setVisibility(View.GONE);
			mTitle_et.setEnabled(false);
			mContent_et.setEnabled(false);
			mPhone_et.setEnabled(false);

			mAddFile_ll.setVisibility(View.GONE);

		} else {
			ll_kind.setOnClickListener(this);
			findViewById(R.id.iv_kind).setVisibility(View.VISIBLE);

		}
	}

	/**
	 * The full image and its 120x120 thumbnail share one timestamp. For a time T this gives
	 * "T.jpg" in UPLOAD_IMAGES and "s_T.jpg" in UPLOAD_SIMAGES, and both are stored as full paths.
	 */
	private void savePic(Bitmap photo) {
		String timestr = System.currentTimeMillis() + "";
		String photopath = timestr + ".jpg";
		String thumbpath = "s_" + timestr + ".jpg";

		MyUtils.saveBitmap(photo, SDcardUtils.UPLOAD_IMAGES, photopath);
		Bitmap bitmap = MyUtils.extractThumbnail(photo, 120, 120);
		MyUtils.saveBitmap(bitmap, SDcardUtils.UPLOAD_SIMAGES, thumbpath);

		// 添加到UI上
		FileItem file = new FileItem();
		file.setFilename(SDcardUtils.UPLOAD_IMAGES + photopath);
		file.setFiletype("3");
		file.setThumbname(SDcardUtils.UPLOAD_SIMAGES + thumbpath);
		mList.add(file);
		mAdapter.notifyDataSetChanged();
		if (!mFiles_ll.isShown())
			mFiles_ll.setVisibility(View.VISIBLE);

	}

	/**
	 * The video stays at its original path; only its thumbnail is written, into UPLOAD_VIDEOS
	 * under thumbName.
	 */
	private void saveVideo(String filepath, String thumbName) {
		String thumbpath = SDcardUtils.UPLOAD_VIDEOS + thumbName;
		createVideoThumbnail(filepath, thumbName);

		FileItem file = new FileItem();
		file.setFilename(filepath);
		file.setFiletype("1");
		file.setThumbname(thumbpath);
		mList.add(file);
		mAdapter.notifyDataSetChanged();
		if (!mFiles_ll.isShown())
			mFiles_ll.setVisibility(View.VISIBLE);

	}

	/**
	 * Takes the platform's mini frame thumbnail, scales it to 120x120 and saves it under
	 * thumbname.
	 */
	private void createVideoThumbnail(String filePath, String thumbname) {
		Bitmap bitmap = null;

		bitmap = ThumbnailUtils.createVideoThumbnail(filePath,
				MediaStore.Video.Thumbnails.MINI_KIND);
		bitmap = MyUtils.extractThumbnail(bitmap, 120, 120);
		MyUtils.saveBitmap(bitmap, SDcardUtils.UPLOAD_VIDEOS, thumbname);
	}

	/**
	 * Reads the DATA column of the first row for the Uri; the same column name is used for video
	 * Uris. managedQuery leaves the cursor to the activity's lifecycle.
	 */
	private String uri2filePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

		actualimagecursor.moveToFirst();
		String filepath = actualimagecursor.getString(actual_image_column_index);
		return filepath;
	}

	/**
	 * Updates a record whose id is already positive and inserts any other.
	 */
	private void saveToLocal() {

		if (mUploadInfo.getId() > 0) {
			mHelper.updateUploadInfo(mUploadInfo);
		} else {
			mHelper.insertUploadInfo(mUploadInfo);
		}
		// save idss idprt to preferences
		PreferenceData.putMQString(this, mUploadInfo.getId() + "id",
				PreferenceData.getMQString(this, "idss", "") + ";"
						+ PreferenceData.getMQString(this, "idprt", ""));
	}

	/**
	 * showDialog creates this once and reuses it later. The cancel button relies on uploadToServer
	 * assigning ugcUpload before it calls showDialog. Any other id returns whatever pd currently
	 * holds.
	 */
	@Override
	public Dialog onCreateDialog(int id, Bundle args) {
		System.out.println("------create------");
		switch (id) {
		case PROGRESS_DIALOG:
			pd = new ProgressDialog(this);
			pd.setMax(100);
			pd.setMessage("正在上传");
			pd.setCancelable(false);
			pd.setButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					ugcUpload.cancel();
				}

			});
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setIndeterminate(false);
			break;

		default:
			break;
		}
		return pd;
	}

	/**
	 * Ids are sorted ascending and joined, so [15, 4, 7] becomes channelid "4,7,15".
	 */
	private void uploadToServer() {

		Collections.sort(idprt,new ComparatorSeat());
		StringBuffer idrpttmp = new StringBuffer();
	   for(Integer i:idprt){
		   idrpttmp.append(i+",");
	   }
	   mUploadInfo.channelid = idrpttmp.substring(0,idrpttmp.length()-1);
		// set ugcip
		if (ip != null)
			mUploadInfo.setUgcip(ip);
		// set ugcport
		if (port != null)
			mUploadInfo.setUgcport(port);
		// The user id comes from preference "myuserid", default "0", and is passed both as a
		// number and as text.
		ugcUpload = new UGCUpload(mUploadInfo,Integer.valueOf(PreferenceData.getMQString(this,
				"myuserid", "0")),PreferenceData.getMQString(this,"myuserid", "0"));

		try {
			// The dialog is shown before doupload so progress messages have a dialog to update; an
			// exception thrown by doupload only adds a toast.
			showDialog(PROGRESS_DIALOG);
			ugcUpload.doupload(this);

		} catch (Exception e) {
			ModelUtils.showToast(AddFileActivity.this, R.string.msg_upload_err);
		}
	}

	/**
	 * Informational dialog whose confirm button closes the activity.
	 */
	private void showMsgDialog_finish(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips_);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						finish();
					}
				});

		builder.create().show();
	}

	private void showMsgDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.tips_);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Static and holding a WeakReference, so queued messages do not keep a finished activity
	 * alive; messages arriving after it is gone are dropped.
	 */
	private static class AddFileHandler extends Handler {
		private WeakReference<AddFileActivity> mReference;

		public AddFileHandler(AddFileActivity activity) {
			mReference = new WeakReference<AddFileActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			AddFileActivity activity = mReference.get();

			if (activity != null) {

				if (msg.what == 0) {// update progress bar
					// Multiplying in long keeps large files from overflowing: arg2 52,428,800 of
					// arg1 104,857,600 gives 50.
					activity.progressStatus = (int) ((msg.arg2 * 100L) / msg.arg1);
					activity.pd.setProgress(activity.progressStatus);
				} else if (msg.what == 1) {// upload done
					activity.pd.dismiss(); // close progress dialog

					// Marking the record "1" and saving it makes it open read-only next time.
					activity.mUploadInfo.setUpdatestate("1");
					activity.mHelper.updateUploadInfo(activity.mUploadInfo);

					activity.showMsgDialog_finish(activity
							.getString(R.string.upload_done));
				} else if (msg.what == 3) {// cancelled by user
					activity.pd.dismiss(); // close progress dialog
					activity.showMsgDialog(activity
							.getString(R.string.cancel));
				} else if (msg.what == 2) {// upload error
					activity.pd.dismiss(); // close progress dialog
				}
			}
		}
	}

	/**
	 * One listener is shared by all three popups; it dismisses whichever exist and then dispatches
	 * on the tapped button.
	 */
	private class PopopWindowClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			if (picWindow != null)
				picWindow.dismiss();
			if (videoWindow != null)
				videoWindow.dismiss();
			if (uploadWindow != null)
				uploadWindow.dismiss();
			
			int id = v.getId();
			Intent intent;

			if (id == R.id.btn_take_photo) {
				intent = new Intent("android.media.action.IMAGE_CAPTURE");
				startToActivityForResult(intent, PHOTO_GRAPH);

			} else if (id == R.id.btn_pick_photo) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				// Picking a photo goes through GET_CONTENT; the result's Uri is decoded in
				// onActivityResult under PHOTO_RESULT.
				intent.putExtra("return-data", true);
				startToActivityForResult(intent, PHOTO_RESULT);
			} else if (id == R.id.btn_take_video) {
				intent = new Intent("android.media.action.VIDEO_CAPTURE");
				// Asks the camera for its high-quality video setting.
				intent.putExtra("android.intent.extra.videoQuality", 1);
				startToActivityForResult(intent, VIDEO);

			} else if (id == R.id.btn_pick_video) {
				intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "video/*");
				startToActivityForResult(intent, VIDEO_RESULT);
			} else if (id == R.id.btn_uploadnow) {
				uploadToServer();
			}
		}
	}

	/**
	 * Supplies the gallery's thumbnails straight from mList, using the list index as the item id.
	 */
	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ItemHolder holder;

			// New row views are inflated once and keep their child views in an ItemHolder tag for
			// reuse.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = mInflater
						.inflate(R.layout.list_item_file, null);
				holder.thumb = (ImageView) convertView
						.findViewById(R.id.iv_thumb);
				holder.play = (Button) convertView.findViewById(R.id.btn_play);
				holder.delete = (Button) convertView
						.findViewById(R.id.btn_delete);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			// uploaded items can not be deleted
			if ("1".equals(mUploadInfo.getUpdatestate())) {
				holder.delete.setVisibility(View.GONE);
			}

			FileItem fItem = mList.get(position);

			setThumb(holder, fItem);

			holder.play.setTag(fItem);
			holder.thumb.setTag(fItem);
			holder.delete.setTag(fItem);

			// The listener finds its FileItem through the tapped view's tag, which is why all
			// three buttons are tagged above.
			ItemClickListener itemClick = new ItemClickListener();

			holder.delete.setOnClickListener(itemClick);
			holder.thumb.setOnClickListener(itemClick);

			if ("1".equals(fItem.getFiletype())) {// video
				holder.play.setVisibility(View.VISIBLE);
				holder.play.setOnClickListener(itemClick);

			} else if ("2".equals(fItem.getFiletype())) {// audio
				holder.play.setVisibility(View.GONE);
			} else if ("3".equals(fItem.getFiletype())) {// photo
				holder.play.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Audio gets a fixed icon; other types load the saved thumbnail file asynchronously.
		 */
		private void setThumb(ItemHolder holder, FileItem fItem) {
			if ("2".equals(fItem.getFiletype())) {// audio
				holder.thumb.setImageResource(R.drawable.bl_item_audio);
			} else {
				mImageLoader.LoadImageFromFile(fItem.getThumbname(),
						holder.thumb);
			}
		}

		class ItemHolder {
			ImageView thumb;
			Button play;
			Button delete;
		}

		/**
		 * Thumbnail taps open each type in its own viewer; delete removes the item by identity
		 * from mList, which in edit mode is also the record's list.
		 */
		class ItemClickListener implements OnClickListener {

			@Override
			public void onClick(View v) {

				FileItem fi = (FileItem) v.getTag();

				int id = v.getId();
				if (id == R.id.iv_thumb) {
					if ("2".equals(fi.getFiletype())) {// audio
						ModelUtils.playAudio(AddFileActivity.this,
								fi.getFilename());
					} else if ("3".equals(fi.getFiletype())) {// photo
						Intent intent = new Intent(AddFileActivity.this,
								ImageViewActivity.class);
						intent.putExtra("imagepath", fi.getFilename());
						startToActivity(intent);
					} else if ("1".equals(fi.getFiletype())) {// video
						playUrl("file://" + fi.getFilename());
					}
				} else if (id == R.id.btn_play) {// video
					playUrl("file://" + fi.getFilename());
				} else if (id == R.id.btn_delete) {
					mList.remove(fi);
					mAdapter.notifyDataSetChanged();
					mList.size();
				}
			}

		}
	}

   /**
    * Plain ascending order of Integer values, used to sort the category ids before joining.
    */
   class ComparatorSeat<T> implements Comparator<Integer> {

	@Override
	public int compare(Integer arg0, Integer arg1) {
		return arg0.compareTo(arg1);
	}
	   
   }
   private float x;
   private InputMethodManager inputMethodManager;
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	final int PROGRESS_DIALOG = 0x112;
	private int progressStatus = 0;
	private ProgressDialog pd;

	private UGCUpload ugcUpload;

	/**
	 * Written by WorkTask on its background thread and read by uploadToServer; both stay null if
	 * the lookup fails.
	 */
	public String ip = null;
	public String port = null;

/*
 * Get ugc server IP and Port
 */
	private class WorkTask extends AsyncTask<Object, Void, Void> {

		/**
		 * Takes the text between host=" and the next quote, and likewise for port. A reply
		 * containing host="X" port="Y" yields ip X and port Y, and a missing key leaves that field
		 * unchanged.
		 */
		@Override
		protected Void doInBackground(Object... params) {
			String URL = "http://app.station.example/clouduser/userapp/ugcserverinfo.php";
			String scontent1 = WAPI.get_content_from_remote_url(URL, 10000);

			if (scontent1 != null) {
				String parts[];
				if (scontent1.contains("host=\"")) {
					parts = scontent1.split("host=\"");
					parts = parts[1].split("\"");
					ip = parts[0];
				}
				if (scontent1.contains("port=\"")) {
					parts = scontent1.split("port=\"");
					parts = parts[1].split("\"");
					port = parts[0];
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Two chained requests: the first returns a JSON "cookie", the second sends that cookie and
	 * returns a "nonce". Both are URL-encoded and kept in the outer fields.
	 */
	private class Work1Task extends AsyncTask<Object, Void, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			try {

				String serverip = "forum.station.example";
				String URL = "http://"
						+ serverip
						+ "/?json=auth/generate_auth_cookie&username="
						+ mHelper.getRealname() + "&password="
						+ mHelper.getPassword();

				String scontent1 = WAPI.get_content_from_remote_url(URL, 10000);

				JSONTokener jToken = new JSONTokener(scontent1);
				JSONObject jObject = (JSONObject) jToken.nextValue();

				cookie = jObject.getString("cookie");
				cookie = URLEncoder.encode(cookie, "utf-8");

				URL = "http://" + serverip
						+ "/?json=get_nonce&controller=posts&method=create_post"
						+ "&cookie=" + cookie;

				String scontent2 = WAPI.get_content_from_remote_url(URL, 10000);

				JSONTokener jToken2 = new JSONTokener(scontent2);
				JSONObject jObject2 = (JSONObject) jToken2.nextValue();
				nonce = jObject2.getString("nonce");
				nonce = URLEncoder.encode(nonce, "utf-8");

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}

	/**
	 * Sends the record's title and description with the values from Work1Task. A reply status of
	 * "ok" marks the record done.
	 */
	private class Work2Task extends AsyncTask<Object, Void, Void> {

		private String status;

		@Override
		protected Void doInBackground(Object... params) {
			try {

				String serverip = "forum.station.example";
				String URL = "http://"
						+ serverip
						+ "/?json=create_post&nonce="
						+ nonce
						+ "&title="
						+ mUploadInfo.getTitle()
						+ "&author="
						+ mHelper.getRealname()
						+ "&categories=我来问政&content="
						+ mUploadInfo.getDescription()
						+ "&cookie="
						+ cookie;

				String scontent1 = WAPI.get_content_from_remote_url(URL, 10000);

				JSONTokener jToken = new JSONTokener(scontent1);
				JSONObject jObject = (JSONObject) jToken.nextValue();

				status = jObject.getString("status");

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Runs on the main thread, so the database update and dialogs happen after the background
		 * request is over.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if ("ok".equals(status)) {
				mUploadInfo.setUpdatestate("1");
				mHelper.updateUploadInfo(mUploadInfo);
				showMsgDialog_finish("上传成功，请等待审核！");
			} else {
				ModelUtils.showToast(AddFileActivity.this, "发送失败！");
			}
		}

	}

	/**
	 * Sends the form as a multipart POST with its own progress dialog, separate from the one in
	 * onCreateDialog.
	 */
	private class SendTask extends AsyncTask<Object, Integer, Void> {
		private ProgressDialog pd;
		private long totalSize;
		private HashMap<String, String> map;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(AddFileActivity.this);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage(AddFileActivity.this.getString(R.string.uploading));
			pd.setCancelable(false);

			// The cancel button only dismisses the dialog; onPostExecute checks isShowing and
			// ignores the result after that.
			pd.setButton(AddFileActivity.this.getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {

							pd.dismiss();
						}
					});

			pd.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String result = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams parms = httpClient.getParams();
			parms.setParameter("http.connection.timeout", 180000);
			parms.setParameter("http.socket.timeout", 180000);

			HttpPost httpPost = new HttpPost(
					"http://app.station.example/clouduser/userapp/ugcserverinfo.php");
			try {
				CustomMultipartEntity multipartContent = new CustomMultipartEntity(
						new CustomMultipartEntity.ProgressListener() {

							@Override
							public void transferred(long num) {
								// totalSize is set before execute, so callbacks see the final
								// length: 25,000 of 100,000 bytes publishes 25.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});
				String userid = mHelper.getUserid();
				String username = mHelper.getUsername();

				multipartContent.addPart("uid", new StringBody(userid,
						Charset.forName("UTF-8")));
				multipartContent.addPart("username", new StringBody(username,
						Charset.forName("UTF-8")));

				multipartContent.addPart("subject", new StringBody(mTitle,
						Charset.forName("UTF-8")));
				multipartContent.addPart("message", new StringBody(mContent,
						Charset.forName("UTF-8")));
				multipartContent.addPart("linkuser", new StringBody(mName,
						Charset.forName("UTF-8")));
				multipartContent.addPart("linkmethod", new StringBody(mPhone,
						Charset.forName("UTF-8")));

				ArrayList<String> picList = new ArrayList<String>();
				ArrayList<String> audioList = new ArrayList<String>();
				ArrayList<String> videoList = new ArrayList<String>();

				// Files are grouped by type code, so image parts precede audio and video parts;
				// paths whose files no longer exist are skipped.
				for (int i = 0; i < mList.size(); i++) {
					String type = mList.get(i).getFiletype();
					String path = mList.get(i).getFilename();
					if ("1".equals(type)) {
						videoList.add(path);
					} else if ("3".equals(type)) {
						picList.add(path);
					} else if ("2".equals(type)) {
						audioList.add(path);
					}
				}

				if (picList.size() > 0) {
					for (int i = 0; i < picList.size(); i++) {
						File f = new File(picList.get(i));
						if (f.exists()) {

							multipartContent.addPart("image[]", new FileBody(f));
						}
					}

				}

				if (audioList.size() > 0) {
					for (int i = 0; i < audioList.size(); i++) {
						File f = new File(audioList.get(i));
						if (f.exists()) {

							multipartContent.addPart("audio[]", new FileBody(f));
						}
					}
				}

				if (videoList.size() > 0) {
					for (int i = 0; i < videoList.size(); i++) {
						File f = new File(videoList.get(i));
						if (f.exists()) {

							multipartContent.addPart("video[]", new FileBody(f));
						}
					}

				}

				totalSize = multipartContent.getContentLength();
				LogUtils.printDebug("123",
						"total is " + totalSize);

				httpPost.setEntity(multipartContent);

				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(response.getEntity(), "utf-8");
					LogUtils.printInfo("123",
							"result is " + result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The reply is scanned for text between "code>" and the next "</", so "<code>0</code>"
			// stores "0", and "message" is read the same way.
			map = new HashMap<String, String>();
			if (result != null && result.contains("code>")) {
				String[] parts = result.split("code>");
				parts = parts[1].split("</");
				map.put("code", parts[0]);
			}
			if (result != null && result.contains("message>")) {
				String[] parts = result.split("message>");
				parts = parts[1].split("</");
				map.put("message", parts[0]);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress((progress[0]));
		}

		@Override
		protected void onPostExecute(Void v) {
			// A code of "0" marks the record done; any other code shows the server message. With
			// no code at all nothing is shown.
			if (pd.isShowing()) {
				pd.dismiss();
				if (map.containsKey("code")) {
					if (map.get("code").equals("0")) {
						mUploadInfo.setUpdatestate("1");
						mHelper.updateUploadInfo(mUploadInfo);
						showMsgDialog_finish("上传成功，请等待审核！");
					} else {
						ModelUtils.showToast(AddFileActivity.this, map
								.get("message").trim());
					}
				}
			}
		}
	}

}
