/*
 * Shows one news item's photos in a swipeable pager, with a page counter and bottom actions to
 * collect, save, comment and share. initBase reads the NewsInfo and flags from the launching
 * Intent, builds the views and attaches an adapter over the still-empty mViewList. onCreate then
 * starts LoadPhotoTask, which fills mUrlList off the UI thread and afterwards creates one
 * PhotoView per URL in mViewList for ViewPagerAdapter to serve. The share methods send mNewsInfo
 * fields through ShareSDK with this activity as listener, and SaveImageTask writes the current
 * page's image to storage and registers it with MediaStore.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.ntclient.utils.SDcardUtils;
import com.belvenix.mobile.zs.utils.LogUtils;
import com.belvenix.mobile.zs.utils.NetworkUtils;
import com.renmeza.mobile.jrwz.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * @Description: 图片新闻详情Activity
 * @File: PhotoDetailActivity.java
 */
public class PhotoDetailActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, PlatformActionListener{


    /**
     * ViewPager
     */
    private ViewPager mViewPager;


    /**
     * 图片列表
     */
    private List<View> mViewList;

    /**
     * 图片适配器
     */
    private ViewPagerAdapter mAdapter;


    /**
     * 当前位置
     */
    private int mCurrentPosition;

    /**
     * 标题
     */
    private TextView mTitle_tv;

    /**
     * 加载图片
     */
    private AsyncImageLoader mImageLoader;

    /**
     * 计数
     */
    private TextView mPage_tv;

    /**
     * 收藏
     */
    private Button mCollect_btn;

    /**
     * Whether mNewsInfo is currently in the collect table; read from the database in initBase,
     * flipped by doCollect after each insert or delete, and it picks the collect button's
     * background.
     */
    private boolean isCollect;

    /**
     * 从Intent获取的NewsInfo
     */
    private NewsInfo mNewsInfo;

    /**
     * 分享框
     */
    private LinearLayout mShare_ll;

    /**
     * 大图路径
     */
    private List<String> mUrlList;

    /**
     * Database helper used for the collect lookup, insert and delete.
     */
    private MySQliteOpenHelper mHelper;


