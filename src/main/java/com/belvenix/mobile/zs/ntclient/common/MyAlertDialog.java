/*
 * A LinearLayout that serves as the custom content of an AlertDialog. The (Context, AlertDialog)
 * constructor keeps the dialog and builds a fixed-width panel holding a title and a message.
 * setButtons turns a comma-separated spec into ButtonInfo entries and rebuilds the button
 * container under the message. A click on any button dismisses the dialog if it is showing, then
 * passes that button's index to the registered listener. Use the three-argument constructor before
 * any setter, because only it creates the views the setters write to.
 */
package com.belvenix.mobile.zs.ntclient.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvenix.mobile.zs.utils.MyUtils;
import com.renmeza.mobile.jrwz.R;

import java.util.ArrayList;

public class MyAlertDialog extends LinearLayout implements View.OnClickListener {

	private Context mContext=null;
	private TextView mTitleTextView=null;
	private TextView mMessageTextView=null;
	private LinearLayout contentView=null;
	private LinearLayout buttonLayout=null;
	private ArrayList<ButtonInfo> mButtonList=new ArrayList<ButtonInfo>();
	private OnMyAlertDialogButtonClickedListener mOnButtonClickedListener=null;
	/**
	 * Set only by the three-argument constructor. onClick dismisses this dialog and passes it to
	 * the listener.
	 */
	private AlertDialog mAlertDialog=null;
	public interface OnMyAlertDialogButtonClickedListener
	{
		/**
		 * which is the button's index in the spec given to setButtons, because each button's view
		 * id is set to that index.
		 */
		public void onMyAlertDialogButtonClicked(View view, AlertDialog alertdialog, int which);
	};
	public MyAlertDialog(Context context) {
		super(context);
	}

	public MyAlertDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	/**
	 * Only this constructor calls buildUI. On a view made by the other two, setTitle, setMessage
	 * and setButtons reach null fields and throw a NullPointerException.
	 */
	public MyAlertDialog(Context context, AlertDialog dlg) {
        this(context);
        mContext=context;
        mAlertDialog=dlg;
        setOrientation(LinearLayout.VERTICAL); 
        buildUI();
    }
	
	public void setOnButtonClickedListener(OnMyAlertDialogButtonClickedListener listener)
	{
		mOnButtonClickedListener=listener;
	}
	
	
	public void setTitle(String title){
		mTitleTextView.setText(title);
	}
	public void setTitle(int titleId){
		mTitleTextView.setText(titleId);
	}

	public void setMessage(String message){
		mMessageTextView.setText(message);
	}
	public void setMessage(int messageId){
		mMessageTextView.setText(messageId);
	}


