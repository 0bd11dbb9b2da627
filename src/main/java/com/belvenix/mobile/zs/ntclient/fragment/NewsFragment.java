/*
 * Shows one news category as a pull-to-refresh list with a top-news header row. Creating the view
 * and pulling down both reset mNextPageInfo to page 1 and start a NewsLoadThread. Pulling up loads
 * the next page, or signals the end when no next page is left. The thread fetches and parses a
 * page off the UI thread, then posts the items to NewsHandler. The handler, on the UI thread,
 * replaces or extends mList and refreshes NewsAdapter. setInfo must be called before onCreateView,
 * because the request URL uses info.id.
 */
package com.belvenix.mobile.zs.ntclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.belvenix.mobile.zs.ntclient.activity.BasePlayerActivity;
import com.belvenix.mobile.zs.ntclient.activity.NewsDetailActivity;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.news.CategoryInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NextPageInfo;
import com.belvenix.mobile.zs.ntclient.model.news.TopNewsInfo;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.utils.NetworkUtils;
import com.handmark.pulltorefresh.library.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmeza.mobile.jrwz.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class NewsFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<MyListView>,AdapterView.OnItemClickListener{

	/**
	 * Must be set through setInfo before the view is created. A null here makes onCreateView throw
	 * when it builds the URL.
	 */
	private CategoryInfo info;
	private PullToRefreshListView mListView;
	private LayoutInflater mInflater;
	private NewsAdapter mAdapter;
	private BasePlayerActivity mActivity;
	private ArrayList<NewsInfo> mList;
	/**
	 * Passed to the parser with each page. An empty getNextPage() is treated as no further pages.
	 */
	private NextPageInfo mNextPageInfo;
	/**
	 * Shared between the loader thread, which hands it to the parser, and the UI thread, which
	 * draws the header from it.
	 */
	private TopNewsInfo mTopNewsInfo;
	private NewsHandler mHandler;
	private AsyncImageLoader mImageLoader;
	private ProgressBar mWait_pb;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mActivity=(BasePlayerActivity) getSuperActivity();
		mTopNewsInfo=new TopNewsInfo();
		// A blank placeholder gives the header row a view before any data has arrived.
		mTopNewsInfo.setTopNewsView(new View(mActivity));
		mHandler=new NewsHandler(this);
		mImageLoader=new AsyncImageLoader();
		mInflater=inflater;
		View v=inflater.inflate(R.layout.fragment_newslist, null);
		mWait_pb=(ProgressBar) v.findViewById(R.id.pb_fragment_newslist);
		mListView=(PullToRefreshListView) v.findViewById(R.id.lv_fragment_newslist);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mList=new ArrayList<NewsInfo>();
		mAdapter=new NewsAdapter();
		mListView.setAdapter(mAdapter);
		mWait_pb.setVisibility(View.VISIBLE);
		mNextPageInfo=new NextPageInfo("http://portal.example:80/plugin.php?id=nantong_source:api_get_articles&fid="+info.id+"&page=1");
		// "up" makes the handler clear the list instead of appending to it.
		new NewsLoadThread("up").start();
		return v;
	}
	public CategoryInfo getInfo() {
		return info;
	}
	public void setInfo(CategoryInfo info) {
		this.info = info;
	}
	private class NewsAdapter extends BaseAdapter implements View.OnClickListener{

		@Override
		public int getCount() {
			// One extra row for the top-news header at adapter position 0. Item rows map to mList
			// at position-1.
			return (mList.size()+1);
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position-1);
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types keep recycled item rows from being handed back for the header row,
			// and the reverse.
			return position==0?stringToType("top"):stringToType("item");
		}
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type=getItemViewType(position);
			if(type==stringToType("top"))
			{
				// The header always shows the current top-news view. Because NewsHandler can swap
				// that view, convertView is ignored here.
				convertView=mTopNewsInfo.getTopNewsView();
			}
			else{
				NewsHolder holder=null;
				if(convertView==null)
				{
					holder=new NewsHolder();
					convertView=mInflater.inflate(R.layout.list_item_news, null);
					holder.title=(TextView) convertView.findViewById(R.id.tv_title);
					holder.publishtime=(TextView) convertView.findViewById(R.id.tv_publishtime);
					holder.thumb=(ImageView) convertView.findViewById(R.id.iv_thumb);
					holder.dv=(ImageView) convertView.findViewById(R.id.iv_dv);
					holder.play=(Button) convertView.findViewById(R.id.btn_play);
					convertView.setTag(holder);
				}
				else
				{
					holder=(NewsHolder) convertView.getTag();
				}
				NewsInfo newsinfo=mList.get(position-1);
				holder.title.setText(newsinfo.title);
				holder.publishtime.setText(newsinfo.publishtime);
				String imageurl=newsinfo.thumburl;
				// A null or empty thumbnail URL falls back to the default image.
				if(newsinfo.thumburl!=null&&!"".equals(newsinfo.thumburl))
				{
					mImageLoader.LoadSmallImage(imageurl, holder.thumb);
				}else
				{
					holder.thumb.setImageResource(R.drawable.default_thumb);
				}
				// Rows with a play URL show the play button and the dv icon. Both the button and
				// the thumbnail carry the NewsInfo as a tag so onClick can read it back.
				if(!"".equals(newsinfo.playurl))
				{
					holder.play.setVisibility(View.VISIBLE);
					holder.dv.setVisibility(View.VISIBLE);
					holder.play.setTag(newsinfo);
					holder.thumb.setTag(newsinfo);
					holder.play.setOnClickListener(this);
					holder.thumb.setOnClickListener(this);
				}
				else
				{
					holder.play.setVisibility(View.GONE);
					holder.dv.setVisibility(View.GONE);
					holder.thumb.setClickable(false);
				}
			}
			return convertView;
		}
		@Override
		public void onClick(View v) {
			// Without a network connection a toast is shown. Otherwise the row's play URL is
			// handed to the activity's player.
			if(!NetworkUtils.isOpenNetwork(mActivity))
			{
				ModelUtils.showNoNetToast(mActivity);
			}else
			{
				NewsInfo ni=(NewsInfo)v.getTag();
				mActivity.playUrl(ni.playurl);
			}
		}
		private class NewsHolder
		{
			TextView title;
			ImageView thumb;
			TextView publishtime;
			Button play;
			ImageView dv;
		}
	}
	/**
	 * Static, and holds only a weak reference, so pending messages don't keep a closed fragment
	 * alive. If the fragment is gone, the message is dropped.
	 */
	private static class NewsHandler extends Handler
	{
		private WeakReference<NewsFragment> mReference;
		public NewsHandler(NewsFragment fragment)
		{
			mReference=new WeakReference<NewsFragment>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			NewsFragment fragment=mReference.get();
			if(fragment!=null)
			{
				// The header is re-inflated whenever top news is known.
				if(fragment.mTopNewsInfo.getNewsInfo()!=null)
				{
					fragment.mTopNewsInfo.setTopNewsView(fragment.mInflater.inflate(R.layout.topview_news, null));
					fragment.mTopNewsInfo.initView(fragment.mImageLoader);
				}
				ArrayList<NewsInfo> dataList=(ArrayList<NewsInfo>) msg.obj;
				// arg1 is 0 for a first-page load, which replaces the list, and 1 for a next-page
				// load, which appends.
				if(msg.arg1==0)
				{
					fragment.mList.clear();
				}
				fragment.mList.addAll(dataList);
				fragment.mAdapter.notifyDataSetChanged();
				// Every completed load ends the pull animation and hides the initial spinner,
				// whichever direction started it.
				fragment.mListView.onRefreshComplete();
				fragment.mWait_pb.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Runs the network fetch and parsing off the UI thread. Its results reach the UI only through
	 * mHandler.
	 */
	private class NewsLoadThread extends Thread{
		private String position="";
		public NewsLoadThread(String position) {
			this.position=position;
		}
		@Override
		public void run() {
			super.run();
			// 10000 is passed to WAPI as the fetch timeout.
			String scontent=WAPI.get_content_from_remote_url(mNextPageInfo.getNextPage(), 10000);
			ArrayList<NewsInfo> dataList=new ArrayList<NewsInfo>();
			WAPI.parse_category_detail_list_content(scontent, dataList, mNextPageInfo,mTopNewsInfo);
			Message msg=mHandler.obtainMessage();
			msg.what=0;
			msg.obj=dataList;
			if("up".equals(position))
			{
				msg.arg1=0;
			}else
			{
				msg.arg1=1;
			}
			mHandler.sendMessage(msg);
		}
	}
	
	private int stringToType(String string)
	{
		return "top".equals(string)?0:1;
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<MyListView> refreshView) {
		// Pulling down restarts paging from page 1 of the same category, and the result replaces
		// the list.
		mNextPageInfo=new NextPageInfo("http://portal.example:80/plugin.php?id=nantong_source:api_get_articles&fid="+info.id+"&page=1");
		new NewsLoadThread("up").start();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<MyListView> refreshView) {
		// With no next page left, no request is made. A helper thread waits one second and then,
		// on the UI thread, shows the end-of-list toast and completes the refresh so the pull
		// indicator resets.
		if("".equals(mNextPageInfo.getNextPage()))
		{
			new Thread()
			{
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// View updates and toasts have to run on the UI thread.
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							mWait_pb.setVisibility(View.GONE);
							ModelUtils.showToast(mActivity, R.string.the_end);
							mListView.onRefreshComplete();
						}
					});
				}
			}.start();
		}else
		{
			// The top news is kept while paging: the header row still shows it, and a page
			// without top news leaves it as it is.
			new NewsLoadThread("down").start();
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(!NetworkUtils.isOpenNetwork(mActivity))
		{
			ModelUtils.showNoNetToast(mActivity);
		}
		else
		{
			Intent i=new Intent();
			i.setClass(mActivity, NewsDetailActivity.class);
			System.out.println(position);
			// The row positions here run one ahead of the adapter's. Position 1 is the top-news
			// header, and item k of mList is at position k+2.
			if(position==1)
			{
				i.putExtra("newsInfo", mTopNewsInfo.getNewsInfo());
			}else
			{
				i.putExtra("newsInfo", mList.get(position-2));
			}
			mActivity.startToActivity(i);
		}
	}
}