    /**
     * Set from the "fromNewsDetail" extra; when true, three bottom buttons are hidden, the title
     * shows the app name, and LoadPhotoTask fetches image URLs remotely instead of splitting
     * mNewsInfo.pictures.
     */
    private boolean isFromDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The task reads mNewsInfo and isFromDetail and, once done, touches mViewPager, mAdapter
        // and mPage_tv, so all of these must already be set when it starts.
        new LoadPhotoTask().execute();
    }


    @Override
    protected int setLayout() {
        return R.layout.activity_photodetail;
    }

    @Override
    protected TitleModel setTitleModel() {
        // Passing this as listener routes the title bar's back button to onClick below.
        return new TitleModel(TitleModel.TitleOfActivity.other, this, this,R.string.photo_news);
    }

    /**
     * 初始化基本操作
     */
    @Override
    protected void initBase() {
        // The SDK is initialised here, before any share method calls ShareSDK.getPlatform.
        ShareSDK.initSDK(this);
        Intent i = getIntent();
        mImageLoader = new AsyncImageLoader();
        mUrlList = new ArrayList<String>();
        mViewList = new ArrayList<View>();
        mHelper = new MySQliteOpenHelper(this);
        // The caller must supply a NewsInfo under "newsInfo"; later lines such as the title text
        // dereference it with no null check.
        mNewsInfo = (NewsInfo) i.getSerializableExtra("newsInfo");
        isFromDetail = i.getBooleanExtra("fromNewsDetail", false);

        // Only comment, collect and share are hidden here, so the save button stays usable when
        // opened from a news detail page.
        if(isFromDetail){
            findViewById(R.id.bottom_btn_comment).setVisibility(View.INVISIBLE);
            findViewById(R.id.bottom_btn_collect).setVisibility(View.INVISIBLE);
            findViewById(R.id.bottom_btn_share).setVisibility(View.INVISIBLE);
            getTitleModel().getTitle_tv().setText(R.string.app_name);
        }



        // Page to open on once photos are loaded; defaults to the first page.
        mCurrentPosition = i.getIntExtra("position", 0);
        mTitle_tv = (TextView) findViewById(R.id.tv_title_photodetail);
        mPage_tv = (TextView) findViewById(R.id.tv_count_photodetail);
        mCollect_btn = (Button) findViewById(R.id.bottom_btn_collect);
        // The collect state is read before the button background is chosen so the icon matches the
        // stored state.
        isCollect = mHelper.queryIsCollect(mNewsInfo);
        mCollect_btn.setBackgroundResource(isCollect ? R.drawable.btn_bottom_collect_on : R.drawable.btn_bottom_collect);
        mShare_ll = (LinearLayout) findViewById(R.id.ll_share_photodetail);
        mTitle_tv.setText(mNewsInfo.title);
        mViewPager = (ViewPager) findViewById(R.id.vp_content_photodetail);
        mViewPager.setOnPageChangeListener(this);
        mAdapter = new ViewPagerAdapter();
        // The adapter starts with zero pages; pages appear only after LoadPhotoTask fills
        // mViewList and calls notifyDataSetChanged.
        mViewPager.setAdapter(mAdapter);

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back_title) {
            finishCurrentActivity();
        }
    }

    /**
     * 底部按钮
     *
     * @param v
     */
    public void bottonButtonClick(View v) {

        // Collect and save work without a network. Share opens the panel first and only then
        // checks the network, so tapping share offline shows both the panel and the no-network
        // toast; comment opens CommentActivity only when online.
        int id = v.getId();
        if (id == R.id.bottom_btn_collect) {
            doCollect();
        } else if (id == R.id.bottom_btn_save) {
            new SaveImageTask().execute();
        } else {
            if (id == R.id.bottom_btn_share) {
                mShare_ll.setVisibility(View.VISIBLE);
            }
            if (!NetworkUtils.isOpenNetwork(this)) {
                ModelUtils.showNoNetToast(this);
            } else {
                if (id == R.id.bottom_btn_comment) {
                    Intent i = new Intent(this, CommentActivity.class);
                    i.putExtra("newsInfo", mNewsInfo);//传递NewsInfo
                    startToActivity(i);
                }
            }
        }
    }

    /**
     * 分享
     * @param v
     */
    public void shareButtonClick(View v) {
        // Maps each share button to its platform method; an unmatched id does nothing.
        int id = v.getId();
        if (id == R.id.btn_share_weibo) {
            doShareWeibo();//微博
        } else if (id == R.id.btn_share_pengyou) {
            doSharePengyou();//朋友圈
        } else if (id == R.id.btn_share_qq) {
            doShareQQ();//qq
        } else if (id == R.id.btn_share_weixin) {
            doShareWeixin();//微信
        } else if (id == R.id.btn_share_tengxun) {
            doShareTengxun();//腾讯
        } else if (id == R.id.btn_share_kongjian) {
            doShareKongjian();//qq空间
        } else if (id == R.id.btn_share_email) {
            doShareEmail();//邮箱
        } else if (id == R.id.btn_share_sms) {
            doShareSMS();//短信

        }

    }

    /**
     * 其他地方 取消分享框
     * @param v
     */
    public void onOtherClick(View v) {
        // Hides the share panel only if it is currently shown.
        if (mShare_ll.isShown()) {
            mShare_ll.setVisibility(View.GONE);

        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * 设置计数
     */
    @Override
    public void onPageSelected(int index) {
        // The counter is one-based: selecting index 2 of 5 pages shows "(3/5) ".
        mPage_tv.setText("(" + (index + 1) + "/" + mViewList.size() + ") ");
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * 收藏
     */
    private void doCollect() {
        // Toggles the stored collect state, with a toast and a matching button icon for each
        // direction.
        if (!isCollect) {
            mHelper.insertCollect(mNewsInfo, 3);
            ModelUtils.showToast(this, R.string.add_collect_success_);
            mCollect_btn.setBackgroundResource(R.drawable.btn_bottom_collect_on);

        } else {
            mHelper.deleteCollect(mNewsInfo);
            ModelUtils.showToast(this, R.string.remove_collect_success_);
            mCollect_btn.setBackgroundResource(R.drawable.btn_bottom_collect);

        }
        // Flipped after the database call so the next tap performs the opposite operation.
        isCollect = !isCollect;
    }


    /**
     * 分享到微博
     */
    private void doShareWeibo() {
        SinaWeibo.ShareParams sp=new SinaWeibo.ShareParams();
        // Title and article link are joined with no separator.
        sp.setText(mNewsInfo.title + mNewsInfo.staticfile);
        // A local image is attached only when the loader returns a path; otherwise the text is
        // shared alone.
        String path = mImageLoader.getTheImage(mNewsInfo.thumburl);
        if (path != null) {
            sp.setImagePath(path);
        }
        Platform weibo=ShareSDK.getPlatform(this, SinaWeibo.NAME);
        weibo.setPlatformActionListener(this);
        weibo.share(sp);
    }
    /**
     * 分享到朋友圈
     */
    private void doSharePengyou(){
        WechatMoments.ShareParams sp=new WechatMoments.ShareParams();
        // Web-page share: title and text carry the app name and ":" as prefix, the link is the
        // article's staticfile and the thumbnail is the image.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(this.getString(R.string.app_name)+":"+mNewsInfo.title);
        sp.setText(this.getString(R.string.app_name)+":"+mNewsInfo.staticfile);
        sp.setImageUrl(mNewsInfo.thumburl);
        sp.setUrl(mNewsInfo.staticfile);
        Platform pengyou=ShareSDK.getPlatform(this, WechatMoments.NAME);
        pengyou.setPlatformActionListener(this);
        pengyou.share(sp);
    }

    /**
     * 分享到qq
     */
    private void doShareQQ(){
        // QQ share makes the title link to the article with the thumbnail as image.
        QQ.ShareParams sp=new QQ.ShareParams();
        sp.setTitle(mNewsInfo.title);
        sp.setTitleUrl(mNewsInfo.staticfile);
        sp.setImageUrl(mNewsInfo.thumburl);
        Platform qq=ShareSDK.getPlatform(this, QQ.NAME);
        qq.setPlatformActionListener(this);
        qq.share(sp);
    }

    /**
     * 分享到微信
     */
    private void doShareWeixin(){
        // Same web-page parameters as the Moments share, sent to the WeChat chat platform instead.
        Wechat.ShareParams sp=new Wechat.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(this.getString(R.string.app_name)+":"+mNewsInfo.title);
        sp.setText(this.getString(R.string.app_name)+":"+mNewsInfo.staticfile);
        sp.setImageUrl(mNewsInfo.thumburl);
        sp.setUrl(mNewsInfo.staticfile);
        Platform weixin=ShareSDK.getPlatform(this, Wechat.NAME);
        weixin.setPlatformActionListener(this);
        weixin.share(sp);
    }

    /**
     * 分享到腾讯
     */
    private void doShareTengxun(){
        TencentWeibo.ShareParams sp=new TencentWeibo.ShareParams();
        sp.setText(mNewsInfo.title);
        sp.setImageUrl(mNewsInfo.staticfile);
        Platform tengxun=ShareSDK.getPlatform(this, TencentWeibo.NAME);
        tengxun.setPlatformActionListener(this);
        tengxun.share(sp);
    }

    /**
     * 分享到空间
     */
    private void doShareKongjian(){
        // QZone share links both the title and the site to the article, with the thumbnail as
        // image.
        QZone.ShareParams sp=new QZone.ShareParams();
        sp.setTitle(mNewsInfo.title);
        sp.setTitleUrl(mNewsInfo.staticfile);
        sp.setImageUrl(mNewsInfo.thumburl);
        sp.setSite("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
        sp.setSiteUrl(mNewsInfo.staticfile);
        Platform kongjian=ShareSDK.getPlatform(this, QZone.NAME);
        kongjian.setPlatformActionListener(this);
        kongjian.share(sp);
    }

    /**
     * 分享邮箱
     */
    private void doShareEmail(){
        // Email share uses the title as subject and the article link as body.
        Email.ShareParams sp=new Email.ShareParams();
        sp.setAddress("");
        sp.setTitle(mNewsInfo.title);
        sp.setText(mNewsInfo.staticfile);
        sp.setImagePath(mNewsInfo.thumburl);
        Platform email=ShareSDK.getPlatform(this, Email.NAME);
        email.setPlatformActionListener(this);
        email.share(sp);
    }

    /**
     * 短信
     */
    private void doShareSMS(){
        // SMS share sends the title and the article link as one text.
        ShortMessage.ShareParams sp= new ShortMessage.ShareParams();
        sp.setAddress("");
        sp.setText(mNewsInfo.title+mNewsInfo.staticfile);
        Platform sms=ShareSDK.getPlatform(this, ShortMessage.NAME);
        sms.setPlatformActionListener(this);
        sms.share(sp);


    }


    @Override
    public void onCancel(Platform arg0, int arg1) {
        // The toast is posted through runOnUiThread so it is shown on the UI thread whichever
        // thread the SDK calls back on.
        this.runOnUiThread(new Runnable() {
            public void run() {
                ModelUtils.showToast(PhotoDetailActivity.this, "");
            }
        });
    }

    @Override
    public void onComplete(Platform platform, int action,
                           HashMap<String, Object> res) {
        // SMS and Email completions show no toast; every other platform gets one on the UI thread.
        if(platform.getName().equals(ShortMessage.NAME)||platform.getName().equals(Email.NAME)){ //短信和邮箱不走这个判断

        }else{
            this.runOnUiThread(new Runnable() {
                public void run() {
                    ModelUtils.showToast(PhotoDetailActivity.this, "");
                }
            });
        }
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable t) {
        // The stack trace is printed, then a toast is posted to the UI thread; the class-name test
        // singles out a missing WeChat client.
        t.printStackTrace();
        if(t.getClass().toString().contains(WechatClientNotExistException.class.toString())){
            this.runOnUiThread(new Runnable() {
                public void run() {
                    ModelUtils.showToast(PhotoDetailActivity.this,"");
                }
            });
        }else{
            this.runOnUiThread(new Runnable() {
                public void run() {
                    ModelUtils.showToast(PhotoDetailActivity.this, "");
                }
            });
        }
    }

    /**
     * 加载图片任务
     */
    private class LoadPhotoTask extends AsyncTask<Object, Void, Void> {

        /**
         * 加载图片路径url
         *
         * @param params
         * @return
         */
        @Override
        protected Void doInBackground(Object... params) {
            // dataList is filled only on the remote path; on the pictures path it stays empty, so
            // the addAll below adds nothing. Example: pictures "a.jpg, b.jpg" yields two entries,
            // the second with a leading space that onPostExecute trims away.
            ArrayList<String> dataList = new ArrayList<String>();
            if (!isFromDetail) {
                LogUtils.printInfo("123", "pictures is " + mNewsInfo.pictures);
                String[] pictureUrls = mNewsInfo.pictures.split(",");
                for (int i = 0; i < pictureUrls.length; i++) {
                    mUrlList.add(pictureUrls[i]);
                }
            } else {
                // Downloads the article content for mNewsInfo.id and parses its image URLs into
                // dataList, also passing mNewsInfo to the parser.
                String detailContent = WAPI.get_content_from_remote_url(
                        "http://app-server.example:80/plugin.php?id=nantong_source:api_get_article_info&tid="
                                + mNewsInfo.id, 4000);
                WAPI.parse_information_detail_content(detailContent, dataList, mNewsInfo);
            }
            mUrlList.addAll(dataList);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after doInBackground has finished adding to mUrlList, so the
            // list is complete here.
            super.onPostExecute(result);

            // Each URL gets a zoomable PhotoView showing the default thumbnail until the loader
            // supplies the real image.
            for (String url : mUrlList) {
                PhotoView pv = new PhotoView(PhotoDetailActivity.this);
                pv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                pv.setImageResource(R.drawable.default_thumb);
                mImageLoader.LoadImage(url.trim(), pv);
                mViewList.add(pv);
            }
            // Pages must exist before setCurrentItem can move to the saved position.
            mAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(mCurrentPosition);
            // The counter is written directly rather than left to onPageSelected; position 0 with
            // 4 photos shows "(1/4) ".
            mPage_tv.setText("(" + (mCurrentPosition + 1) + "/"
                    + mViewList.size() + ") ");
        }
    }


    /**
     * ViewPager适配器
     */
    private class ViewPagerAdapter extends PagerAdapter {
        /**
         * Page count follows mViewList, which is empty until LoadPhotoTask completes.
         */
        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Attaches the prebuilt view for this position; views are kept in mViewList and
            // reused, not recreated.
            container.addView(mViewList.get(position));
            return mViewList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager only; it stays in mViewList for later reuse.
            container.removeView((View) object);
        }
    }



    /**
     * Saves the current page's image as PNG. ret carries the outcome from doInBackground to
     * onPostExecute: -1 failed, 0 saved, 1 file already present.
     */
    private class SaveImageTask extends AsyncTask<Object, Void, Void> {
        private final Uri STORAGE_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        private int ret = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work starts.
            ModelUtils.showToast(PhotoDetailActivity.this,R.string.saving);
        }

        @Override
        protected Void doInBackground(Object... params) {
            // The name combines the news id and the current page, e.g. id 42 on page 2 gives
            // "42_2.png", so saving the same photo again hits the already-exists branch.
            String fileName = mNewsInfo.id + "_" + mViewPager.getCurrentItem() + ".png";
            // With no URLs there is no bitmap, which leads to the failure path below.
            Bitmap bmp = mUrlList.isEmpty() ? null : mImageLoader.getTheImage(mUrlList.get(mViewPager.getCurrentItem()), 1);
            OutputStream outputStream = null;
            // The save directory is created on demand, including missing parents.
            File dir = new File(SDcardUtils.IMAGE_SAVE_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);

            // An existing file is neither rewritten nor added to MediaStore again.
            if (file.exists()) {
                ret = 1;
            } else {
                try {
                    outputStream = new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // Data is written only when both a bitmap and an open stream exist; PNG is
                // lossless, so the quality argument does not change the output.
                if (bmp != null && outputStream != null) {
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    ret = 0;
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // On failure the possibly empty file is deleted and ret stays -1, which
                // onPostExecute reports as a failed save.
                if (ret != 0) {
                    file.delete();
                    return null;
                }
                //写相册
                 file = new File(dir, fileName);
                // The MediaStore row is built after the stream is closed, so file.length() reports
                // the final size of the written PNG.
                ContentValues values = new ContentValues(9);
                values.put(MediaStore.Images.ImageColumns.TITLE, mNewsInfo.title);
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                values.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
                values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
                values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
                Uri uri=getContentResolver().insert(STORAGE_URI, values);
                // Announces the new gallery entry using the URI returned by the insert.
                sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            int message;
            // Turns the background outcome into the matching toast message.
            if (ret == 0) {
                message = R.string.saved_ok;
            } else if (ret == 1) {
                message = R.string.has_exist;
            } else {
                message = R.string.saved_fail;
            }
            ModelUtils.showToast(PhotoDetailActivity.this, message);
        }
    }

}
