/*
 * Runs the bouquet editing screen of a remote-control activity. setDisplay caches the views, loads
 * the bouquet table and waits for it, then starts a channel-detail request for the first bouquet;
 * that request's callback fills the channel ListView. Touches on the bouquet header and on the
 * add, rename, delete-bouquet and delete-channel views swap their pressed backgrounds. On release
 * they open either a drop-down bouquet picker or a confirm dialog, whose OK handler sends an HTTP
 * request and waits for its Boolean result. Shared state is bouquetIndex, the two column-wise
 * tables, and the static ChannelListAdapter.mSelectedViewIndex.
 */
package com.welvodex.android.activity.remotecontroll.bouquet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.AsyncTask;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.welvodex.android.R;
import com.welvodex.android.activity.MainApp;
import com.welvodex.android.activity.remotecontroll.channel.BouquetsListAdapter;
import com.welvodex.android.activity.remotecontroll.channel.ChannelListAdapter;
import com.welvodex.android.activity.slidemenu.BaseSlideMenuActivity;
import com.welvodex.android.host.HostFactory;
import com.welvodex.android.manager.SysInfoManager;
import com.welvodex.android.parser.json.parser.BouquetJsonParser;
import com.welvodex.android.parser.json.parser.ChannelDetailJsonParer;
import com.welvodex.android.parser.json.parser.OnlyRequestJsonParer;
import com.welvodex.android.util.DialogUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class BouquetPage implements View.OnTouchListener {

	/**
	 * Screen display, read only to size the edit dialog's width.
	 */
	private Display mDisplay;
	private Activity mActivity;
	/**
	 * The edit dialog is created anew on every add, rename or delete release; the bouquet list
	 * dialog is built once and then reused.
	 */
	private Dialog mBouquetEditDialog, mBouquesListDialog;
	private Tracker mTracker;

	private RelativeLayout mBouquetListLayout;
	private TextView mBouquetsListText, mAddBouquetBtn, mRenameBouquetBtn,
			mDeleteBouquetBtn, mDeleteChannelBtn;
	private BouquetJsonParser mBouquetJsonParser;
	private ChannelDetailJsonParer mChannelDetailJsonParer;
	/**
	 * Both tables are column-wise: each inner list holds one attribute, and the same index across
	 * inner lists is one bouquet or channel. Bouquet row 0 is shown as the name and row 1 is sent
	 * to the server. Channel row 4 appears in the delete message and row 3 is sent as sRef.
	 */
	private ArrayList<ArrayList<String>> mBouquetsArrayList,
			mChannelDetailArrayList;
	/**
	 * One callback instance, attached to every channel request, including the ones started from
	 * bouquetsListener.
	 */
	private ChannelDetailJsonParer.OnChannelDetailInfoCallBack mChannelDetailInfoCallBack;
	private ChannelListAdapter mChannelListAdapter;
	/**
	 * Position of the current bouquet in both rows of mBouquetsArrayList; setBouquetAndChannel
	 * resets it to 0.
	 */
	private int bouquetIndex;

	/**
	 * Entry point, and also the reload path after a successful add, rename or bouquet delete, so
	 * each call repeats the view lookup, the listener binding and both requests. Tracker errors
	 * are caught so they never stop the page setup.
	 */
	public void setDisplay(Activity _activity) {
		mActivity = _activity;

		try {
			mTracker = ((MainApp) mActivity.getApplication()).getTracker(MainApp.TrackerName.APP_TRACKER);
			mTracker.setScreenName("BouquetPage");
			mTracker.send(new HitBuilders.AppViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		loadResource();
		setBouquetAndChannel();
	}

	/**
	 * Shows the left editing pane and hides the right one before caching the controls it uses.
	 */
	private void loadResource() {
		mDisplay = ((WindowManager) mActivity.getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();

		((RelativeLayout) mActivity.findViewById(R.id.bouquet_edit_left_layout))
				.setVisibility(View.VISIBLE);
		((RelativeLayout) mActivity
				.findViewById(R.id.bouquet_edit_right_layout))
				.setVisibility(View.INVISIBLE);

		mBouquetListLayout = (RelativeLayout) mActivity
				.findViewById(R.id.bouquet_edit_bouquet_list_layout_left);
		mBouquetsListText = (TextView) mActivity
				.findViewById(R.id.bouquet_edit_bouquet_list_text_left);
		mAddBouquetBtn = (TextView) mActivity
				.findViewById(R.id.bouquet_edit_add_bouquet_btn);
		mRenameBouquetBtn = (TextView) mActivity
				.findViewById(R.id.bouquet_edit_rename_bouquet_btn);
		mDeleteBouquetBtn = (TextView) mActivity
				.findViewById(R.id.bouquet_edit_delete_bouquet_btn);
		mDeleteChannelBtn = (TextView) mActivity
				.findViewById(R.id.bouquet_edit_delete_channel_btn);
	}

	private void setBouquetAndChannel() {
		bouquetIndex = 0;
		// 9999999 marks that no channel is selected
		ChannelListAdapter.mSelectedViewIndex = 9999999;

		mBouquetsListText.setText(mActivity.getString(R.string.loading));

		// The header stays disabled until channels arrive. Android passes touches to an
		// OnTouchListener only while the view is enabled, so the picker cannot open before the
		// tables exist.
		mBouquetListLayout.setEnabled(false);

		mBouquetListLayout.setOnTouchListener(this);
		mAddBouquetBtn.setOnTouchListener(this);
		mRenameBouquetBtn.setOnTouchListener(this);
		mDeleteBouquetBtn.setOnTouchListener(this);
		// Disabled for the same reason: delete-channel must not act until a real row is selected.
		mDeleteChannelBtn.setEnabled(false);
		mDeleteChannelBtn.setOnTouchListener(this);

		mBouquetJsonParser = new BouquetJsonParser(mActivity);
		if (mBouquetJsonParser.getStatus() != AsyncTask.Status.RUNNING) {
			try {
				// get() waits on the calling thread for the parsed table; any failure leaves the
				// table null, which shows a retry toast and skips the channel request.
				mBouquetsArrayList = mBouquetJsonParser.execute().get();
			} catch (Exception e) {
				mBouquetsArrayList = null;
				e.printStackTrace();
			}
		}

		if (mBouquetsArrayList != null) {
			mChannelDetailJsonParer = new ChannelDetailJsonParer(mActivity);
			if (mChannelDetailJsonParer.getStatus() != AsyncTask.Status.RUNNING) {
				// Requests channels for bouquet 0 using its row-1 value, with "null" as the second
				// argument; the callback is attached just after the task starts.
				mChannelDetailJsonParer.execute(
						mBouquetsArrayList.get(1)
								.get(0), "null");
			}

			mChannelDetailInfoCallBack = new ChannelDetailJsonParer.OnChannelDetailInfoCallBack() {

				@Override
				public void OnGetChannelDetailInfo(
						ArrayList<ArrayList<String>> _bouquetsDetailArrayList) {
					// A null result means the channel request failed; the old table and adapter
					// are kept as they were.
					if (_bouquetsDetailArrayList != null) {
						mChannelDetailArrayList = _bouquetsDetailArrayList;
						setChannelDetailAdapter();

					} else {
						Toast.makeText(mActivity,
								mActivity.getString(R.string.try_again),
								Toast.LENGTH_SHORT).show();
					}
				}

			};
			mChannelDetailJsonParer
					.setOnChannelDetailInfoCallBack(mChannelDetailInfoCallBack);
		} else {
			Toast.makeText(mActivity,
					mActivity.getString(R.string.try_again),
					Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Called only from the channel callback. It enables the header, builds a fresh adapter over
	 * the new channel table, closes the slide menu and replaces the loading text with the current
	 * bouquet's row-0 name.
	 */
	private void setChannelDetailAdapter() {
		mBouquetListLayout.setEnabled(true);

		// Tablet and phone use different row layouts for the same data.
		mChannelListAdapter = new ChannelListAdapter(mActivity,
				(SysInfoManager.isTablet() ? R.layout.channel_list_page_listview_custom_t
						: R.layout.channel_list_page_listview_custom_m),
				mChannelDetailArrayList);
		ListView mChannelListView = (ListView) mActivity
				.findViewById(R.id.bouquet_edit_listview_left);
		mChannelListView.setAdapter(mChannelListAdapter);
		mChannelListView.setSelector(new PaintDrawable(Color.TRANSPARENT));
		mChannelListView.setOnItemClickListener(channelListListener);

		((BaseSlideMenuActivity) mActivity).menuClose();

		mBouquetsListText
				.setText(mBouquetsArrayList
						.get(0).get(bouquetIndex));
	};

	/**
	 * Returns true for every event so the view keeps receiving MOVE and UP. DOWN shows the pressed
	 * look, MOVE restores the normal look, and UP performs the action. Other actions are ignored.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.bouquet_edit_bouquet_list_layout_left:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(SysInfoManager.isTablet() ? R.drawable.drop_down_channel_light_large
						: R.drawable.drop_down_channel_light);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				v.setBackgroundResource(SysInfoManager.isTablet() ? R.drawable.drop_down_channel_dark_large
						: R.drawable.drop_down_channel_dark);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				try {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("BouquetPage")
							.setAction("onTouch")
							.setLabel("Press Bouquet List button")
							.build());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Density turns the 10dp (tablet) or 5dp (phone) gap into pixels with rounding;
				// for example, density 2.0 gives (int)(10*2+0.5) = 20.
				final float scale = mActivity.getResources()
						.getDisplayMetrics().density;
				final LinearLayout mLeftParentsMenuLayout = (LinearLayout) mActivity
						.findViewById(R.id.left_parents_menu_layout);

				// Position and size are computed only when the dialog is first built; later
				// releases just show it and rebind the adapter.
				if (mBouquesListDialog == null) {
					mBouquesListDialog = DialogUtil
							.createBouquetListDialog(mActivity);

					final LinearLayout bouquesListLayout = (LinearLayout) mBouquesListDialog
							.findViewById(R.id.bouquets_list_drop_dialog);
					FrameLayout.LayoutParams layParam = (FrameLayout.LayoutParams) bouquesListLayout
							.getLayoutParams();
					// The drop-down is as wide as the header it opens from.
					layParam.width = v.getWidth();
					bouquesListLayout.setLayoutParams(layParam);

					final WindowManager.LayoutParams params = mBouquesListDialog.getWindow()
							.getAttributes();
					// x is the great-grandparent view's X plus the left menu width, which lines
					// the dialog up under the header beside the side menu.
					params.x = (int) (((View) v.getParent().getParent().getParent())
							.getX() + mLeftParentsMenuLayout.getWidth());

					// y sits just below the header: great-grandparent Y + header height + gap. For
					// example, 100 + 60 + 20 = 180 on a tablet with density 2.0.
					if (SysInfoManager.isTablet()) {
						params.y = (int) (((View) v.getParent().getParent().getParent())
								.getY() + v.getHeight()) + (int) (10 * scale + 0.5f);
					} else {
						params.y = (int) (((View) v.getParent().getParent().getParent())
								.getY() + v.getHeight()) + (int) (5 * scale + 0.5f);
					}

					// Posting waits until after layout, so getHeight returns measured sizes. The
					// dialog height is then capped to the space left below the header.
					bouquesListLayout.post(new Runnable() {

						@Override
						public void run() {
							int bouquetsListLayoutHeight=0;
							int leftParentsMenuLayoutHeight=0;
							int padding=0;
							int menuBarHeight=0;

							bouquetsListLayoutHeight = bouquesListLayout
									.getHeight();
							leftParentsMenuLayoutHeight = mLeftParentsMenuLayout
									.getHeight();
							menuBarHeight = (int) (((View) v.getParent().getParent()
									.getParent()).getY() + v.getHeight());

							if (SysInfoManager.isTablet()) {
								padding = (int) (10 * scale + 0.5f);
							} else {
								padding = (int) (5 * scale + 0.5f);
							}

							// Example: menu height 1000, menuBar 150, padding 20 gives a limit of
							// 830. A list 900 tall is cut to 830, while one 700 tall keeps its own
							// height.
							if (bouquetsListLayoutHeight >= leftParentsMenuLayoutHeight
									- (menuBarHeight + padding)) {
								params.height = leftParentsMenuLayoutHeight
										- (menuBarHeight + padding);
							}

							mBouquesListDialog.getWindow().setGravity(
									Gravity.LEFT | Gravity.TOP);
							mBouquesListDialog.getWindow().setAttributes(
									params);
						}
					});
				}

				if (!mBouquesListDialog.isShowing()) {
					mBouquesListDialog.show();
				}

				// The adapter is rebuilt on every release so the picker reflects the table
				// reloaded by setDisplay.
				ListView bouquetsListView = (ListView) mBouquesListDialog
						.findViewById(R.id.bouquets_listview);
				BouquetsListAdapter bouquetsListAdapter = new BouquetsListAdapter(
						mActivity, R.layout.bouquets_list_drop_dialog_custom,
						mBouquetsArrayList, mBouquetListLayout);
				bouquetsListView.setAdapter(bouquetsListAdapter);
				bouquetsListView.setOnItemClickListener(bouquetsListener);

				// Restores the normal header background once the picker is up.
				v.setBackgroundResource(SysInfoManager.isTablet() ? R.drawable.drop_down_channel_dark_large
						: R.drawable.drop_down_channel_dark);
			}
			break;
		case R.id.bouquet_edit_add_bouquet_btn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (SysInfoManager.isTablet()) {
					v.setBackgroundResource(R.drawable.add_btn_hover);
				} else {
					v.setBackgroundResource(R.drawable.green_btn_hover);
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (SysInfoManager.isTablet()) {
					v.setBackgroundResource(R.drawable.add_btn);
				} else {
					v.setBackgroundResource(R.drawable.green_btn);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				try {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("BouquetPage")
							.setAction("onTouch")
							.setLabel("Press Add Bouquet button")
							.build());
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (SysInfoManager.isTablet()) {
					v.setBackgroundResource(R.drawable.add_btn);
				} else {
					v.setBackgroundResource(R.drawable.green_btn);
				}

				// DialogUtil builds the dialog with title and message; setBouquetEditDialog then
				// adds the input, the buttons and the request for this action.
				mBouquetEditDialog = DialogUtil.createNotifyDialog(mActivity,
						mActivity.getString(R.string.bouquet_edit_add_bouquet),
						mActivity.getString(R.string.bouquet_edit_add_bouquet_msg));
				setBouquetEditDialog(v, ADD_BOUQTUET,
						mActivity.getString(R.string.bouquet_edit_add_bouquet_fail));
			}
			break;
		case R.id.bouquet_edit_rename_bouquet_btn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (SysInfoManager.isTablet()) {
					v.setBackgroundResource(R.drawable.add_btn_hover);
				} else {
					v.setBackgroundResource(R.drawable.green_btn_hover);
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (SysInfoManager.isTablet()) {
					v.setBackgroundResource(R.drawable.add_btn);
				} else {
					v.setBackgroundResource(R.drawable.green_btn);
				}
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				try {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("BouquetPage")
							.setAction("onTouch")
							.setLabel("Press Rename Bouquet button")
							.build());
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (SysInfoManager.isTablet()) {
					v.setBackgroundResource(R.drawable.add_btn);
				} else {
					v.setBackgroundResource(R.drawable.green_btn);
				}

				mBouquetEditDialog = DialogUtil
						.createNotifyDialog(mActivity, mActivity
								.getString(R.string.bouquet_edit_rename_bouquet),
								mActivity.getString(R.string.bouquet_edit_rename_bouquet_msg));
				setBouquetEditDialog(v, RENAME_BOUQTUET, mActivity
						.getString(R.string.bouquet_edit_rename_bouquet_fail));
			}
			break;
		case R.id.bouquet_edit_delete_bouquet_btn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.red_btn_hover);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				v.setBackgroundResource(R.drawable.red_btn);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				try {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("BouquetPage")
							.setAction("onTouch")
							.setLabel("Press Delete Bouquet button")
							.build());
				} catch (Exception e) {
					e.printStackTrace();
				}

				v.setBackgroundResource(R.drawable.red_btn);
				// The confirm message ends with the current bouquet's name.
				mBouquetEditDialog = DialogUtil
						.createNotifyDialog(mActivity, mActivity
								.getString(R.string.bouquet_edit_delete_bouquet),
								mActivity.getString(R.string.bouquet_edit_delete_bouquet_msg)
										+ mBouquetsArrayList
												.get(0)
												.get(bouquetIndex));
				setBouquetEditDialog(v, DELETE_BOUQTUET, mActivity
						.getString(R.string.bouquet_edit_delete_bouquet_fail));
			}
			break;
		case R.id.bouquet_edit_delete_channel_btn:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundResource(R.drawable.red_btn_hover);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				v.setBackgroundResource(R.drawable.red_btn);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				try {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("BouquetPage")
							.setAction("onTouch")
							.setLabel("Press Delete Channel button")
							.build());
				} catch (Exception e) {
					e.printStackTrace();
				}

				v.setBackgroundResource(R.drawable.red_btn);
				// This view only gets touches while enabled, which happens only after a channel is
				// picked, so mSelectedViewIndex is a real row here rather than the sentinel.
				mBouquetEditDialog = DialogUtil
						.createNotifyDialog(mActivity, mActivity
								.getString(R.string.bouquet_edit_delete_channel),
								mActivity.getString(R.string.bouquet_edit_delete_channel_msg)
										+ mChannelDetailArrayList
												.get(4)
												.get(ChannelListAdapter.mSelectedViewIndex));
				setBouquetEditDialog(v, DELETE_CHANNEL, mActivity
						.getString(R.string.bouquet_edit_delete_channel_fail));
			}
			break;
		}
		return true;
	}

	/**
	 * Only labels for the OK button; which request is sent is chosen by the view id, not by these
	 * strings.
	 */
	private final String ADD_BOUQTUET = "Add", RENAME_BOUQTUET = "Rename",
			DELETE_BOUQTUET = "Remove", DELETE_CHANNEL = "Remove";

	/**
	 * Fills in the dialog just created in onTouch. It hides the plain cancel layout and shows the
	 * select layout, and shows the name field only for add and rename. The name is read when OK is
	 * pressed, not when the dialog opens.
	 */
	private void setBouquetEditDialog(final View view, final String _option,
			final String _failMsg) {
		RelativeLayout cancelLayout = (RelativeLayout) mBouquetEditDialog
				.findViewById(R.id.base_dialog_cancel_layout);
		LinearLayout selectLayout = (LinearLayout) mBouquetEditDialog
				.findViewById(R.id.base_dialog_select_layout);
		cancelLayout.setVisibility(View.INVISIBLE);
		selectLayout.setVisibility(View.VISIBLE);

		RelativeLayout bouquetCancelLayout = (RelativeLayout) mBouquetEditDialog
				.findViewById(R.id.base_dialog_bouquet_cancel_layout);
		RelativeLayout okLayout = (RelativeLayout) mBouquetEditDialog
				.findViewById(R.id.base_dialog_bouquet_ok_layout);
		TextView okTextView = (TextView) mBouquetEditDialog
				.findViewById(R.id.base_dialog_bouquet_ok_text);
		okTextView.setText(_option);

		final EditText bouquetNameEditText = (EditText) mBouquetEditDialog
				.findViewById(R.id.base_dialog_edittext);
		if (view.getId() == R.id.bouquet_edit_add_bouquet_btn
				|| view.getId() == R.id.bouquet_edit_rename_bouquet_btn) {
			bouquetNameEditText.setVisibility(View.VISIBLE);
		} else {
			bouquetNameEditText.setVisibility(View.GONE);
		}

		if (view.getId() == R.id.bouquet_edit_add_bouquet_btn) {
			bouquetNameEditText.setHint(mActivity
					.getString(R.string.bouquet_edit_add_bouquet_msg_hint));
		} else if (view.getId() == R.id.bouquet_edit_rename_bouquet_btn) {
			// Rename starts from the current name; setSelection then puts the cursor after the
			// last character.
			bouquetNameEditText.setText(mBouquetsArrayList
					.get(0).get(bouquetIndex));
		}
		bouquetNameEditText.setSelection(bouquetNameEditText.length());

		bouquetCancelLayout.setOnClickListener(bouquetEditDialogCancleListener);

		// Dismisses the dialog first, then sends one request chosen by the view id. Each request
		// passes the full URL, "Result", the encoded query tail, and a tag; get() waits for the
		// Boolean.
		okLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					mTracker.send(new HitBuilders.EventBuilder()
							.setCategory("BouquetPage_Dialog")
							.setAction("OnClick")
							.setLabel("Press OK button").build());
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (mBouquetEditDialog.isShowing()) {
					mBouquetEditDialog.dismiss();
				}

				Boolean isSuccess = false;
				try {
					if (view.getId() == R.id.bouquet_edit_add_bouquet_btn) {
						isSuccess = new OnlyRequestJsonParer()
								.execute(
										new String[] {
												"http://"
														+ HostFactory.host.addr
														+ ":"
														+ HostFactory.host.http_Port
														+ mActivity
																.getString(R.string.add_bouquet)
														+ URLEncoder.encode(bouquetNameEditText
																.getText()
																.toString())
														+ "&mode=0", "Result",
												URLEncoder.encode(bouquetNameEditText.getText()
														.toString()),
												"addBouquet" }).get();
					} else if (view.getId() == R.id.bouquet_edit_rename_bouquet_btn) {
						// Rename identifies the bouquet by its row-1 value and sends the new name
						// as newName, with both parts URL-encoded.
						isSuccess = new OnlyRequestJsonParer()
								.execute(
										new String[] {
												"http://"
														+ HostFactory.host.addr
														+ ":"
														+ HostFactory.host.http_Port
														+ mActivity
																.getString(R.string.rename_bouquet)
														+ URLEncoder.encode(mBouquetsArrayList
																.get(1)
																.get(bouquetIndex))
														+ "&mode=0&newName="
														+ URLEncoder.encode(bouquetNameEditText
																.getText()
																.toString()),
												"Result",
												URLEncoder.encode(mBouquetsArrayList
														.get(1)
														.get(bouquetIndex))
														+ "&mode=0&newName="
														+ URLEncoder.encode(bouquetNameEditText
																.getText()
																.toString()),
												"renameBouquet" }).get();
					} else if (view.getId() == R.id.bouquet_edit_delete_bouquet_btn) {
						// Delete-bouquet sends only the current bouquet's row-1 value.
						isSuccess = new OnlyRequestJsonParer()
								.execute(
										new String[] {
												"http://"
														+ HostFactory.host.addr
														+ ":"
														+ HostFactory.host.http_Port
														+ mActivity
																.getString(R.string.delete_bouquet)
														+ URLEncoder.encode(mBouquetsArrayList
																.get(1)
																.get(bouquetIndex))
														+ "&mode=0", "Result",
												URLEncoder.encode(mBouquetsArrayList
														.get(1)
														.get(bouquetIndex))
														+ "&mode=0",
												"deleteBouquet" }).get();
					} else {
						// The remaining case is delete-channel. It sends the bouquet's row-1 value
						// plus the selected channel's row-3 value as sRef; the row-3 value is
						// appended without encoding.
						isSuccess = new OnlyRequestJsonParer()
								.execute(
										new String[] {
												"http://"
														+ HostFactory.host.addr
														+ ":"
														+ HostFactory.host.http_Port
														+ mActivity
																.getString(R.string.delete_channel)
														+ URLEncoder.encode(mBouquetsArrayList
																.get(1)
																.get(bouquetIndex))
														+ "&sRef="
														+ mChannelDetailArrayList
																.get(3)
																.get(ChannelListAdapter.mSelectedViewIndex)
														+ "&mode=0", "Result",
												URLEncoder.encode(mBouquetsArrayList
														.get(1)
														.get(bouquetIndex))
														+ "&sRef="
														+ mChannelDetailArrayList
																.get(3)
																.get(ChannelListAdapter.mSelectedViewIndex)
														+ "&mode=0",
												"deleteChannel" }).get();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}

				if (isSuccess) {
					// Add, rename and delete-bouquet reload the whole page through setDisplay,
					// which resets bouquetIndex to 0.
					if (view.getId() != R.id.bouquet_edit_delete_channel_btn) {
						setDisplay(mActivity);
					} else {
						// A channel delete edits the table in place. It removes the same index
						// from every attribute row, so the columns stay aligned without another
						// request.
						for (int i = 0; i < mChannelDetailArrayList.size(); i++) {
							mChannelDetailArrayList.get(i).remove(
									ChannelListAdapter.mSelectedViewIndex);
						}

						// Selection is cleared because the old index now points at a different
						// channel or past the end; delete-channel waits for a new choice.
						ChannelListAdapter.mSelectedViewIndex = 9999999;
						mDeleteChannelBtn.setEnabled(false);
						mDeleteChannelBtn
								.setBackgroundResource(R.drawable.red_light_btn);
						mChannelListAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(mActivity, _failMsg, Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		// The width is 30% of the display on tablets and 50% on phones; for example, 1280 px gives
		// 384 or 640.
		WindowManager.LayoutParams params = mBouquetEditDialog.getWindow().getAttributes();
		params.width = SysInfoManager.isTablet() ? (int) (mDisplay.getWidth() * 0.3)
				: (int) (mDisplay.getWidth() * 0.5);
		mBouquetEditDialog.show();
	}

	/**
	 * One shared listener for all edit dialogs; it only dismisses, so no request is sent.
	 */
	private View.OnClickListener bouquetEditDialogCancleListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("BouquetPage_Dialog")
						.setAction("OnClick")
						.setLabel("Press Cancel button").build());
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mBouquetEditDialog.isShowing()) {
				mBouquetEditDialog.dismiss();
			}
		}
	};

	/**
	 * Stores the tapped position in the static index that ChannelListAdapter reads to mark the
	 * row. Then it enables delete-channel, which makes the index usable by onTouch and the OK
	 * handler.
	 */
	private AdapterView.OnItemClickListener channelListListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			try {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("BouquetPage")
						.setAction("OnItemClick")
						.setLabel("Select Channel").build());
			} catch (Exception e) {
				e.printStackTrace();
			}

			ChannelListAdapter.mSelectedViewIndex = position;
			mChannelListAdapter.notifyDataSetChanged();

			mDeleteChannelBtn.setEnabled(true);
			mDeleteChannelBtn
					.setBackgroundResource(R.drawable.red_btn);
		}
	};

	/**
	 * Choosing a bouquet replaces the channel list. The old selection is cleared and
	 * delete-channel is disabled before the new channels load.
	 */
	private AdapterView.OnItemClickListener bouquetsListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("BouquetPage")
						.setAction("OnItemClick")
						.setLabel("Select Bouquet").build());
			} catch (Exception e) {
				e.printStackTrace();
			}

			ChannelListAdapter.mSelectedViewIndex = 9999999;
			mDeleteChannelBtn.setEnabled(false);
			mDeleteChannelBtn
					.setBackgroundResource(R.drawable.red_light_btn);
			if (mBouquesListDialog.isShowing()) {
				mBouquesListDialog.dismiss();
			}

			// bouquetIndex changes before the request, so the header name set by the callback and
			// any later edit refer to the new bouquet.
			bouquetIndex = position;

			// The header shows loading text until setChannelDetailAdapter writes the new bouquet's
			// name.
			mChannelDetailJsonParer = new ChannelDetailJsonParer(mActivity);
			if (mChannelDetailJsonParer.getStatus() != AsyncTask.Status.RUNNING) {
				mBouquetsListText.setText(mActivity
						.getString(R.string.loading));
				// the last bouquet in the list requests all channels
				mChannelDetailJsonParer.execute(
						mBouquetsArrayList.get(1)
								.get(bouquetIndex),
						bouquetIndex == mBouquetsArrayList
								.get(1).size() - 1 ? "all" : "null");
			}
			// Each new parser needs the shared callback attached, or its result would never reach
			// the list.
			mChannelDetailJsonParer
					.setOnChannelDetailInfoCallBack(mChannelDetailInfoCallBack);
		}
	};
}