	/**
	 * Each comma-separated entry is "title" or "title_colour". For example, "OK_red,Cancel" gives
	 * OK with type 1 and Cancel with type 0. Text after a second underscore is ignored. Because
	 * split uses -1, trailing empty entries are kept, so "OK," yields a second button with an
	 * empty title.
	 */
	public void setButtons(String buttons){
		// Buttons from an earlier call are discarded, so each call replaces the whole set.
		mButtonList.clear();
		String[] items=buttons.split(",", -1);
		for(int i=0;i<items.length;i++)
		{
			String[] info=items[i].split("_", -1);
			if(info.length>0)
			{
				ButtonInfo bi=new ButtonInfo();
				bi.title=info[0];
				bi.type=0;
				if(info.length>1)
				{
					if(info[1].compareTo("red")==0)
					{
						bi.type=1;
					}
					else if(info[1].compareTo("black")==0)
					{
						bi.type=2;
					}
					else{
						bi.type=0;
					}
				}
				mButtonList.add(bi);
			}
		}
		
		// Without removing the old container, repeated calls would stack several button rows under
		// the message.
		if(buttonLayout!=null){
			contentView.removeView(buttonLayout);
		}
		buttonLayout=new LinearLayout(mContext); 
		boolean bVertical=false;
		// Up to three buttons share one horizontal row. Four or more are stacked in a column.
		if(mButtonList.size()>3){
			bVertical=true;
		}
		if(bVertical)
		{
			buttonLayout.setOrientation(LinearLayout.VERTICAL); 
		}
		else{
			buttonLayout.setOrientation(LinearLayout.HORIZONTAL); 
		}
		final int btn_height=MyUtils.dip2px(mContext, 46.0f);
		final int fontsize=18;
		for(int i=0;i<mButtonList.size();i++){
			ButtonInfo bi=mButtonList.get(i);
			int resid=R.drawable.btn_blue_selector;
			if(bi.type==1)
			{
				resid=R.drawable.btn_blue_selector;
			}
			else if(bi.type==2){
				resid=R.drawable.btn_blue_selector;
			}
			Button btn=new Button(mContext);
			// The id doubles as the list index that onClick reports as which.
			btn.setId(i);
			btn.setBackgroundResource(resid);
			// Plain entries (type 0) get black text. Red and black entries get white text.
			if(bi.type==0){
				btn.setTextColor(Color.BLACK);
			}
			else{
				btn.setTextColor(Color.WHITE);
			}
			btn.setTextSize(fontsize);
			btn.setText(bi.title);
			btn.setOnClickListener(this);
			LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, btn_height);
			if(bVertical)
			{
				int bottom_margin=MyUtils.dip2px(mContext, 5.0f);
				int top_margin=MyUtils.dip2px(mContext, 5.0f);
				// In the column layout, the last button gets a wider gap above it (10dp) and below
				// it (20dp).
				if(i==mButtonList.size()-1){
					top_margin=MyUtils.dip2px(mContext, 10.0f);
					bottom_margin=MyUtils.dip2px(mContext, 20.0f);
				}
				llp.setMargins(MyUtils.dip2px(mContext, 10.0f),top_margin,  MyUtils.dip2px(mContext, 10.0f), bottom_margin);
				buttonLayout.addView(btn, llp);
			}
			else{
				// Equal weights make the buttons in a row split its width evenly.
				llp.weight=1.0f;
				llp.leftMargin=MyUtils.dip2px(mContext, 5.0f);
				llp.rightMargin=MyUtils.dip2px(mContext, 5.0f);
				buttonLayout.addView(btn, llp);
			}
		}
		LinearLayout.LayoutParams llp_1=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,btn_height);
		llp_1.setMargins(MyUtils.dip2px(mContext, 10.0f), MyUtils.dip2px(mContext, 5.0f), MyUtils.dip2px(mContext, 10.0f), MyUtils.dip2px(mContext, 10.0f));
		// The container is added last, so the buttons appear below the title and message that
		// buildUI created.
		contentView.addView(buttonLayout, llp_1);
	}
	
	@Override
	public void onClick(View v) {
		// The dialog is closed before the listener runs, so the listener sees it already
		// dismissed.
		if(mAlertDialog.isShowing())
		{
			mAlertDialog.dismiss();
		}
		int id=v.getId();
		if(mOnButtonClickedListener!=null)
		{
			mOnButtonClickedListener.onMyAlertDialogButtonClicked(this,mAlertDialog, id);
		}
	}
	
	/**
	 * Builds the inner panel: a title 40dp tall, a message that wraps to its content, and the
	 * panel itself 300dp wide and centred in this layout. Buttons are appended later by
	 * setButtons.
	 */
	private void buildUI(){
		contentView=new LinearLayout(mContext); 
		contentView.setOrientation(LinearLayout.VERTICAL); 
		contentView.setBackgroundResource(R.drawable.main);
		// title
		final int title_height=MyUtils.dip2px(mContext, 40.0f);
		mTitleTextView=new TextView(mContext);
		// Default title, shown until setTitle replaces it.
		mTitleTextView.setText("提示");
		mTitleTextView.setTextSize(21.0f);
		mTitleTextView.setTextColor(Color.WHITE);
		mTitleTextView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,title_height);
		llp.setMargins(MyUtils.dip2px(mContext, 10.0f), MyUtils.dip2px(mContext, 2.0f), MyUtils.dip2px(mContext, 10.0f), MyUtils.dip2px(mContext, 2.0f));
		contentView.addView(mTitleTextView,llp);

		// message
		mMessageTextView=new TextView(mContext);
		mMessageTextView.setText("");
		mMessageTextView.setTextSize(18.0f);
		mMessageTextView.setTextColor(Color.WHITE);
		mMessageTextView.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams llp1=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		llp1.setMargins(MyUtils.dip2px(mContext, 10.0f), MyUtils.dip2px(mContext, 20.0f), MyUtils.dip2px(mContext, 10.0f), MyUtils.dip2px(mContext, 20.0f));
		contentView.addView(mMessageTextView,llp1);

		LinearLayout.LayoutParams llp_content=new LinearLayout.LayoutParams(MyUtils.dip2px(mContext, 300.0f),LayoutParams.WRAP_CONTENT);
		llp_content.gravity=Gravity.CENTER;
		addView(contentView, llp_content);
	}
	
	/**
	 * One parsed entry from the setButtons spec. Only type 0 versus non-zero changes the text
	 * colour.
	 */
	private class ButtonInfo{
		String title;
		/*
		 * button type :
		 *   0=normal
		 *   1="red"
		 *   2="black"
		 * */
		int type;
	}
}
