/*
 * Adapter for the bouquet drop-down list: each row shows one string from column 0 of a column-wise
 * table of strings, and every row is stretched to the height of the parent of a given layout view,
 * so the rows match that bar's height.
 */
package com.welvodex.android.activity.remotecontroll.channel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvodex.android.R;
import com.welvodex.android.manager.SysInfoManager;

import java.util.ArrayList;

public class BouquetsListAdapter extends BaseAdapter
{
	private Activity mActivity;
	private LayoutInflater mInflater;
	private int mLayout;
	private ArrayList<ArrayList<String>> mBouquetsArrayList;
	private View mBouquetListLayout;
	private AbsListView.LayoutParams mLinearLayparams;

	public BouquetsListAdapter(Activity _activity, int _layout, ArrayList<ArrayList<String>> _bouquetsArrayList, View _bouquetListLayout) 
	{
		this.mActivity = _activity;
		this.mBouquetsArrayList = _bouquetsArrayList;
		this.mLayout = _layout;
		this.mInflater = (LayoutInflater)mActivity.getSystemService(mActivity.LAYOUT_INFLATER_SERVICE);
		this.mBouquetListLayout = _bouquetListLayout;
	}

	@Override
	public int getCount() 
	{
		int count = 0;
		try 
		{
			// The row count is the size of column 0; a null or empty outer list throws here and
			// leaves the count at 0.
			count = mBouquetsArrayList.get(0).size();
		} catch (Exception e) 
		{
		}
		return count;
	}

	public Object getItem(int position) 
	{
		return mBouquetsArrayList.get(0).get(position);
	}
	
	public long getItemId(int position) 
	{
		return position;
	}

	public View getView(int position, View convertview, ViewGroup parent) 
	{
		if (convertview ==  null) 
		{
			convertview = mInflater.inflate(mLayout, parent, false);
		}
		TextView bouquetsText = (TextView) convertview.findViewById(R.id.bouquets_custom_text);
		bouquetsText.setText(mBouquetsArrayList.get(0).get(position));
		
		if (!SysInfoManager.isTablet())	
			bouquetsText.setTextSize(15);

		// Relies on the row already carrying AbsListView params, which inflating with the list as
		// parent provides; the height is read on every bind, so it follows the current height of
		// that parent.
		mLinearLayparams = (AbsListView.LayoutParams) convertview.getLayoutParams();
		mLinearLayparams.height = ((View)mBouquetListLayout.getParent()).getHeight();
		convertview.setLayoutParams(mLinearLayparams);
		
		return convertview;
	}
}
