/*
 * Shows the game list as a grid of tiles and hands each tap to GameHelper.clickGame. The component
 * keeps its own list of GameData in dataList: setData replaces its contents, and the inner adapter
 * reads that same list for the count, the items and each tile's contents. A tap looks up the
 * tapped position in dataList and passes that item and the adapter to GameHelper, which may change
 * the item's download state and then ask the adapter to redraw. The owner must add getView() to a
 * layout, as OldSimpleHallActivity.iniView does.
 */
package com.caltedex.simplehall;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltedex.simplehall.model.GameData;
import com.caltedex.simplehall.model.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class GameGridComponent {
    /**
     * Built from the activity class rather than this one, so it has the same value as
     * OldSimpleHallActivity.TAG.
     */
    public static final String TAG = OldSimpleHallActivity.class.getSimpleName();
    private OldSimpleHallActivity mActivity;

    private GridView gridView;
    private GameGridAdapter gameAdapter;
    /**
     * The component's own list. setData copies references into it, so later changes to the
     * caller's list don't show until setData runs again. Changes made to the shared GameData
     * objects do show.
     */
    private List<GameData> dataList = new ArrayList<GameData>();
    private LayoutInflater inflater;
   
   
    public GameGridComponent(OldSimpleHallActivity myGameActivity) {
        mActivity = myGameActivity;
        inflater = LayoutInflater.from(myGameActivity);
        View ss  = inflater.inflate(R.layout.game_grid, null);
        System.out.println(ss);
        System.out.println(ss.getClass());
        // The layout is inflated with no parent, so its root must be a GridView or this cast
        // fails. Layout params come from whoever adds the view.
        gridView = (GridView)  inflater.inflate(R.layout.game_grid, null);
        
        gameAdapter = new GameGridAdapter();
        gridView.setAdapter(gameAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                   int position, long id) {
                 // Positions match dataList indices because the adapter serves dataList directly
                 // and its item ids are positions.
                 GameData data = dataList.get(position);
                 // The adapter is passed along so clickGame can redraw after it changes the item's
                 // downloading flag or rate.
                 GameHelper.clickGame(mActivity,data, gameAdapter);
            }
             
        });
    }
    
    public View getView(){
        return gridView;
    }
    
    /**
     * Clears the list, then copies the new items in, so passing an empty list empties the grid
     * (iniView does this at startup). ArrayList.addAll throws on a null list after the clear has
     * already run.
     */
    public void setData(List<GameData> pDataList){
        dataList.clear();
        dataList.addAll(pDataList);
        gameAdapter.notifyDataSetChanged();
    }
    
    /**
     * For changes made to items in place, such as download progress, where the list itself stays
     * the same.
     */
    public void notifyDataSetChanged(){
        gameAdapter.notifyDataSetChanged();
    }

    /**
     * Linear scan that returns the first item whose int id matches, or null when none does.
     */
    public GameData getGameData(int id) {
        for(GameData gameGridData: dataList){
            if(gameGridData.id==id)return gameGridData;
        }
        return null;
    }
    
    protected class GameGridAdapter extends BaseAdapter {
        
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
              // A holder is built once per newly inflated tile and stored in its tag. Recycled
              // tiles get it back from the tag and skip the findViewById lookups.
              if(convertView==null){
                 convertView =  inflater.inflate(R.layout.game_grid_item, null);
                    viewHolder =    createHolder(convertView);
                    convertView.setTag(viewHolder);
              }else{
                  viewHolder = (ViewHolder) convertView.getTag();
              }
              // Binding runs on every call, for new and recycled tiles alike. Every field is
              // therefore set on each path, otherwise a recycled tile would keep the previous
              // item's state.
              bingHolder(viewHolder, dataList.get(position) );
            return convertView;
        }
    
        private void bingHolder(ViewHolder viewHolder, GameData data) {
            viewHolder.textView.setText(data.text);
            
            // Without an image URL, data.id itself is passed as a drawable resource id.
            if(data.imageURL!=null){
                ImageHelper.loadImage(viewHolder.imageView,data.imageURL,12, mActivity);
            }else{
                viewHolder.imageView.setImageResource(data.id);
            }
            // The rate label is hidden, not just left alone, when the item is not downloading, so
            // a recycled tile never shows a stale percentage. A rate of 42 shows as "42%".
            if(data.downloading){
                viewHolder.rateText.setVisibility(View.VISIBLE);
                viewHolder.rateText.setText(data.rate+"%");
            }else{
                viewHolder.rateText.setVisibility(View.GONE);
            }
            // Unknown status values fall to the default and get the installed icon, the same as
            // INSTALL.
            switch (data.status) {
            case GameHelper.UNINSTALL:
                viewHolder.stateImageView.setImageResource(R.drawable.game_uninstall);
                break;
            case GameHelper.UPGRADE:
                viewHolder.stateImageView.setImageResource(R.drawable.game_upgrade);
                break;
            case GameHelper.INSTALL:
                viewHolder.stateImageView.setImageResource(R.drawable.game_installed);
                break;
            case GameHelper.DEVELOPING:
                viewHolder.stateImageView.setImageResource(R.drawable.game_developing);
                break;
            default:
                viewHolder.stateImageView.setImageResource(R.drawable.game_installed);
            }

        }

        /**
         * The ids are looked up inside the item layout, so game_grid_item must contain all four
         * views with these types.
         */
        private ViewHolder createHolder(View convertView) {
            ViewHolder viewHolder =new ViewHolder();
            viewHolder.textView = (TextView) convertView .findViewById(R.id.ItemText);
            viewHolder.imageView  = (ImageView) convertView.findViewById(R.id.ItemImage);
            viewHolder.stateImageView  = (ImageView) convertView.findViewById(R.id.stateImage);
            viewHolder.rateText = (TextView) convertView.findViewById(R.id.ItemRate);
            return viewHolder;
        }
        
    }
    
    /**
     * Caches a tile's child views so that binding does not search the view tree on every scroll.
     */
    public static class ViewHolder{
        ImageView imageView;
        TextView textView;
        TextView rateText ;
        ImageView stateImageView;
    }
}
