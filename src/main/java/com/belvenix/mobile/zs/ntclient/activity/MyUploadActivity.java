/*
 * Lists upload records kept in the local database and lets the user open or delete them.
 * BaseActivity calls setLayout, setTitleModel and initBase, and onResume reloads the list each
 * time the screen returns. A title button toggles delete mode. In delete mode, tapping a row
 * deletes that record and reloads; otherwise tapping opens AddFileActivity on that record.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.UploadInfo;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.renmeza.mobile.jrwz.R;

import java.util.ArrayList;

/**
 * 我的上传：本地保存的上传记录，点击打开编辑（已上传的只读），标题栏可新建上传或进入删除模式
 */
public class MyUploadActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private MySQliteOpenHelper mHelper;
	private ArrayList<UploadInfo> mList = new ArrayList<UploadInfo>();
	private UploadAdapter mAdapter;
	private boolean mDeleteMode;

	@Override
	protected int setLayout() {
		return R.layout.activity_myupload;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.myupload, this, this, R.string.my_upload);
	}

	@Override
	protected void initBase() {
		mHelper = new MySQliteOpenHelper(this);
		((Button) findViewById(R.id.btn_upload_set)).setText(R.string.delete);
		ListView list = (ListView) findViewById(R.id.lv_myupload);
		// The list shows this view while the adapter has no rows.
		list.setEmptyView(findViewById(R.id.tv_empty_myupload));
		mAdapter = new UploadAdapter();
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here picks up records added or edited in AddFileActivity after returning.
		load();
	}

	private void load() {
		// Cleared first so the rows hold only what the helper supplies on this load.
		mList.clear();
		mHelper.getMyUploadInfo(mList);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back_title) {
			finishCurrentActivity();
		} else if (id == R.id.btn_upload_title1) {
			startToActivity(new Intent(this, AddFileActivity.class));
		} else if (id == R.id.btn_upload_set) {
			// Each press flips the mode, and the toast says which state is now active.
			mDeleteMode = !mDeleteMode;
			ModelUtils.showToast(this, mDeleteMode ? R.string.tap_to_delete : R.string.delete_done);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UploadInfo info = mList.get(position);
		if (mDeleteMode) {
			mHelper.deleteUplaodInfo(info);
			// Reloads from the database so row positions match mList again.
			load();
		} else {
			Intent intent = new Intent(this, AddFileActivity.class);
			// Marks the opened record as an existing one and passes the record itself under
			// uploadInfo.
			intent.putExtra("isNew", false);
			intent.putExtra("uploadInfo", info);
			startToActivity(intent);
		}
	}

	private class UploadAdapter extends BaseAdapter {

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
			return mList.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			UploadInfo info = mList.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(info.getTitle());
			((TextView) convertView.findViewById(android.R.id.text2)).setText(
					"1".equals(info.getUpdatestate()) ? R.string.upload_done_state : R.string.upload_undone_state);
			return convertView;
		}
	}
}
