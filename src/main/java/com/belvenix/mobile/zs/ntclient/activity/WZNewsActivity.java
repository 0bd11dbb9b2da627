/*
 * Shows a pull-to-refresh list of news items that are fetched page by page from a remote JSON
 * feed, and opens a detail screen when an item is tapped. Every load runs in UpLoadTask. Its
 * background step downloads the address held in mNextPageInfo and parses it into a fresh list,
 * passing mNextPageInfo to the parser as well. Its UI step then either replaces ("up") or extends
 * ("down") mList, which the adapter reads directly. Pulling down resets mNextPageInfo to page 1.
 * Pulling up asks for the next page unless that address is empty. The title upload button opens
 * the upload screen only when a stored username was found, and otherwise shows a login dialog.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NextPageInfo;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.utils.NetworkUtils;
import com.handmark.pulltorefresh.library.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renmeza.mobile.jrwz.R;

import java.util.ArrayList;
import java.util.List;

public class WZNewsActivity extends BasePlayerActivity implements
        PullToRefreshBase.OnRefreshListener2<MyListView>, View.OnClickListener, AdapterView.OnItemClickListener,
        MyAlertDialog.OnMyAlertDialogButtonClickedListener {
    /**
     * Request code passed to startToActivityForResult when the login screen is opened from the
     * dialog callback.
     */
    public static final int TOLOGIN = 10000;
    private ProgressBar mWait_pb;
    /**
     * Backing list for the adapter; it is only modified in UpLoadTask.onPostExecute, on the UI
     * thread.
     */
    private List<NewsInfo> mList;
    private AsyncImageLoader mImageLoader;
    private LayoutInflater mInflater;
    private PullToRefreshListView mListView;
    private UpLoadListAdapter mAdapter;
    private MySQliteOpenHelper mHelper;
    /**
     * Set only by checkLogin, which runs once from initBase, so the value reflects the stored
     * username at that moment.
     */
    private boolean isLogin;
    private String mUsername;
    /**
     * Holds the address of the next page to download; pull-down replaces it with a page-1 instance
     * before loading.
     */
    private NextPageInfo mNextPageInfo;

    @Override
    protected int setLayout() {
        return R.layout.activity_uploadlist;
    }

    @Override
    protected TitleModel setTitleModel() {
        TitleModel mTitleModel = new TitleModel(TitleModel.TitleOfActivity.other, this,
                this, "问政新闻");
        return mTitleModel;
    }

    @Override
    protected void initBase() {
        mWait_pb = (ProgressBar) findViewById(R.id.pb_wait_uploadlist);
        mImageLoader = new AsyncImageLoader();
        mInflater = LayoutInflater.from(this);
        mListView = (PullToRefreshListView) findViewById(R.id.lv_content_uploadlist);
        mList = new ArrayList<NewsInfo>();
        mAdapter = new UpLoadListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mHelper = new MySQliteOpenHelper(this);
        // Login state is read here so that onClick can decide between the upload screen and the
        // login dialog.
        checkLogin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mWait_pb is used right after super.onCreate returns, so the lookup in initBase must
        // already have run by this point.
        mWait_pb.setVisibility(View.VISIBLE);
        mNextPageInfo = new NextPageInfo("http://news.example/?json=get_category_posts&id=2&page=1");
        // The first load uses mode "up", so mList is cleared and then filled with page 1.
        new UpLoadTask("up").execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back_title) {
            finishCurrentActivity();
        } else if (id == R.id.btn_upload_title) {
            if (!isLogin) {
                // The second argument receives the dialog button callback, which is handled in
                // onMyAlertDialogButtonClicked.
                ModelUtils.showToLoginDialog(this, this);
            } else {
                startToActivity(new Intent(this, MyUploadActivity.class));
            }
        }
    }

    /**
     * Only an empty string counts as logged out; any other value, including null, sets isLogin to
     * true.
     */
    private boolean checkLogin() {
        mUsername = mHelper.getUsername();
        if (!"".equals(mUsername)) {
            isLogin = true;
        } else {
            isLogin = false;
        }
        return isLogin;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        Intent i = new Intent();
        i.setClass(this, NewsDetailActivity.class);
        // Click positions run one ahead of mList indices, so position 1 maps to mList.get(0).
        i.putExtra("newsInfo", mList.get(position - 1));
        // Integer division: positions 1 to 10 give page 1, 11 to 20 give page 2.
        i.putExtra("page", (position - 1) / 10 + 1);
        startToActivity(i);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<MyListView> refreshView) {
        // A new page-1 NextPageInfo is used instead of the current one, so a refresh always
        // restarts from the first page.
        mNextPageInfo = new NextPageInfo("http://news.example/?json=get_category_posts&id=2&page=1");
        new UpLoadTask("up").execute();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<MyListView> refreshView) {
        // An empty next-page address is taken to mean that no more pages exist.
        if ("".equals(mNextPageInfo.getNextPage())) {
            // No further page: wait briefly, then report the end and close the refresh header
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // The one-second pause runs on this worker thread, so the UI stays
                        // responsive while the pull-up indicator is showing.
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The toast and onRefreshComplete touch views, so they are posted back to the
                    // UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ModelUtils.showToast(WZNewsActivity.this,
                                    R.string.the_end);
                            mListView.onRefreshComplete();
                        }
                    });

                }
            }.start();
        } else {
            // Mode "down" keeps the current items and appends the next page to them.
            new UpLoadTask("down").execute();
        }
    }

    /**
     * Runs one download and parse per execution; the position string chooses between replacing
     * ("up") and appending (any other value) in onPostExecute.
     */
    private class UpLoadTask extends AsyncTask<Object, Void, Void> {
        private String position = "";
        private ArrayList<NewsInfo> dataList;

        public UpLoadTask(String position) {
            this.position = position;
        }

        @Override
        protected Void doInBackground(Object... params) {
            String scontent = WAPI.get_content_from_remote_url(
                    mNextPageInfo.getNextPage(), 4000);
            // A fresh list is created for each run, so parsed items reach mList only through
            // onPostExecute.
            dataList = new ArrayList<NewsInfo>();
            WAPI.parse_fwz_detail_list_content(scontent, dataList,
                    mNextPageInfo);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The clear happens after the download, so the old items stay in the list until the
            // new page has been fetched and parsed; the list changes only on the UI thread.
            if ("up".equals(position)) {
                mList.clear();
            }
            // If parsing produced nothing, an "up" load leaves the list empty and a "down" load
            // leaves it unchanged.
            mList.addAll(dataList);
            mAdapter.notifyDataSetChanged();
            // Called on every load so the pull indicator closes, whichever direction started the
            // load.
            mListView.onRefreshComplete();
            // Only the first load shows the spinner; after it is hidden, later loads skip this
            // step.
            if (mWait_pb.isShown()) {
                mWait_pb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Renders rows straight from mList using a view holder. It also handles thumbnail taps on
     * video rows by playing the item's download URL.
     */
    private class UpLoadListAdapter extends BaseAdapter implements
            View.OnClickListener {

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
            NewsHolder holder;
            // Inflation and findViewById happen only for new rows; recycled rows reuse the holder
            // stored in their tag.
            if (convertView == null) {
                holder = new NewsHolder();
                convertView = mInflater.inflate(R.layout.list_item_news, null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.publishtime = (TextView) convertView
                        .findViewById(R.id.tv_publishtime);
                holder.thumb = (ImageView) convertView
                        .findViewById(R.id.iv_thumb);
                holder.dv = (ImageView) convertView.findViewById(R.id.iv_dv);
                holder.yuedu = (TextView) convertView
                        .findViewById(R.id.tv_yuedu);
                holder.main_rel = (RelativeLayout) convertView.findViewById(R.id.main_rel);
                convertView.setTag(holder);
            } else {
                holder = (NewsHolder) convertView.getTag();
            }
            NewsInfo newsinfo = mList.get(position);
            holder.title.setText(newsinfo.title);
            holder.publishtime.setText(newsinfo.publishtime);
            holder.yuedu.setText(newsinfo.comment_count);
            String imageurl = newsinfo.thumburl;
            // Rows without a thumbnail URL hide the image area and reset the thumbnail, so a
            // recycled view does not show the previous row's picture.
            if (imageurl != null && !"".equals(imageurl)) {
                holder.main_rel.setVisibility(View.VISIBLE);
                mImageLoader.LoadSmallImage(imageurl, holder.thumb);
            } else {
                holder.thumb.setImageResource(R.drawable.default_thumb);
                holder.main_rel.setVisibility(View.GONE);
            }
            // Video rows store their NewsInfo on the thumbnail so that onClick can read its
            // downurl; other rows mark the thumbnail as not clickable.
            if ("video".equals(newsinfo.type)) {
                holder.dv.setVisibility(View.VISIBLE);
                holder.thumb.setTag(newsinfo);
                holder.thumb.setOnClickListener(this);
            } else {
                holder.dv.setVisibility(View.GONE);
                holder.thumb.setClickable(false);
            }
            return convertView;
        }

        private class NewsHolder {
            TextView title;
            TextView publishtime;
            ImageView thumb;
            ImageView dv;
            TextView yuedu;
            RelativeLayout main_rel;
        }

        @Override
        public void onClick(View v) {
            // Playback starts only when a network is available; otherwise a no-network toast is
            // shown.
            if (!NetworkUtils.isOpenNetwork(WZNewsActivity.this)) {
                ModelUtils.showNoNetToast(WZNewsActivity.this);
            } else {
                // The tag was set in getView, only for rows whose type is "video".
                NewsInfo ni = (NewsInfo) v.getTag();
                playUrl(ni.downurl);
            }

        }
    }

    @Override
    public void onMyAlertDialogButtonClicked(View v,
            AlertDialog alertDialog, int index) {
        // Index 1 does nothing; any other index opens the login screen for a result with request
        // code TOLOGIN.
        switch (index) {
        case 1:
            break;
        default:
            Intent i = new Intent(this, Log1Activity.class);
            startToActivityForResult(i, TOLOGIN);
            break;
        }
    }
}
