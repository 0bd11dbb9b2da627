/*
 * Shows a picture wall: a staggered list of thumbnails loaded page by page from a remote JSON
 * feed, with load-more at the bottom. ContentTask downloads the page at mNextPageInfo, parses it
 * into its own list and, through the same call, into postList, then appends the results to the
 * adapter on the UI thread. Each tile view carries its item's fid as its view id and its adapter
 * position as a tag. The click handler matches that id against postList to find the post, and
 * turns the overall position into an index among that post's pictures before opening
 * PhotoDetailActivity.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.waterfall.XListView;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NextPageInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.renmeza.mobile.jrwz.R;

import java.util.ArrayList;

public class WZThrFragment extends Fragment implements View.OnClickListener , XListView.IXListViewListener{
    private NextPageInfo mNextPageInfo;
    /**
     * Display width in pixels, set before the first load; getView uses one third of it as the tile
     * width.
     */
    public int CLIENT_SCREEN_WIDTH;
    private XListView mAdapterView;
    private ArrayList<NewsInfo> imageList;
    private ImageLoader imagloader;
    private DisplayImageOptions mImageOptions;
    private StaggeredAdapter mAdapter;
    private int currentPage = 0;
    /**
     * Filled by the parser in ContentTask and searched by the tile click handler; nothing here
     * clears it, so it grows with every page loaded.
     */
    private ArrayList<NewsInfo> postList = new ArrayList<NewsInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wzthr_fragment, container, false);
        mNextPageInfo = new NextPageInfo(
                "http://news.example/?json=get_category_posts&id=11&page=1");
        mAdapterView = (XListView) view.findViewById(R.id.list);
        imageList = new ArrayList<NewsInfo>();
        imagloader = ImageLoader.getInstance();
        // The shared ImageLoader is initialized with a default configuration before any
        // displayImage call made by the adapter.
        imagloader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // Enables the load-more footer so that the list calls onLoadMore on this fragment.
        mAdapterView.setPullLoadEnable(true);
        mAdapterView.setXListViewListener(this);
        mAdapter = new StaggeredAdapter(getActivity(), mAdapterView, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                NewsInfo ni = new NewsInfo();
                int max = 0;
                int position = 0;
                // Position within the clicked item's pictures: skip the picture counts of the other items
                for(int i=0;i<postList.size();i++){
                    // The view id was set to the item's fid in getView. Example: if an earlier
                    // post has pictures "a,b,c", max is 3 when the match is reached, so a tile at
                    // overall position 4 gives picture index 1.
                    if(v.getId() ==postList.get(i).id){
                        ni = postList.get(i);
                        position = (Integer) v.getTag(R.id.actionImage)-max;
                    }else{
                        String[] strs = postList.get(i).pictures.split(",");
                        max +=strs.length;
                    }
                }
                // When no post matches, an empty NewsInfo and position 0 are sent.
                intent.putExtra("newsInfo", ni);
                intent.putExtra("position", position);
                intent.putExtra("fromNewsDetail", false);
                intent.setClass(getActivity(), PhotoDetailActivity.class);
                startActivity(intent);
            }
        });

        // The same drawable is used while loading, for an empty URI and on failure. RGB_565 uses
        // two bytes per pixel instead of the four used by ARGB_8888.
        mImageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.loading_thumb)
        .showImageForEmptyUri(R.drawable.loading_thumb)
        .showImageOnFail(R.drawable.loading_thumb).cacheInMemory(true)
        .cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        mAdapterView.setAdapter(mAdapter);
        CLIENT_SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
        // Starts the first page load as soon as the view exists; type 2 is only stored in the
        // task's mType.
        new ContentTask(getActivity(), 2).execute();
        return view;
    }

    /**
     * Each execution downloads and parses one page into its own dataList, then hands that list to
     * the adapter.
     */
    private class ContentTask extends AsyncTask<String, Integer, ArrayList<NewsInfo>> {
        ArrayList<NewsInfo> dataList = new ArrayList<NewsInfo>();
        private Context mContext;
        private int mType = 1;

        public ContentTask(Context context, int type) {
            mContext = context;
            mType = type;
        }

        @Override
        protected ArrayList<NewsInfo> doInBackground(String... params) {

            // Any exception is printed and the list is still returned, possibly empty, so
            // onPostExecute runs as usual.
            try {

                String scontent = WAPI.get_content_from_remote_url(
                        mNextPageInfo.getNextPage(),
                        10000);
                // Fills dataList with this page. postList is the list the tile click handler
                // searches.
                WAPI.parse_picture_wall_content(scontent,dataList,
                        mNextPageInfo,postList);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return dataList;
        }


        @Override
        protected void onPostExecute(ArrayList<NewsInfo> result) {
            // The load-more footer is reset before the result check, so it stops even when nothing
            // came back.
            mAdapterView.stopLoadMore();
            if (null != result && result.size()>0) {
                    imageList.addAll(result);
                    mAdapter.addItemLast(result);
                    mAdapter.notifyDataSetChanged();

            }
        };

    }

    /**
     * Keeps its own list, mInfos, that is extended by addItemLast and sizes each tile from the
     * image dimensions in its NewsInfo.
     */
    public class StaggeredAdapter extends BaseAdapter {
        private ArrayList<NewsInfo> mInfos;
        private Context mContext;
        private XListView mListView;
        private View.OnClickListener oncl;
        private LruCache<Integer, Bitmap> mMemoryCache;

        public StaggeredAdapter(Context context, XListView xListView,View.OnClickListener oncl) {
            mContext = context;
            mInfos = new ArrayList<NewsInfo>();
            mListView = xListView;
            this.oncl = oncl;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            NewsInfo duitangInfo = mInfos.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.waterfall_image, null);
                ViewHolder holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.news_pic);
                convertView.setTag(holder);
            }
            // Both new and recycled views reach the holder through the tag, which was set at
            // inflation.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            /*** 根据json中的图片宽高给出imageview的布局 ***/
            int imagewidth = duitangInfo.programImagewidth;
            int imageheight = duitangInfo.programImageheight;
            int listheight, listwidth;

            // Example: a width of 1080 gives tiles 360 wide, and a 600x800 image gives a height of
            // 360*800/600 = 480. With an image width of 0 and a positive height, the 4/3 ratio
            // also gives 480. A recorded size of 0x0 gives a square tile.
            if(CLIENT_SCREEN_WIDTH>100){
                listwidth = CLIENT_SCREEN_WIDTH /3;
                if(imagewidth!=0){
                    listheight =  listwidth*imageheight/imagewidth;
                }else{
                    if(imageheight>imagewidth){
                        listheight =  listwidth*4/3;
                    }else if(imageheight<imagewidth){
                        listheight =  listwidth*3/4;
                    }else{
                        listheight = listwidth;
                    }
                }
            }else {
                // Screens 100 pixels wide or less get a fixed 160x240 tile.
                listwidth = 160;
                listheight = 240;
            }
            holder.imageView.setLayoutParams(new LinearLayout.LayoutParams(
                    listwidth, listheight));
            imagloader.displayImage(duitangInfo.thumburl, holder.imageView,
                    mImageOptions);
            // The id and the position tag are what the click handler in onCreateView reads; the
            // tag uses its own key so the holder tag is left in place.
            convertView.setId(duitangInfo.fid);
            convertView.setTag(R.id.actionImage, position);
            convertView.setOnClickListener(oncl);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
            TextView contentView;
            TextView timeView;
        }

        public int getCount() {
            return mInfos.size();
        }

        public Object getItem(int arg0) {
            return mInfos.get(arg0);
        }

        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Only appends; the caller must call notifyDataSetChanged afterwards, as onPostExecute
         * does.
         */
        public void addItemLast(ArrayList<NewsInfo> datas) {
            mInfos.addAll(datas);
        }
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoadMore() {
        currentPage++;
        // Each load-more reads whatever next-page address mNextPageInfo holds after the previous
        // parse.
        new ContentTask(getActivity(), 2).execute();
    }
}
