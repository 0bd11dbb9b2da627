/*
 * Shows the game list as rows in a ListView, each row with a status-dependent action icon and
 * label, and sends taps to GameHelper.clickGame. The component keeps its own copy of the items in
 * dataList. setData replaces that copy, and the inner adapter serves the same list for counts and
 * row binding. One constructor inflates game_list and uses its pull_list child. The other wraps an
 * existing ListView, and both install the adapter and click listener. Download state is read from
 * the shared GameData objects, so callers redraw through notifyDataSetChanged after changing
 * items.
 */
package com.caltedex.simplehall;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltedex.simplehall.model.GameData;
import com.caltedex.simplehall.model.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import org.app.util.LogUtil;

public class GameListComponent {
    public static final String TAG = GameListComponent.class.getSimpleName();
    private Activity mActivity;

    private ListView listView;
    private GameListAdapter gameAdapter;
    private List<GameData> dataList = new ArrayList<GameData>();
    private LayoutInflater inflater;
    
    
    
    public GameListComponent(Activity myGameActivity) {
        // getListView is static because it runs before this instance exists.
        this(myGameActivity, getListView(myGameActivity));
   }
    
    public GameListComponent(Activity myGameActivity, ListView listView) {
        mActivity = myGameActivity;
        inflater = LayoutInflater.from(myGameActivity);
        this.listView = listView;
        
        gameAdapter = new GameListAdapter();
        listView.setAdapter(gameAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                   int position, long id) {
                 GameData data = dataList.get(position);
                 GameHelper.clickGame(mActivity,data, gameAdapter);
            }
             
        });
    }
    
    
    /**
     * Inflates game_list with no parent and returns only its pull_list child. The cast requires
     * that id to be a ListView.
     */
    private static ListView getListView(Activity myGameActivity) {
        LayoutInflater inflater = LayoutInflater.from(myGameActivity);
        View root  = inflater.inflate(R.layout.game_list, null);
        ListView listView = (ListView) root.findViewById(R.id.pull_list);
        return listView;
    }


    public View getView(){
        return listView;
    }
    
    /**
     * Clears the list, then copies the new items in. The log line then shows the caller's size and
     * the stored size, which are equal after the copy.
     */
    public void setData(List<GameData> pDataList){
        dataList.clear();
        dataList.addAll(pDataList);
        gameAdapter.notifyDataSetChanged();
        LogUtil.d(TAG, "setData:  pDataList.size() "+pDataList.size()+" "+dataList.size());
    }
    
    public void notifyDataSetChanged(){
        gameAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first item with a matching int id, or null when none matches.
     */
    public GameData getGameData(int id) {
        for(GameData gameGridData: dataList){
            if(gameGridData.id==id)return gameGridData;
        }
        return null;
    }
    
    class GameListAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
              ViewHolder viewHolder = null;
              // A holder is built once per newly inflated row and kept in its tag. Recycled rows
              // reuse it without new lookups.
              if(convertView==null){
                 convertView =  inflater.inflate(R.layout.game_list_item, null);
                    viewHolder =    createHolder(convertView);
                    convertView.setTag(viewHolder);
              }else{
                  viewHolder = (ViewHolder) convertView.getTag();
              }
              // Binding runs on every call, so every view is set on each path and recycled rows
              // never keep another item's state.
              bingHolder(viewHolder, dataList.get(position) );
            return convertView;
        }
    
        private void bingHolder(ViewHolder viewHolder, GameData data) {
            viewHolder.textView.setText(data.text);
            
            // Without an image URL, data.id is used as a drawable resource id.
            if(data.imageURL!=null){
                ImageHelper.loadImage(viewHolder.imageView,data.imageURL,12, mActivity);
            }else{
                viewHolder.imageView.setImageResource(data.id);
            }
            // The rate label is hidden explicitly when not downloading; a rate of 42 shows as
            // "42%".
            if(data.downloading){
                viewHolder.rateText.setVisibility(View.VISIBLE);
                viewHolder.rateText.setText(data.rate+"%");
            }else{
                viewHolder.rateText.setVisibility(View.GONE);
            }
            // The string array is read on every bind and indexed 0 to 2, so game_list_action needs
            // at least three entries.
            String[] gameListActions = mActivity.getResources().getStringArray(R.array.game_list_action);
            // UNINSTALL maps to download and entry 0, and UPGRADE maps to upgrade and entry 1.
            // Everything else, including DEVELOPING and INSTALL, maps to start and entry 2.
            switch (data.status) {
            case GameHelper.UNINSTALL:
                viewHolder.actionImageView.setImageResource(R.drawable.game_list_download);
                viewHolder.actionTextView.setText(gameListActions[0]);
                break;
            case GameHelper.UPGRADE:
                viewHolder.actionImageView.setImageResource(R.drawable.game_list_upgrade);
                viewHolder.actionTextView.setText(gameListActions[1]);
                break;
            default:
                viewHolder.actionImageView.setImageResource(R.drawable.game_list_start);
                viewHolder.actionTextView.setText(gameListActions[2]);
                break;
            }

        }

        /**
         * game_list_item must contain these five ids with matching view types, or the casts fail.
         */
        private ViewHolder createHolder(View convertView) {
            ViewHolder viewHolder =new ViewHolder();
            viewHolder.textView = (TextView) convertView .findViewById(R.id.ItemText);
            viewHolder.imageView  = (ImageView) convertView.findViewById(R.id.ItemImage);
            viewHolder.actionTextView  = (TextView) convertView.findViewById(R.id.actionText);
            viewHolder.actionImageView  = (ImageView) convertView.findViewById(R.id.actionImage);
            viewHolder.rateText = (TextView) convertView.findViewById(R.id.ItemRate);
            return viewHolder;
        }
        
    }
    
    /**
     * Caches a row's child views so that binding avoids repeated findViewById calls.
     */
    public static class ViewHolder{
        ImageView imageView;
        ImageView actionImageView;
        TextView textView;
        TextView rateText ;
        TextView actionTextView;
    }
}
