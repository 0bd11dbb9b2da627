/*
 * Favourites list. `initBase`, run from `BaseActivity.onCreate`, creates the database helper,
 * `mList` and the adapter, and `onCreate` then starts `LoadCollectTask` to read the favourites off
 * the UI thread and refill `mList`. Tapping a row opens photo detail for `TYPE_INFORMATION` items
 * and news detail for others, both for result, and any return reloads the list. A long press
 * deletes an entry from both the database and `mList`. The play button and thumbnail of a video
 * row play its `downurl` through `BasePlayerActivity`.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.utils.NetworkUtils;
import com.renmeza.mobile.jrwz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class CollectActivity extends BasePlayerActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Category codes compared with NewsInfo.categoryType; in this class only TYPE_INFORMATION
	 * changes the row layout and the detail screen.
	 */
	public static final int TYPE_NEWS = 0;
	public static final int TYPE_LIFE = 1;
	public static final int TYPE_ONDEMAND = 2;
	public static final int TYPE_INFORMATION = 3;
	
	private LayoutInflater mInflater;
	private ListView mListView;
	private CollectAdapter mAdapter;
	private AsyncImageLoader mImageLoader;
	private MySQliteOpenHelper mHelper;
	private List<NewsInfo> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate, so mHelper, mList and mAdapter already exist when the task
		// finishes.
		new LoadCollectTask().execute();
	}

	// 加载控件布局
	@Override
	protected int setLayout() {
		// setContentView
		return R.layout.activity_collect;
	}

	// 配置标题栏，标题栏显示内容
	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				R.string.my_collect);
	}

	// 初始化操作 mHelper, mInflater, listView, mImageLoader
	@Override
	protected void initBase() {
		// 获取操作数据库类
		mHelper = new MySQliteOpenHelper(this);

		mInflater = LayoutInflater.from(this);

		mImageLoader = new AsyncImageLoader();

		
		// ListView Collect Tip
		mListView = (ListView) findViewById(R.id.lv_content_collect);
		TextView tv = (TextView) findViewById(R.id.tv_tips_collect);
		// The tip shows whenever mList is empty, including the moment before the first load
		// completes.
		mListView.setEmptyView(tv);
		mList = new ArrayList<NewsInfo>();
		mAdapter = new CollectAdapter();
		mListView.setAdapter(mAdapter);
		// 设置ListView 的 OnItemClickListener 和 OnCreateContextMenuListener
		mListView.setOnItemClickListener(this);
		mListView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				menu.setHeaderTitle("确定删除");
				menu.add(0, 0, 0, "删除");

			}
		});
	}

	// 手势触摸事件，先去掉
	@Override
	protected View setGestureView() {
		return null;
	}
	
	// 从详情页返回后刷新收藏列表
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads whatever the request or result code is, so changes made on a detail screen show
		// up here.
		new LoadCollectTask().execute();
	}

	// 标题栏点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_title:
			// 返回键点击事件加载
			finishCurrentActivity();
			break;
		default:
			break;
		}
	}

	
	
	
	/**
	 * 点击条目：图集进入图片详情，其他进入新闻详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Without a network the detail screen is not opened, only a toast is shown.
		if (!NetworkUtils.isOpenNetwork(this)) {
			ModelUtils.showNoNetToast(this);
		} else {
			NewsInfo ni = mList.get(position);
			Intent i = new Intent();
			i.putExtra("newsInfo", ni);
			if (ni.categoryType == CollectActivity.TYPE_INFORMATION) {
				i.putExtra("position", 0);
				i.setClass(this, PhotoDetailActivity.class);
				startToActivityForResult(i, 0);
			} else {
				i.setClass(this, NewsDetailActivity.class);
				startToActivityForResult(i, 0);
			}
		}

	}
	
	//ContextMenuItem
	/**
	 * 删除单个数据
	 * onContextItemSelected
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// 获取长按条目的位置
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The list position indexes mList directly because the adapter maps position to list index
		// one to one; the menu has a single item, so any selection deletes.
		int index = info.position;
		mHelper.deleteCollect(mList.get(index));
		mList.remove(index);
		mAdapter.notifyDataSetChanged();
		return super.onContextItemSelected(item);
	}

	/**
	 * 异步加载收藏列表，完成后刷新列表
	 */
	private class LoadCollectTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Each task fills its own list, so the background thread never touches mList, which the
		 * adapter reads.
		 */
		private List<NewsInfo> dataList = new ArrayList<NewsInfo>();

		@Override
		protected Void doInBackground(Object... params) {
			mHelper.getCollectList(dataList);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// mList is cleared and refilled in place on the UI thread, because the adapter reads
			// it directly.
			mList.clear();
			mList.addAll(dataList);
			mAdapter.notifyDataSetChanged();
		};

	}

	/**
	 * 收藏列表适配器
	 */
	private class CollectAdapter extends BaseAdapter implements View.OnClickListener {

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
			// The id is the position, matching the position-based lookups in the click and menu
			// handlers.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 定义缓存Holder
			PicturesHolder holder;

			// A new row gets its views looked up once and cached in a holder; a recycled row
			// reuses the holder from its tag.
			if (convertView == null) {
				holder = new PicturesHolder();
				convertView = mInflater.inflate(R.layout.listitem_collect, null);

				holder.infoback = (LinearLayout) convertView
						.findViewById(R.id.item_collect_infoback);
				holder.title = (TextView) convertView
						.findViewById(R.id.item_collect_title);
				holder.picnum = (TextView) convertView
						.findViewById(R.id.item_collect_picnum);
				holder.preview1 = (ImageView) convertView
						.findViewById(R.id.item_collect_preview1);
				holder.preview2 = (ImageView) convertView
						.findViewById(R.id.item_collect_preview2);
				holder.preview3 = (ImageView) convertView
						.findViewById(R.id.item_collect_preview3);

				holder.newsback = (LinearLayout) convertView
						.findViewById(R.id.item_collect_newsback);
				holder.newstitle = (TextView) convertView
						.findViewById(R.id.item_collect_news_title);
				holder.publishtime = (TextView) convertView
						.findViewById(R.id.item_collect_news_publishtime);
				holder.thumb = (ImageView) convertView
						.findViewById(R.id.item_collect_news_thumb);
				holder.dv = (ImageView) convertView
						.findViewById(R.id.item_collect_news_dv);
				holder.play = (Button) convertView
						.findViewById(R.id.item_collect_news_play);
				convertView.setTag(holder);
			} else {
				holder = (PicturesHolder) convertView.getTag();
			}

			// 获取值对象
			NewsInfo newsinfo = mList.get(position);
			// 设置值
			if (newsinfo.categoryType == CollectActivity.TYPE_INFORMATION) {
				holder.newsback.setVisibility(View.GONE);
				holder.infoback.setVisibility(View.VISIBLE);
				holder.title.setText(newsinfo.title);
				holder.picnum.setText(newsinfo.picnum + "\u037c");
				// All three previews are hidden first because a recycled row may still show the
				// previous item's images; for example "a,b" shows preview1 and preview2 and leaves
				// preview3 hidden.
				holder.preview1.setVisibility(View.INVISIBLE);
				holder.preview2.setVisibility(View.INVISIBLE);
				holder.preview3.setVisibility(View.INVISIBLE);
				String previewimages = newsinfo.pictures;
				if (previewimages != null && !"".equals(previewimages)) {
					String[] imgUrl =previewimages.split(",");
					if (imgUrl.length > 0) {
						holder.preview1.setVisibility(View.VISIBLE);
						// The placeholder replaces any recycled image until the asynchronous load
						// sets the new one.
						holder.preview1.setImageResource(R.drawable.loading_thumb);
						mImageLoader.LoadSmallImage(imgUrl[0], holder.preview1);
					}
					if (imgUrl.length > 1) {
						holder.preview2.setVisibility(View.VISIBLE);
						holder.preview2.setImageResource(R.drawable.loading_thumb);
						mImageLoader.LoadSmallImage(imgUrl[1], holder.preview2);
					}
					if (imgUrl.length > 2) {
						holder.preview3.setVisibility(View.VISIBLE);
						holder.preview3.setImageResource(R.drawable.loading_thumb);
						mImageLoader.LoadSmallImage(imgUrl[2], holder.preview3);
					}
				}
			} else {
				holder.newsback.setVisibility(View.VISIBLE);
				holder.infoback.setVisibility(View.GONE);
				holder.newstitle.setText(newsinfo.title);
				holder.publishtime.setText(newsinfo.publishtime);
				String imageurl = newsinfo.thumburl;
				// A missing or empty thumbnail URL falls back to the default thumbnail.
				if (imageurl != null && !"".equals(imageurl)) {
					mImageLoader.LoadImage(imageurl, holder.thumb);
				} else {
					holder.thumb.setImageResource(R.drawable.default_thumb);
				}
				if ("video".equals(newsinfo.type)) {
					holder.play.setVisibility(View.VISIBLE);
					holder.dv.setVisibility(View.VISIBLE);
					// Both views carry the item in their tag so the adapter's shared onClick knows
					// which video to play.
					holder.play.setTag(newsinfo);
					holder.thumb.setTag(newsinfo);
					holder.play.setOnClickListener(this);
					holder.thumb.setOnClickListener(this);
				} else {
					holder.play.setVisibility(View.GONE);
					holder.dv.setVisibility(View.GONE);
					// For non-video rows the thumbnail is made non-clickable.
					holder.thumb.setClickable(false);
				}
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Handles taps on a video row's play button or thumbnail.
			if (!NetworkUtils.isOpenNetwork(CollectActivity.this)) {
				ModelUtils.showNoNetToast(CollectActivity.this);
			} else {
				NewsInfo ni = (NewsInfo) v.getTag();
				// Plays the item's downurl through BasePlayerActivity.playUrl.
				playUrl(ni.downurl);
			}
		}

		/**
		 * 列表项的视图缓存
		 */
		class PicturesHolder {
			LinearLayout infoback;
			TextView title;
			TextView picnum;
			ImageView preview1;
			ImageView preview2;
			ImageView preview3;
			LinearLayout newsback;
			TextView newstitle;
			TextView publishtime;
			ImageView thumb;
			ImageView dv;
			Button play;
		}

	}

}
