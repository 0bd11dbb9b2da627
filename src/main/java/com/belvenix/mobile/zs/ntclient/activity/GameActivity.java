/*
 * Lets the user pick a label from a list kept in preferences, and returns the chosen ids to the
 * caller. The labels are read from keys that count up from a stored "first" value. Ids passed in
 * as "ides" start out selected. Tapping an unmarked label replaces the selection with that label,
 * and tapping a marked one removes it. Confirming needs at least one selection and returns the ids
 * under "idprt" with result code 1.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenix.mobile.zs.common.ChoseInfo;
import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.common.bottomtabview.MyGridView;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.renmeza.mobile.jrwz.R;

import java.util.ArrayList;

public class GameActivity extends BasePlayerActivity implements
		View.OnClickListener {
	/**
	 * The labels on offer, whose ids are their preference keys.
	 */
	private ArrayList<ChoseInfo> Leave;
	private LeaveAdapter adapter;
	private ArrayList<Integer> idss;
	/**
	 * The ids currently selected, which are returned on confirm.
	 */
	private ArrayList<Integer> idprt;
	/**
	 * The selection passed in by the caller. It may be null.
	 */
	private ArrayList<Integer> ides;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llverify:
			Intent i = new Intent();
			// An empty selection shows a toast and keeps the screen open.
			if (idprt.size() == 0) {
				Toast.makeText(this, "请至少选择一项", Toast.LENGTH_SHORT).show();
				return;
			}
			i.putIntegerArrayListExtra("idprt", idprt);
			setResult(1, i);
			finish();
			break;
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;
		default:
			break;
		}
	}
	@Override
	protected int setLayout() {
		return R.layout.activity_weibo;
	}
	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "添加标签");
	}
	@Override
	protected void initBase() {
		LinearLayout llverify = (LinearLayout) findViewById(R.id.llverify);
		MyGridView leave = (MyGridView) findViewById(R.id.leave_port);

		llverify.setOnClickListener(this);
		idss = new ArrayList<Integer>();
		idprt = new ArrayList<Integer>();
		Leave = new ArrayList<ChoseInfo>();
		ides = getIntent().getIntegerArrayListExtra("ides");
		((TextView) findViewById(R.id.tv_title_title)).setText("选择分类");
		// 获取数据
		int first = PreferenceData.getMQInt(this, "first", 0);
		// A "first" of 0 means there is no stored label list, so the screen closes.
		if (first == 0) {
			finish();
		}
		// Reads keys first, first+1, … in order until one is missing. The key is each label's id and
		// the stored string is its text.
		for (int i = first; PreferenceData.getMQString(this, i + "", null) != null; i++) {
			ChoseInfo choseinfo = new ChoseInfo();
			choseinfo.setId(i);
			choseinfo.setInfo(PreferenceData.getMQString(this, i + "", ""));
			Leave.add(choseinfo);
		}
		if (ides != null && ides.size() > 0) {
			// The incoming ids are copied, so later changes to the selection leave the caller's
			// list alone.
			idprt.addAll(ides);
		}
		adapter = new LeaveAdapter();
		leave.setAdapter(adapter);
	}

	private class LeaveAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return Leave.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Inflates a new row on every call and draws the check mark from idprt each time, so a
			// redraw always matches the selection.
			View view = View.inflate(getApplicationContext(),
					R.layout.add_matter_item, null);
			RelativeLayout flpo = (RelativeLayout) view.findViewById(R.id.flpo);
			TextView tv_name = (TextView) view
					.findViewById(R.id.addmatter_item_name);
			final ImageView choose_yes1 = (ImageView) view
					.findViewById(R.id.choose_yes1);
			tv_name.setText(Leave.get(position).getInfo());
			if (idprt != null
					&& idprt.contains(Leave.get(position).getId())) {
				choose_yes1.setVisibility(View.VISIBLE);
			}
			flpo.setTag(position);
			flpo.setOnClickListener(new View.OnClickListener() {
				private boolean selected;

				@Override
				public void onClick(View v) {
					// The row's selected state comes from whether its check mark is showing.
					if (choose_yes1.getVisibility() == View.VISIBLE) {
						selected = true;
					} else {
						selected = false;
					}
					if (selected) {
						choose_yes1.setVisibility(View.GONE);
						selected = true;
						// Removes the first matching id and hides only this row's mark, without a
						// redraw.
						for (int i = 0; i < idprt.size(); i++) {
							if (Leave.get((Integer) v.getTag()).getId() == idprt.get(i)) {
								idprt.remove(i);
								break;
							}
						}
					} else {
						selected = false;
						// Single selection: for example, with [5] selected, tapping label 7 gives
						// [7], and the redraw hides the mark on 5. Tapping 7 again gives [].
						idprt.clear();
						idprt.add(Leave.get((Integer) v.getTag()).getId());
						adapter.notifyDataSetChanged();
					}
				}
			});
			return view;
		}
	}
}
