/*
 * Lists special topics fetched from the server and opens SpecialContentActivity for the tapped
 * one. LoadSpecialTask downloads and parses the topic list off the main thread into its own list,
 * then appends it to mList on the main thread and notifies SpecialAdapter, which renders the rows
 * from mList. The progress bar is shown before the fetch and hidden once the rows are added.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.news.SpecialInfo;
import com.renmeza.mobile.jrwz.R;

import java.util.ArrayList;

public class SpecialListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ArrayList<SpecialInfo> mList;
	private SpecialAdapter mAdapter;
	private ListView mListView;
	private LayoutInflater mInflater;
	private AsyncImageLoader mImageLoader;
	private ProgressBar mWait_pb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// mList, the adapter and the progress bar are created only in initBase; the task touches
		// them in onPreExecute and onPostExecute, so it must start after they exist.
		new LoadSpecialTask().execute();
	}
	
	@Override
	protected int setLayout() {
		return R.layout.activity_speciallist;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,R.string.special);
	}

	@Override
	protected void initBase() {
		mImageLoader = new AsyncImageLoader();
		mInflater = LayoutInflater.from(this);
		mList = new ArrayList<>();
		mWait_pb = (ProgressBar) findViewById(R.id.pb_wait_speciallist);
		mListView = (ListView) findViewById(R.id.lv_content_speciallist);
		mListView.setOnItemClickListener(this);
		mAdapter = new SpecialAdapter();
		mListView.setAdapter(mAdapter);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent i = new Intent(this, SpecialContentActivity.class);
		// The SpecialInfo is sent as an extra under "specialInfo", the key SpecialContentActivity
		// reads back.
		i.putExtra("specialInfo", mList.get(position));
		startToActivity(i);
	}
	
	private class SpecialAdapter extends BaseAdapter{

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
			// The row position doubles as the id; there is no separate key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
			// when convertView is null, otherwise the cached holder is reused.
			if(convertView==null){
				vh = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_special,null);
				vh.title =  (TextView) convertView.findViewById(R.id.tv_title);
				vh.desc =  (TextView) convertView.findViewById(R.id.tv_desc);
				vh.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			SpecialInfo si = mList.get(position);
			vh.title.setText(si.name);
			vh.desc.setText(si.description);
			// Resetting to the loading thumbnail before the async load keeps a recycled row from
			// showing the previous row's icon until the new one arrives.
			vh.icon.setImageResource(R.drawable.loading_thumb);
			mImageLoader.LoadSmallImage(si.icon, vh.icon);
			return convertView;
		}
		
		private class ViewHolder{
			TextView title;
			TextView desc;
			ImageView icon;
		}
		
	}
	
	private class LoadSpecialTask extends AsyncTask<Object, Void, Void>{

		ArrayList<SpecialInfo> dataList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mWait_pb.setVisibility(View.VISIBLE);
		}
		@Override
		protected Void doInBackground(Object... params) {
			String api = "http://news.example:80/plugin.php?id=nantong_source:api_get_topics";
			String scontent = WAPI.get_content_from_remote_url(api, 4000);
			dataList = new ArrayList<>();
			// dataList belongs to this task, so parsing never touches mList from the background
			// thread.
			WAPI.parse_special_list(scontent, dataList);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			//列表数据只在主线程修改
			mList.addAll(dataList);
			mAdapter.notifyDataSetChanged();
			mWait_pb.setVisibility(View.GONE);
		}
		
		
	}
	

}
