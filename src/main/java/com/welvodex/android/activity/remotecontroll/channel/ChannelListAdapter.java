/*
 * Adapter that draws the channel list from a column-wise table of strings, with one inner list per
 * field and one index per row. Columns 0 and 1 hold start time and duration in seconds, column 2
 * the service name, column 3 a key whose "::" marks a bouquet title row, column 4 the channel name
 * and column 5 the channel number. getView fills a recycled row, hides the service fields and
 * shades the background for title rows, and paints the row whose position equals the static
 * mSelectedViewIndex in the selected colors. The hosting page writes that index and calls
 * notifyDataSetChanged to move the highlight.
 */
package com.welvodex.android.activity.remotecontroll.channel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvodex.android.R;
import com.welvodex.android.manager.SysInfoManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ChannelListAdapter extends BaseAdapter 
{
	private Activity activity;
	private LayoutInflater inflater;
	private int layout;
	/**
	 * Shared by every instance and written directly by the page; any value at or beyond the row
	 * count means no row is highlighted.
	 */
	public static int mSelectedViewIndex = 9999999;
	private TextView		mChannelNumber;
	private TextView		mChannelName;
	private TextView		mServiceName;
	private TextView		mServiceDuration;
	private ArrayList<ArrayList<String>> channelDetailArrayList;
	
	public ChannelListAdapter(Activity _activity, int _layout, ArrayList<ArrayList<String>> _channelDetailArrayList)
	{
		this.activity = _activity;
		this.channelDetailArrayList = _channelDetailArrayList;
		this.layout = _layout;
		this.inflater  = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() 
	{
		int count = 0;
		try 
		{
			// The row count comes from column 0; a null or empty table gives 0.
			count = channelDetailArrayList.get(0).size();
		} catch (Exception e) 
		{
		}
		return count;
	}

	@Override
	public Object getItem(int position) 
	{
		// Returns only the channel name column, not the row's other fields.
		return channelDetailArrayList.get(4).get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = inflater.inflate(layout, parent, false);
		}
		// Any failure while binding, such as a short column or a non-numeric time, is swallowed,
		// and the row is returned as far as it was filled.
		try 
		{
			mChannelNumber = (TextView)convertView.findViewById(R.id.channel_list_channel_number);
			mChannelName = (TextView)convertView.findViewById(R.id.channel_list_channel_name);
			mServiceName = (TextView)convertView.findViewById(R.id.channel_list_service_name);
			mServiceDuration = (TextView)convertView.findViewById(R.id.channel_list_service_duration);
			if (!SysInfoManager.isTablet())
			{
				mChannelNumber.setTextSize(16);
				mChannelName.setTextSize(16);
				mServiceName.setTextSize(15);
				mServiceDuration.setTextSize(15);
			}
			
			mChannelNumber.setText(channelDetailArrayList.get(5).get(position) + "     ");
			mChannelName.setText(channelDetailArrayList.get(4).get(position));
			
			// Rows without a service show neither a name nor a time.
			if (channelDetailArrayList.get(2).get(position).equals("null") || channelDetailArrayList.get(2).get(position).equals("None"))
			{
				mServiceName.setText("");
				mServiceDuration.setText("");
			}
			else
			{
				mServiceName.setText( channelDetailArrayList.get(2).get(position).equals("None") ? "" : channelDetailArrayList.get(2).get(position));
				
				String startTime= settingTimeFormat("a hh:mm", channelDetailArrayList.get(0).get(position).equals("None") ? "" : channelDetailArrayList.get(0).get(position));
				// The end time is start plus duration, both in seconds; for example, start 1000
				// and duration 1800 give 2800, which is then formatted as an AM/PM marker with
				// hour:minute. A "None" value becomes an empty string, which Long.valueOf rejects,
				// so the bind ends in the catch below.
				String finishTime= settingTimeFormat("a hh:mm", Long.toString(Long.valueOf((channelDetailArrayList.get(0).get(position).equals("None") ? "" : channelDetailArrayList.get(0).get(position))) + Long.valueOf((channelDetailArrayList.get(1).get(position).equals("None") ? "" : channelDetailArrayList.get(1).get(position)))));
				mServiceDuration.setText(startTime + " - " + finishTime); 
			}
			
			// Both branches set visibility and background, so a recycled row does not keep the
			// look of the other kind of row.
			if (channelDetailArrayList.get(3).get(position).contains("::"))	//bouquet Title
			{
				mChannelName.setText("     " + channelDetailArrayList.get(4).get(position));
				convertView.setBackgroundColor(Color.parseColor("#898989"));
				mChannelNumber.setVisibility(View.GONE);
				mServiceName.setVisibility(View.GONE);
				mServiceDuration.setVisibility(View.GONE);
			}else 	//channel Title
			{
				mChannelNumber.setVisibility(View.VISIBLE);
				mServiceName.setVisibility(View.VISIBLE);
				mServiceDuration.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(Color.parseColor("#00000000"));
			}
			
			// Text colors are set in both branches for the same recycling reason.
			if (position == mSelectedViewIndex) // Select Draw
			{
				convertView.setBackgroundColor(Color.parseColor("#676767"));
				mChannelNumber.setTextColor(Color.parseColor("#ffffff"));
				mChannelName.setTextColor(Color.parseColor("#ffffff"));
				mServiceName.setTextColor(Color.parseColor("#ffffff"));
				mServiceDuration.setTextColor(Color.parseColor("#ffffff"));
			} else 
			{
				mChannelNumber.setTextColor(Color.parseColor("#000000"));
				mChannelName.setTextColor(Color.parseColor("#000000"));
				mServiceName.setTextColor(Color.parseColor("#676767"));
				mServiceDuration.setTextColor(Color.parseColor("#676767"));
			}

		} catch (Exception e) 
		{
		}
		
		return convertView;
	}
	
	@SuppressLint("SimpleDateFormat")
	private String settingTimeFormat(String _format, String _time) 
	{
		// The input is seconds since the epoch and is scaled to milliseconds for Date; the
		// formatter uses the default locale and time zone.
		long timeMillis = Long.valueOf(_time) * 1000L;
		Date date = new Date(timeMillis);

		SimpleDateFormat formatter = new SimpleDateFormat(_format);
		String formatted = formatter.format(date);

		return formatted;
	}

}
