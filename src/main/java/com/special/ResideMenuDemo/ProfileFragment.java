/*
 * Shows the orders returned by checkOwnOrderAPIRequest in a list and keeps that list current.
 * onCreateView requests page 1, a daemon Timer repeats the request every ten seconds, and reaching
 * the bottom of the list raises the page number and requests again. Each response is parsed with
 * Gson and handed whole to MyAdapter, which replaces its list rather than appending to it.
 * MyAdapter.getView picks each row's status text, colours, buttons and countdown from the order's
 * status code and orderStatus string, running a series of checks in which later matches overwrite
 * earlier ones. Row buttons confirm in a dialog, then send a RequestAPIManager request, and each
 * of those success paths reloads the list through checkOwnOrderAPI.
 */
package com.special.ResideMenuDemo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.madmadgroup.godtaxi.R;
import com.manager.APIDataResponseStringInterface;
import com.manager.DialogManager;
import com.manager.RequestAPIManager;
import com.manager.UtiltiesManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import object.CheckOrderObject;
import object.CheckOrderObject.OrderDataObject;
import object.OrderRateObject;
import object.UploadErrorResponseObject;

@SuppressWarnings("unused")
public class ProfileFragment extends Fragment {
	View rootView;
	SharedPreferences sp;
	/**
	 * Shares the list reference given at construction until the first response arrives; from then
	 * on updateData swaps in the list parsed from each response.
	 */
	private MyAdapter adapter;
	private ListView listView;
	private TextView emptyListLabel;
	/**
	 * Replaced, not appended to, by every response in checkOwnOrderAPI, so it holds only the
	 * orders of the last page fetched.
	 */
	List<OrderDataObject> list;
	/**
	 * Page number sent with every list request, including the Timer's. It starts at 1 and only the
	 * scroll listener raises it, so after a scroll to the end the periodic refresh keeps asking
	 * for the higher page.
	 */
	int page;
	/**
	 * Item count at which the last page request was made, so the scroll listener requests once per
	 * list length instead of on every scroll event while the end stays in view.
	 */
	int preLast;
	private String timeNeeded = " ";
	private Timer timer;
	private ProgressDialog loadingProgressDialog;
	/**
	 * Refresh period of the Timer in milliseconds; with the 1000 ms initial delay the requests go
	 * out about 1 s, 11 s, 21 s and so on after the view is created.
	 */
	private final int interval = 10000;
	/**
	 * Order status codes as the server sends them; getView compares them with getStatus() using
	 * equals, so they stay strings.
	 */
	static final String STATUS_WAITING = "0";
	static final String STATUS_EXPIRED = "1";
	static final String STATUS_ORDERTAKEN = "2";
	static final String STATUS_REUSED = "3";
	static final String STATUS_CANCEL = "4";
	/**
	 * Single-bit masks tested against OrderDataObject.getFlags() with a bitwise AND; a result
	 * other than zero means the option is set, and several can be set at once.
	 */
	static final int DEFINE_FLAGS_DRIVER_FULL_PAY = 0x01;
	static final int DEFINE_FLAGS_DRIVER_RESTRICT_ZONE = 0x02;
	static final int DEFINE_FLAGS_DRIVER_DISCOUNT = 0x00;
	static final int DEFINE_FLAGS_DRIVER_ELECTRIC_CORD = 0x10;
	static final int DEFINE_FLAGS_DRIVER_BACK_FORTH = 0x40;
	static final int DEFINE_FLAGS_DRIVER_FAMILAR_CLIENT = 0x20;
	static final int DEFINE_FLAGS_DRIVER_PETS = 0x80;
	static final int DEFINE_FLAGS_DRIVER_STANDARD_PRICE = 0x200;
	static final int DEFINE_FLAGS_DRIVER_CROSS_ZONE = 0x100;
	static final int DEFINE_FLAGS_DRIVER_ADDITIONAL = 0x400;
	static final int DEFINE_FLAGS_DRIVER_CALL_CLIENT = 0x800;
	static final int DEFINE_FLAGS_FIVE_PEOPLE_CAR = 0x08;
	static final int DEFINE_FLAGS_CLIENT_TAXI_RED = 0x1000;
	static final int DEFINE_FLAGS_CLIENT_TAXI_GREEN = 0x2000;
	static final int DEFINE_FLAGS_CLIENT_TAXI_BLUE = 0x4000;
	static final int DEFINE_FLAGS_TUNNEL_LIONROCK = 0x2000000; // 33554432
	static final int DEFINE_FLAGS_TUNNEL_EAST = 0x8000;
	static final int DEFINE_FLAGS_TUNNEL_CENTRAL = 0x10000;
	static final int DEFINE_FLAGS_TUNNEL_WEST = 0x20000;
	static final int DEFINE_FLAGS_TUNNEL_TAILAM = 0x40000;
	static final int DEFINE_FLAGS_TUNNEL_SHINGMUN = 0x80000;

	/**
	 * Builds the list view and starts both loading paths: the first request here and the periodic
	 * Timer. A new Timer is made on each call and cancelled in onDestroyView, so every view gets
	 * its own.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// The locale is applied before inflating and before any getString call, so the layout and
		// the toasts use the chosen language.
		UtiltiesManager.updateLanguageLocale(getActivity());

		rootView = inflater.inflate(R.layout.profile, container, false);
		sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
		listView = (ListView) rootView.findViewById(R.id.listView1);
		emptyListLabel = (TextView) rootView.findViewById(R.id.textView1);
		// The adapter starts with an empty list, so getCount returns 0 until the first response
		// replaces it.
		list = new ArrayList<OrderDataObject>();
		adapter = new MyAdapter(list);
		listView.setAdapter(adapter);
		page = 1;
		preLast = 0;

		// The first request is sent only when Wi-Fi or mobile data is connected or connecting;
		// without it a toast is shown, but the Timer below still starts and keeps requesting.
		if (isNetworkAvailable(getActivity())) {
			checkOwnOrderAPI();
		} else {
			Toast.makeText(getActivity().getApplicationContext(),
					getString(R.string.No_connection), Toast.LENGTH_LONG)
					.show();
		}
		// A daemon Timer, so its thread does not keep the process alive; timerTask runs on that
		// background thread, not on the UI thread.
		timer = new Timer(true);
		timer.schedule(new timerTask(), 1000, interval);

		// Only onScroll is used; it requests the next page when the last row comes into view.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// lastItem is one past the last visible position. Example: 10 rows with rows 6 to
				// 9 visible gives 6 + 4 = 10, equal to totalItemCount, so the end is in view. On
				// the first layout with no rows all three values are 0 and preLast is also 0, so
				// no request is made.
				int lastItem = firstVisibleItem + visibleItemCount;
				if (lastItem == totalItemCount) {
					// With 10 rows the first hit sets preLast to 10 and page to 2; later events
					// with the same total are skipped, and only a list of a different length can
					// request again.
					if (preLast != lastItem) {
						preLast = lastItem;
						page++;
						checkOwnOrderAPI();
					}
				}
			}
		});
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view's refresh timer ends with it; onCreateView starts a new one.
		timer.cancel();
	}

	/**
	 * Cancelling a Timer a second time has no effect, so this call is harmless after onDestroyView
	 * has already cancelled it.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	/**
	 * Requests the current page and, on success, hands the parsed list to the adapter. It is the
	 * common reload step, called by the Timer and after every successful change made from a row.
	 */
	private void checkOwnOrderAPI() {
		RequestAPIManager.getInstance(getActivity()).checkOwnOrderAPIRequest(
				page, new APIDataResponseStringInterface() {

					@Override
					public void onResponse(String response, String friendlyName) {
						// Gson maps the JSON body onto CheckOrderObject; its data list becomes the
						// adapter's whole content.
						CheckOrderObject checkOrderObject = new Gson().fromJson(response,
								CheckOrderObject.class);
						if (checkOrderObject.getData().size() < 1) {
							// The empty-list label shows only when the response holds no orders.
							emptyListLabel.setVisibility(View.VISIBLE);
						} else {
							emptyListLabel.setVisibility(View.GONE);
						}
						// The field is reassigned rather than filled, so rows from earlier pages
						// are dropped from the adapter.
						list = checkOrderObject.getData();
						adapter.updateData(list);
					}

					@Override
					public void onErrorResponse(String error, String friendlyName) {
						// Any failure while parsing or showing the error body is swallowed here,
						// so a non-JSON error shows nothing. The other handlers in this class show
						// the no-connection text instead.
						try {
							UploadErrorResponseObject responseData = new Gson().fromJson(error, UploadErrorResponseObject.class);
							DialogManager.getInstance(getActivity()).showToast(responseData.getMsg());
						} catch (Exception e) {}
					}
				});
	}

	/**
	 * Sends a cancel request for the order id given as a string; on success it shows the completed
	 * toast and reloads the list so the row shows its new status.
	 */
	private void clientCancelOrder(final String oID) {
		RequestAPIManager.getInstance(getActivity()).cancelOrderAPIRequest(
				oID, new APIDataResponseStringInterface() {

					@Override
					public void onResponse(String response, String friendlyName) {
						Toast.makeText(
								getActivity().getApplicationContext(),
										getString(R.string.completed), Toast.LENGTH_LONG)
								.show();
						checkOwnOrderAPI();
					}

					@Override
					public void onErrorResponse(String error, String friendlyName) {
						// The error body is parsed as UploadErrorResponseObject and its message
						// shown; if parsing or showing throws, for example on a body that is not
						// JSON, the no-connection text is shown instead.
						try {
							UploadErrorResponseObject responseData = new Gson().fromJson(error, UploadErrorResponseObject.class);
							DialogManager.getInstance(getActivity()).showToast(responseData.getMsg());
						} catch (Exception e) {
							DialogManager.getInstance(getActivity()).showToast(getString(R.string.No_connection));
						}
					}
				});
	}

	/**
	 * Asks the server to reuse the order with the same details; success is handled like a cancel,
	 * with a completed toast and a reload.
	 */
	private void reActivateOrder(final String oID) {

		RequestAPIManager.getInstance(getActivity()).reuseOrderAPIRequest(oID,
				new APIDataResponseStringInterface() {

					@Override
					public void onResponse(String response, String friendlyName) {
						Toast.makeText(
								getActivity().getApplicationContext(),
										getString(R.string.completed), Toast.LENGTH_LONG)
								.show();
						checkOwnOrderAPI();
					}

					@Override
					public void onErrorResponse(String error, String friendlyName) {
						try {
							UploadErrorResponseObject responseData = new Gson().fromJson(error, UploadErrorResponseObject.class);
							DialogManager.getInstance(getActivity()).showToast(responseData.getMsg());
						} catch (Exception e) {
							DialogManager.getInstance(getActivity()).showToast(getString(R.string.No_connection));
						}
					}
				});
	}

	/**
	 * Works like reActivateOrder but goes through the full-pay reuse request.
	 */
	private void fullpayReActivateOrder(final String oID) {

		RequestAPIManager.getInstance(getActivity()).fullpayReuseOrderAPIRequest(
				oID, new APIDataResponseStringInterface() {

					@Override
					public void onResponse(String response, String friendlyName) {
						Toast.makeText(
								getActivity().getApplicationContext(),
										getString(R.string.completed), Toast.LENGTH_LONG)
								.show();
						checkOwnOrderAPI();
					}

					@Override
					public void onErrorResponse(String error, String friendlyName) {
						try {
							UploadErrorResponseObject responseData = new Gson().fromJson(error, UploadErrorResponseObject.class);
							DialogManager.getInstance(getActivity()).showToast(responseData.getMsg());
						} catch (Exception e) {
							DialogManager.getInstance(getActivity()).showToast(getString(R.string.No_connection));
						}
					}
				});
	}

	/**
	 * Deletes the order record; success reloads the list without a toast, and errors use the same
	 * fallback as the other requests.
	 */
	private void clientDeleteRecord(final String oID) {
		RequestAPIManager.getInstance(getActivity())
				.clientDeleteRecordAPIRequest(oID,
						new APIDataResponseStringInterface() {

							@Override
							public void onResponse(String response,
									String friendlyName) {
								checkOwnOrderAPI();
							}

							@Override
							public void onErrorResponse(String error,
									String friendlyName) {
								try {
									UploadErrorResponseObject responseData = new Gson().fromJson(error, UploadErrorResponseObject.class);
									DialogManager.getInstance(getActivity()).showToast(responseData.getMsg());
								} catch (Exception e) {
									DialogManager.getInstance(getActivity()).showToast(getString(R.string.No_connection));
								}
							}
						});

	}

	/**
	 * Shows a chooser of three hotlines; picking one opens the phone dialer with that hotline's
	 * number.
	 */
	private void ShowAlertDialogAndList() {
		final String call_admin_list_items[] = {
				getActivity().getResources().getString(R.string.call_admin_red),
				getActivity().getResources().getString(R.string.call_admin_green),
				getActivity().getResources().getString(R.string.call_admin_blue) };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getActivity().getResources().getString(R.string.call_admin_title));
		DialogInterface.OnClickListener OnClickListener_call_admin_list_items = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// item is the index into call_admin_list_items: 0 and 1 pick the first two
				// hotlines, and any other index, here 2, picks the third.
				if (item == 0) {
					// Numbers come from the startUpData preferences; a missing key gives an empty
					// string, so the dial intent carries only the tel: scheme.
					final String adminNumber = getActivity().getSharedPreferences("startUpData", Context.MODE_PRIVATE)
							.getString("redClientHotline", "");
					// ACTION_DIAL only opens the dialer with the number and the user still places
					// the call, so no call permission is checked here.
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ adminNumber));
					startActivity(callIntent);
				} else if (item == 1) {
					final String adminNumber = getActivity().getSharedPreferences("startUpData", Context.MODE_PRIVATE)
							.getString("greenClientHotline", "");
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ adminNumber));
					startActivity(callIntent);
				} else {
					final String adminNumber = getActivity().getSharedPreferences("startUpData", Context.MODE_PRIVATE)
							.getString("blueClientHotline", "");
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
							+ adminNumber));
					startActivity(callIntent);
				}
			}
		};
		DialogInterface.OnClickListener OnClickListener_cancel = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

			}
		};
		// The same dialog holds the three items and a neutral Cancel button whose listener does
		// nothing beyond letting the dialog close.
		builder.setItems(call_admin_list_items, OnClickListener_call_admin_list_items);
		builder.setNeutralButton(getActivity().getResources().getString(R.string.Cancel), OnClickListener_cancel);
		// The dialog must be shown before its title view exists; the platform id alertTitle is
		// then looked up by name to centre the title text.
		AlertDialog dialog = builder.show();
		int titleId = getActivity().getResources().getIdentifier("alertTitle", "id", "android");
		TextView title = (TextView) dialog.findViewById(titleId);
		title.setGravity(Gravity.CENTER);
	}

	/**
	 * Opens the same hotline chooser whatever order is passed.
	 */
	public void callAdmin(OrderDataObject model) {
		ShowAlertDialogAndList();
	}

	/**
	 * Builds a row's options text from the order's flag bits, tips, stop count and booking time,
	 * most parts followed by a space. Example: flags 0x1008 (the red taxi and five-seat bits) with
	 * tips 0, one stop and no booking time gives the Urban_taxi text, a space, the five_seats_car
	 * text and a space.
	 */
	private String getAdditionalOptions(OrderDataObject orders) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		String additionalOptions = "";
		int mSelectedFlags = orders.getFlags();
		int mSelectedStopsCount = orders.getStops();
		int SelectedPrice = orders.getTips();
		Date timeneededDate = null;
		try {
			// The booking time is parsed only when present and non-empty; a parse failure leaves
			// it null, so the reservation text is left out.
			if (orders.getTimeNeeded() != null) {
				if (orders.getTimeNeeded().length() != 0) {
					timeneededDate = sdf.parse(orders.getTimeNeeded());
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if ((mSelectedFlags & DEFINE_FLAGS_CLIENT_TAXI_RED) != 0) {
			additionalOptions += getString(R.string.Urban_taxi) + " ";
		}
		if ((mSelectedFlags & DEFINE_FLAGS_CLIENT_TAXI_GREEN) != 0) {
			additionalOptions += getString(R.string.NT_taxi) + " ";
		}
		if ((mSelectedFlags & DEFINE_FLAGS_CLIENT_TAXI_BLUE) != 0) {
			// The blue-taxi part is joined with a full-width comma to a notice and has no trailing
			// space, so the next part follows directly.
			additionalOptions += getString(R.string.Lantau_Island_taxis) + "，"
					+ getString(R.string.notice_message_blue_taxi);
		}
		if ((mSelectedFlags & DEFINE_FLAGS_DRIVER_FULL_PAY) != 0) {
			additionalOptions += getString(R.string.Original_price) + " ";
		}
		// The extra amount shows only when the additional bit is set and tips are above 0; a set
		// bit with tips 0 adds nothing.
		if ((mSelectedFlags & DEFINE_FLAGS_DRIVER_ADDITIONAL) != 0
				&& SelectedPrice > 0) {
			additionalOptions += getString(R.string.Additional) + SelectedPrice
					+ " ";
		}
		if ((mSelectedFlags & DEFINE_FLAGS_FIVE_PEOPLE_CAR) != 0) {
			additionalOptions += getString(R.string.five_seats_car) + " ";
		}
		if ((mSelectedFlags & DEFINE_FLAGS_TUNNEL_EAST) != 0) {
			additionalOptions += getString(R.string.tunnel_e) + " ";
		}
		if ((mSelectedFlags & DEFINE_FLAGS_TUNNEL_CENTRAL) != 0) {
			additionalOptions += getString(R.string.tunnel_h) + " ";
		}
		if ((mSelectedFlags & DEFINE_FLAGS_TUNNEL_WEST) != 0) {
			additionalOptions += getString(R.string.tunnel_w) + " ";
		}
		if ((mSelectedFlags & DEFINE_FLAGS_TUNNEL_LIONROCK) != 0) {
			additionalOptions += getString(R.string.tunnel_h2) + " ";
		}
		if ((mSelectedFlags & DEFINE_FLAGS_TUNNEL_SHINGMUN) != 0) {
			additionalOptions += getString(R.string.tunnel_w2) + " ";
		}
		if ((mSelectedFlags & DEFINE_FLAGS_TUNNEL_TAILAM) != 0) {
			additionalOptions += getString(R.string.tunnel_e2) + " ";
		}
		// Stops are listed from two upward; Stop_x_stations is a format string that takes the
		// count, for example 3.
		if (mSelectedStopsCount > 1) {
			additionalOptions += String.format(
										getString(R.string.Stop_x_stations),
											mSelectedStopsCount) + " ";
		}
		if (timeneededDate != null) {
			SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
			Date nowDate = new Date(System.currentTimeMillis());
			// Date.getDay() gives the weekday from 0 to 6, so this compares weekdays, not calendar
			// dates. A Tuesday booking viewed on a Tuesday gives 0 and the today text; any other
			// difference, negative ones included, gives the tomorrow text.
			int todayValue = (timeneededDate.getDay() - nowDate.getDay());
			if (todayValue == 0) {
				additionalOptions += getString(R.string.Reserve_for_today)
						+ " " + sdf2.format(timeneededDate) + " ";
			} else {
				additionalOptions += getString(R.string.Reserve_for_tomorrow)
						+ " " + sdf2.format(timeneededDate) + " ";
			}
		}
		return additionalOptions;
	}

	/**
	 * Reports a connection when either Wi-Fi or mobile data is connected or still connecting;
	 * Wi-Fi is checked first and other network types are not checked.
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo returns null when the device has no network of that type, which is
		// treated as not connected.
		if (mWifi != null) {
			NetworkInfo.State wifiState = mWifi.getState();
			if (wifiState == NetworkInfo.State.CONNECTED
					|| wifiState == NetworkInfo.State.CONNECTING) {
				return true;
			}
		}
		NetworkInfo mMobile = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mMobile != null) {
			NetworkInfo.State mobileState = mMobile.getState();
			if (mobileState == NetworkInfo.State.CONNECTED
					|| mobileState == NetworkInfo.State.CONNECTING) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fetches the order's rating data first and opens the report dialog only once it arrives; the
	 * int id is sent as a string, and a failure shows the no-connection toast without reading the
	 * body.
	 */
	private void showReportDriverDialog(final int oID, final String driverName) {
		RequestAPIManager.getInstance(getActivity()).getOrderRateAPI(oID + "",
				new APIDataResponseStringInterface() {

					@Override
					public void onResponse(String response, String friendlyName) {
						// The rating response is parsed before the dialog opens; the order id and
						// driver name go to DialogManager as given.
						OrderRateObject orderRateObject = new Gson().fromJson(response, OrderRateObject.class);
						DialogManager.getInstance(getActivity())
								.showReportRatingDialog(oID + "", driverName, orderRateObject);
					}

					@Override
					public void onErrorResponse(String error, String friendlyName) {
						DialogManager.getInstance(getActivity()).showToast(
								getActivity().getResources().getString(R.string.No_connection));
					}
				});
	}

	/**
	 * Opens MapActivity with the order id under the extra key showDriverLocationID.
	 */
	private void showDriverLocationMapView(String oID) {
		Intent intent = new Intent(getActivity(), MapActivity.class);
		intent.putExtra("showDriverLocationID", oID);
		startActivity(intent);
	}

	/**
	 * Adapter over the order list; getView builds each row's whole state from one OrderDataObject.
	 */
	public class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		List<OrderDataObject> result;

		public MyAdapter(List<OrderDataObject> list) {
			this.result = list;
		}

		/**
		 * Swaps in a new list and tells the ListView to redraw, which calls getCount and getView
		 * again.
		 */
		public void updateData(List<OrderDataObject> list) {
			this.result = list;
			notifyDataSetChanged();
		}

		public List<OrderDataObject> getList() {
			return this.result;
		}

		/**
		 * The status checks below run in sequence and more than one can match, so a later block
		 * overwrites text, colours, visibility and listeners set by an earlier one.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final OrderDataObject current = this.result.get(position);

			// A fresh row is inflated on every call, so each row starts from the layout's
			// defaults; it is inflated against the parent but not attached, since the ListView
			// attaches it.
			View rowView = getActivity().getLayoutInflater().inflate(
									R.layout.record_list_item, parent, false);

			TextView recordTime = (TextView) rowView.findViewById(R.id.recordTime);
			TextView startpoint = (TextView) rowView.findViewById(R.id.startpoint);
			TextView endpoint = (TextView) rowView.findViewById(R.id.endpoint);
			TextView other_options = (TextView) rowView.findViewById(R.id.other_options);
			TextView remarks = (TextView) rowView.findViewById(R.id.remarks);
			final TextView recordstatus = (TextView) rowView.findViewById(R.id.recordstatus);
			TextView call_label = (TextView) rowView.findViewById(R.id.callLabel);
			TextView cancel_hints_label = (TextView) rowView.findViewById(R.id.cancelHintsLabel);
			LinearLayout callLayout = (LinearLayout) rowView.findViewById(R.id.callLayout);
			LinearLayout callBottomLayout = (LinearLayout) rowView.findViewById(R.id.callBottomLayout);
			Button callButton = (Button) rowView.findViewById(R.id.button1);
			Button reactivateButton = (Button) rowView.findViewById(R.id.button2);
			final ImageView cancelButton = (ImageView) rowView.findViewById(R.id.cancelButton);
			final ImageView deleteButton = (ImageView) rowView.findViewById(R.id.deleteButton);
			final Button fullpayButton = (Button) rowView.findViewById(R.id.fullpayButton);
			final Button reportButton = (Button) rowView.findViewById(R.id.reportButton);
			Button mapButton = (Button) rowView.findViewById(R.id.mapButton);
			ImageView self_payment_cash_icon = (ImageView) rowView.findViewById(R.id.self_payment_cash_icon);
			ImageView self_payment_alipay_icon = (ImageView) rowView.
														findViewById(R.id.self_payment_alipay_icon);
			final ImageView driver_payment_cash_icon = (ImageView) rowView.
																findViewById(R.id.driver_payment_cash_icon);
			final ImageView driver_payment_alipay_icon = (ImageView) rowView.
																		findViewById(R.id.driver_payment_alipay_icon);
			final TextView driver_payment_title_label = (TextView) rowView.
														findViewById(R.id.driver_payment_title_label);
			final LinearLayout realTimeModifyOrderLayout = (LinearLayout) rowView.
																		findViewById(R.id.realTimeModifyOrderLayout);
			final TextView orderTimerTextview = (TextView) rowView.
												findViewById(R.id.orderTimerTextview);
			final LinearLayout realTimeModifyPriceLayout = (LinearLayout) rowView.
																		findViewById(R.id.realTimeModifyPriceLayout);
			final Button appPrice0Btn = (Button) rowView.findViewById(R.id.appPrice0Btn);
			final Button appPrice10Btn = (Button) rowView.findViewById(R.id.appPrice10Btn);
			final Button appPrice20Btn = (Button) rowView.findViewById(R.id.appPrice20Btn);
			final Button appPrice30Btn = (Button) rowView.findViewById(R.id.appPrice30Btn);
			final Button appPrice50Btn = (Button) rowView.findViewById(R.id.appPrice50Btn);
			final Button appPrice100Btn = (Button) rowView.findViewById(R.id.appPrice100Btn);

			final OrderDataObject activeOrderTemp = result.get(position);
			// The driver payment title and icons start dimmed; only the arrival block below
			// brightens them.
			driver_payment_title_label.setTextColor(Color.parseColor("#bdc3c7"));
			driver_payment_cash_icon.setAlpha(0.2f);
			driver_payment_alipay_icon.setAlpha(0.2f);
			// p is the position captured for the listeners. Handlers that call result.get(p) read
			// the list as it is at click time, while those using current keep the order this row
			// was built from.
			final int p = position;

			// Full-pay reuse asks for confirmation first; only the yes button sends the request.
			fullpayButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setMessage(getString(R.string.Confirm_to_make_the_same_full_pay_order));
					builder.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									fullpayReActivateOrder(result.get(p).getoID() + "");
								}
							});
					builder.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// do nothing
								}
							});
					builder.show();
				}
			});

			// Loads the rating data and opens the report dialog for this order's driver name.
			reportButton.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					showReportDriverDialog(result.get(p).getoID(), result.get(p).getName());
				}
			});

			// When a driver has taken the order the button calls the driver's phone; otherwise it
			// opens the hotline chooser. The CLIENT_MISSING and WRONG_PRESS blocks further down
			// replace this listener.
			if (current.getStatus().equals(STATUS_ORDERTAKEN)) {
				callButton.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						// ACTION_CALL places the call straight away, so it is sent only after the
						// permission check; without permission a toast asks the user to allow
						// calls.
						if (UtiltiesManager.isPermissionAllowPhoneCall(getActivity())) {
							String number = current.getPhone();
							Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
										+ number));
							startActivity(callIntent);
						} else {
							DialogManager.getInstance(getActivity()).showToast(
									getActivity().getResources().getString(R.string.please_turn_on_call_phone_permission));
						}
					}
				});
			} else {
				callButton.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						callAdmin(current);
					}
				});
			}

			// The six price buttons pass ids 1 to 6, which requestUpdateOrderAPI maps to tips 0,
			// 10, 20, 30, 50 and 100.
			appPrice0Btn.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestUpdateOrderAPI(current.getoID(), 1, appPrice0Btn, appPrice10Btn,
							appPrice20Btn, appPrice30Btn, appPrice50Btn, appPrice100Btn);
				}
			});

			appPrice10Btn.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestUpdateOrderAPI(current.getoID(), 2, appPrice0Btn, appPrice10Btn,
							appPrice20Btn, appPrice30Btn, appPrice50Btn, appPrice100Btn);
				}
			});

			appPrice20Btn.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestUpdateOrderAPI(current.getoID(), 3, appPrice0Btn, appPrice10Btn,
							appPrice20Btn, appPrice30Btn, appPrice50Btn, appPrice100Btn);
				}
			});

			appPrice30Btn.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestUpdateOrderAPI(current.getoID(), 4, appPrice0Btn, appPrice10Btn,
							appPrice20Btn, appPrice30Btn, appPrice50Btn, appPrice100Btn);
				}
			});

			appPrice50Btn.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestUpdateOrderAPI(current.getoID(), 5, appPrice0Btn, appPrice10Btn,
							appPrice20Btn, appPrice30Btn, appPrice50Btn, appPrice100Btn);
				}
			});

			appPrice100Btn.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					requestUpdateOrderAPI(current.getoID(), 6, appPrice0Btn, appPrice10Btn,
							appPrice20Btn, appPrice30Btn, appPrice50Btn, appPrice100Btn);
				}
			});

			mapButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					showDriverLocationMapView(result.get(p).getoID() + "");
				}
			});

			// Reuse asks for confirmation; only yes sends the request for this row's order.
			reactivateButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setMessage(getString(R.string.Confirm_to_make_the_same_order));
					builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
														int which) {
															reActivateOrder(current.getoID() + "");
										}
									});
					builder.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// do nothing
								}
							});
					builder.show();
				}
			});
			cancelButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.Confrim_to_cancel_order));
					// Here the roles are reversed from the other dialogs: the positive button
					// keeps the order, and the negative Confirm button performs the cancel.
					builder.setPositiveButton(getString(R.string.Unchange), new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									});
					builder.setNegativeButton(getString(R.string.Confirm),
							new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The network is checked before sending, so an offline tap
										// only shows a toast.
										if (isNetworkAvailable(getActivity())) {
											clientCancelOrder(current.getoID() + "");
										} else {
											Toast.makeText(
													getActivity().getApplicationContext(),
															getString(R.string.No_connection),
																	Toast.LENGTH_LONG).show();
										}
									}
							}).show();
				}
			});

			// Delete uses the usual layout, Cancel on the negative button and Confirm on the
			// positive one, and also checks the network before sending.
			deleteButton.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(getString(R.string.Clear_this_record));
					builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
										}
									})
							.setPositiveButton(getString(R.string.Confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											if (isNetworkAvailable(
																getActivity()))
												clientDeleteRecord(current.getoID()
																		+ "");
											else
												Toast.makeText(getActivity().getApplicationContext(),
														getString(R.string.No_connection),
																Toast.LENGTH_LONG).show();
										}
									})
							.show();
				}
			});

			startpoint.setText(current.getStartPoint());
			// The end point set here is replaced just below; with more than one stop the second
			// end point comes first, joined by a comma.
			endpoint.setText(current.getEndPoint());

			// findviews and styles changes
			if (current.getStops() > 1) {
				endpoint.setText(current.getSecondEndPoint() + "," + current.getEndPoint());
			} else {
				endpoint.setText(current.getEndPoint());
			}
			// Waiting, or taken but not yet SUCCESS, counts as in progress: the call area is
			// hidden and the countdown and tip buttons are shown. A taken order with a TIME_SELECT
			// status also matches here, but the call-driver block below hides the countdown again.
			if (current.getStatus().equals(STATUS_WAITING)
					|| (current.getStatus().equals(STATUS_ORDERTAKEN) && !current.getOrderStatus()
							.equals("SUCCESS"))) {
				// IN PROCESSING
				callLayout.setVisibility(View.GONE);
				call_label.setVisibility(View.GONE);
				cancel_hints_label.setVisibility(View.GONE);
				callBottomLayout.setVisibility(View.GONE);
				recordstatus.setText(getString(R.string.Waiting_for_driver));
				recordstatus.setTextColor(Color.parseColor("#acd373"));

				realTimeModifyOrderLayout.setVisibility(View.VISIBLE);
				orderTimerTextview.setVisibility(View.VISIBLE);
				realTimeModifyPriceLayout.setVisibility(View.VISIBLE);

				// Counts down from the server's time left in milliseconds, ticking each second; a
				// new countdown starts each time this row is built.
				CountDownTimer countDownTimer = new CountDownTimer(current.getTimeLeft(), 1000) {
					public void onTick(long millisUntilFinished) {
						// The fragment may be detached while the countdown still runs; returning
						// early avoids touching a fragment with no activity.
						if (getActivity() == null) {
							return;
						}
						// sec is the whole remaining seconds and minutes the whole remaining
						// minutes.
						long sec = (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
						long minutes = TimeUnit.MILLISECONDS
										.toMinutes(millisUntilFinished);
						// Under one minute only seconds are shown, padded to two digits: 45000 ms
						// gives 00:45 and 7000 ms gives 00:07.
						if (minutes < 1) {
							String second = "";
							if (sec < 10) {
								second = "0" + sec + "";
							} else {
								second = sec + "";
							}
							orderTimerTextview.setText("00:" + second);
						} else if (minutes < 60) {
							// secs is the seconds left over after whole minutes: 125000 ms gives
							// 125 - 120 = 5, shown as 02:05. At 60 minutes or more neither branch
							// runs and the text keeps its last value.
							long secs = (TimeUnit.MILLISECONDS
											.toSeconds(millisUntilFinished)
											- TimeUnit.MINUTES
													.toSeconds(TimeUnit.MILLISECONDS
													.toMinutes(millisUntilFinished)));
							String minute = "";
							String second = "";
							if (secs < 10) {
								second = "0" + secs + "";
							} else {
								second = secs + "";
							}
							if (minutes < 10) {
								minute = "0" + minutes + "";
							} else {
								minute = minutes + "";
							}
							orderTimerTextview.setText(minute + ":" + second);
						}
					}

					public void onFinish() {
						if (getActivity() != null) {
							orderTimerTextview.setText("00:00");
						}
					}
				};
				countDownTimer.start();

				// The tip highlight follows the server's tips only for full-pay orders; any other
				// order shows every price button unselected, state 6.
				if ((current.getFlags() & DEFINE_FLAGS_DRIVER_FULL_PAY) != 0) {
					int tips = current.getTips();
					// Tips map to highlight states: 0 to 0, 10 to 1, 20 to 2, 30 to 3, 50 to 4 and
					// 100 to 5; any other amount falls back to state 6.
					switch (tips) {
						case 0:
							changePriceBtnView(0, appPrice0Btn, appPrice10Btn,
									appPrice20Btn, appPrice30Btn,
											appPrice50Btn, appPrice100Btn);
							break;
						case 10:
							changePriceBtnView(1, appPrice0Btn, appPrice10Btn,
									appPrice20Btn, appPrice30Btn,
											appPrice50Btn, appPrice100Btn);
							break;
						case 20:
							changePriceBtnView(2, appPrice0Btn, appPrice10Btn,
									appPrice20Btn, appPrice30Btn,
											appPrice50Btn, appPrice100Btn);
							break;
						case 30:
							changePriceBtnView(3, appPrice0Btn, appPrice10Btn,
									appPrice20Btn, appPrice30Btn,
											appPrice50Btn, appPrice100Btn);
							break;
						case 50:
							changePriceBtnView(4, appPrice0Btn, appPrice10Btn,
									appPrice20Btn, appPrice30Btn,
											appPrice50Btn, appPrice100Btn);
							break;
						case 100:
							changePriceBtnView(5, appPrice0Btn, appPrice10Btn,
									appPrice20Btn, appPrice30Btn,
											appPrice50Btn, appPrice100Btn);
							break;
						default:
							changePriceBtnView(6, appPrice0Btn, appPrice10Btn,
									appPrice20Btn, appPrice30Btn,
											appPrice50Btn, appPrice100Btn);
					}
				} else {
					changePriceBtnView(6, appPrice0Btn, appPrice10Btn,
							appPrice20Btn, appPrice30Btn, appPrice50Btn, appPrice100Btn);
				}
			}

			// Driver on the way: shows the in-progress text with the licence plate and the driver
			// call button, and hides reuse and the countdown controls.
			if (current.getOrderStatus().equals("TAKE_ORDER_LOCATION")) {
				// DRIVER DEPERTS SOON
				recordstatus.setText(getString(R.string.Order_InProgress) + result.get(p).getLicensePlate());
				recordstatus.setTextColor(Color.parseColor("#acd373"));
				callBottomLayout.setVisibility(View.GONE);
				reactivateButton.setVisibility(View.INVISIBLE);
				callLayout.setVisibility(View.VISIBLE);
				call_label.setVisibility(View.VISIBLE);
				// The driver button appears only when a driver name is present; otherwise it is
				// invisible but keeps its space.
				if (result.get(p).getName() != null) {
					callButton.setVisibility(View.VISIBLE);
					callButton.setText("        "
							+ getActivity().getResources().getString(R.string.driver) + "("
									+ result.get(p).getName() + ")");
				} else {
					callButton.setVisibility(View.INVISIBLE);
				}

				cancel_hints_label.setVisibility(View.GONE);
				realTimeModifyOrderLayout.setVisibility(View.GONE);
				orderTimerTextview.setVisibility(View.GONE);
				realTimeModifyPriceLayout.setVisibility(View.GONE);
			}

			// Taken with one of the listed statuses: shows the call-driver area and delete, hides
			// cancel, full pay and report. UNABLE_TO_REACH matches here and again in its own block
			// below, which then replaces the status text.
			if (current.getStatus().equals(STATUS_ORDERTAKEN)
					&& (current.getOrderStatus().equals("TIME_SELECT_0")
							|| current.getOrderStatus().equals("TIME_SELECT_1")
							|| current.getOrderStatus().equals("TIME_SELECT_2")
							|| current.getOrderStatus().equals("TIME_SELECT_3")
							|| current.getOrderStatus().equals("UNABLE_TO_REACH") )) {
				// CALL DRIVER
				callBottomLayout.setVisibility(View.VISIBLE);
				callLayout.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				String driver_accept_order = getString(R.string.driver_take_order_already);
				recordstatus.setTextColor(Color.parseColor("#acd373"));
				recordstatus.setText(driver_accept_order);
				if (result.get(p).getName() != null) {
					callButton.setVisibility(View.VISIBLE);
					callButton.setText("        "
							+ getActivity().getResources().getString(R.string.driver) + "("
									+ result.get(p).getName() + ")");
				} else {
					callButton.setVisibility(View.INVISIBLE);
				}
				call_label.setVisibility(View.GONE);
				cancel_hints_label.setVisibility(View.VISIBLE);
				realTimeModifyOrderLayout.setVisibility(View.GONE);
				orderTimerTextview.setVisibility(View.GONE);
				realTimeModifyPriceLayout.setVisibility(View.GONE);
				fullpayButton.setVisibility(View.INVISIBLE);
				reportButton.setVisibility(View.INVISIBLE);
			}

			// Finished or complained orders, and taken orders with an empty status, show the
			// arrival state, the driver payment icons and the map button.
			if (current.getOrderStatus().equals("COMPLAINT")
					|| current.getOrderStatus().equals("SUCCESS")
					|| (current.getStatus().equals(STATUS_ORDERTAKEN) && current
							.getOrderStatus().equals(""))) {
				// WAITING FOR ARRIVAL
				callBottomLayout.setVisibility(View.VISIBLE);
				callLayout.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				cancel_hints_label.setVisibility(View.GONE);
				realTimeModifyOrderLayout.setVisibility(View.GONE);
				orderTimerTextview.setVisibility(View.GONE);
				realTimeModifyPriceLayout.setVisibility(View.GONE);
				driver_payment_title_label.setTextColor(Color.parseColor("#555555"));
				driver_payment_cash_icon.setAlpha(1f);
				driver_payment_alipay_icon.setAlpha(1f);

				// Driver payment method 1 lights cash and dims the other icon, 2 does the reverse
				// and 3 lights both; any other value keeps the layout's icons at the full alpha
				// set just above.
				switch (result.get(p).getPaymentMethodForDriver()) {
					case 1:
						driver_payment_cash_icon.setBackgroundDrawable(getActivity().getResources()
																			.getDrawable(R.drawable.cash));
						driver_payment_cash_icon.setAlpha(1f);
						driver_payment_alipay_icon.setBackgroundDrawable(getActivity().getResources()
																			.getDrawable(R.drawable.alipay_icon_no_text_disabled));
						driver_payment_alipay_icon.setAlpha(0.2f);
						break;
					case 2:
						driver_payment_cash_icon.setBackgroundDrawable(getActivity().getResources()
																			.getDrawable(R.drawable.cash_disable));
						driver_payment_cash_icon.setAlpha(0.2f);
						driver_payment_alipay_icon.setBackgroundDrawable(getActivity().getResources()
																			.getDrawable(R.drawable.alipay_icon_no_text));
						driver_payment_alipay_icon.setAlpha(1f);
						break;
					case 3:
						driver_payment_cash_icon.setBackgroundDrawable(getActivity().getResources()
																			.getDrawable(R.drawable.cash));
						driver_payment_cash_icon.setAlpha(1f);
						driver_payment_alipay_icon.setBackgroundDrawable(getActivity().getResources()
																			.getDrawable(R.drawable.alipay_icon_no_text));
						driver_payment_alipay_icon.setAlpha(1f);
						break;
					default:
						break;
				}

				// The status text is built from three parts joined with spaces: the finish text,
				// the registration line and the arrival text.
				String driver_arrive_time = getString(R.string.Order_Finish);
				String driver_license_no = getString(R.string.Vehicle_registration_no)
												+ ": " + current.getLicensePlate();
				String arrivedTime = current.getArriveTime();
				// arriveTime codes 0 to 3 choose the arrived text or the 5, 8 or 10 minute texts,
				// and any other value leaves the arrival part empty. Admin orders replace all of
				// this with the admin completion text in red and blank the other two parts.
				if (arrivedTime.equals("0")) {
					if (result.get(p).isAdmin()) {
						recordstatus.setTextColor(Color.parseColor("#ff0000"));
						driver_arrive_time = "";
						arrivedTime = getString(R.string.ordered_completed_with_admin);
						driver_license_no = "";
					} else {
						arrivedTime = getString(R.string.Arrived);
						recordstatus.setTextColor(Color.parseColor("#acd373"));
					}
					
					mapButton.setVisibility(View.VISIBLE);
				} else if (arrivedTime.equals("1")) {
					if (result.get(p).isAdmin()) {
						recordstatus.setTextColor(Color.parseColor("#ff0000"));
						driver_arrive_time = "";
						arrivedTime = getString(R.string.ordered_completed_with_admin);
						driver_license_no = "";
					} else {
						arrivedTime = getString(R.string.Arrive_in_5_minustes);
						recordstatus.setTextColor(Color.parseColor("#acd373"));
					}
					
					mapButton.setVisibility(View.VISIBLE);
				} else if (arrivedTime.equals("2")) {
					if (result.get(p).isAdmin()) {
						recordstatus.setTextColor(Color.parseColor("#ff0000"));
						driver_arrive_time = "";
						arrivedTime = getString(R.string.ordered_completed_with_admin);
						driver_license_no = "";
					} else {
						recordstatus.setTextColor(Color.parseColor("#acd373"));
						arrivedTime = getString(R.string.Arrive_in_8_minustes);
					}
					
					mapButton.setVisibility(View.VISIBLE);
				} else if (arrivedTime.equals("3")) {
					if (result.get(p).isAdmin()) {
						recordstatus.setTextColor(Color.parseColor("#ff0000"));
						driver_arrive_time = "";
						arrivedTime = getString(R.string.ordered_completed_with_admin);
						driver_license_no = "";
					} else {
						recordstatus.setTextColor(Color.parseColor("#acd373"));
						arrivedTime = getString(R.string.Arrive_in_10_minustes);
					}
					
					mapButton.setVisibility(View.VISIBLE);
				} else {
					if (result.get(p).isAdmin()) {
						recordstatus.setTextColor(Color.parseColor("#ff0000"));
						driver_arrive_time = "";
						arrivedTime = getString(R.string.ordered_completed_with_admin);
						driver_license_no = "";
					} else {
						recordstatus.setTextColor(Color.parseColor("#acd373"));
						arrivedTime = "";
					}
					
					mapButton.setVisibility(View.VISIBLE);
				}
				// if expired or fail
				if (current.getStatus().equals(STATUS_REUSED)
						|| current.getOrderStatus().equals("SUCCESS")
						|| current.getOrderStatus().equals("COMPLAINT")
						|| (current.getStatus().equals(STATUS_ORDERTAKEN) && current.getOrderStatus().isEmpty()))  {
					// do nothing
				} else {
					if (result.get(p).isAdmin()) {
						driver_arrive_time = getString(R.string.Order_FailToContact_with_admin);
						recordstatus.setTextColor(Color.parseColor("#ff0000"));
					} else {
						driver_arrive_time = getString(R.string.Order_FailToContact);
						recordstatus.setTextColor(Color.parseColor("#ff0000"));
					}

					arrivedTime = "";
				}
				// Example: a non-admin order with arriveTime 1 shows the finish text, the
				// registration line with the plate, then the five-minute text. For an admin order
				// the first two parts are empty, so the text starts with two spaces.
				recordstatus.setText(driver_arrive_time + " " + driver_license_no + " " + arrivedTime);
				if (result.get(p).getName() != null) {
					callButton.setVisibility(View.VISIBLE);
					callButton.setText("        "
							+ getActivity().getResources().getString(R.string.driver) + "("
									+ result.get(p).getName() + ")");
				} else {
					callButton.setVisibility(View.INVISIBLE);
				}
				call_label.setVisibility(View.GONE);
				cancel_hints_label.setVisibility(View.VISIBLE);
			}

			// Cancelled orders show the cancelled text with delete and full-pay reuse, and hide
			// cancel, report and the countdown controls.
			if (current.getStatus().equals(STATUS_CANCEL)) {
				// CANCEL
				cancelButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				recordstatus.setText(getString(R.string.canceled));
				recordstatus.setTextColor(Color.parseColor("#ff0000"));
				cancel_hints_label.setVisibility(View.GONE);
				realTimeModifyOrderLayout.setVisibility(View.GONE);
				orderTimerTextview.setVisibility(View.GONE);
				realTimeModifyPriceLayout.setVisibility(View.GONE);
				reportButton.setVisibility(View.INVISIBLE);
				fullpayButton.setVisibility(View.VISIBLE);
			}

			// A client-missing order also rebinds the call button to the hotline chooser,
			// replacing any direct driver call set earlier.
			if (current.getOrderStatus().equals("CLIENT_MISSING")) {
				// CLIENT MISSING
				cancelButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				recordstatus.setText(getString(R.string.client_missing_order));
				recordstatus.setTextColor(Color.parseColor("#ff0000"));
				cancel_hints_label.setVisibility(View.GONE);
				callLayout.setVisibility(View.VISIBLE);
				callBottomLayout.setVisibility(View.VISIBLE);
				callButton.setVisibility(View.VISIBLE);
				callButton.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						callAdmin(activeOrderTemp);
					}
				});
				realTimeModifyOrderLayout.setVisibility(View.GONE);
				orderTimerTextview.setVisibility(View.GONE);
				realTimeModifyPriceLayout.setVisibility(View.GONE);
				fullpayButton.setVisibility(View.VISIBLE);
				reportButton.setVisibility(View.INVISIBLE);
			}

			// Does the same rebinding as CLIENT_MISSING, and also shows the reuse button and the
			// call label.
			if (current.getOrderStatus().equals("WRONG_PRESS")) {
				// DRIVER WRONG PRESS
				cancelButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				reactivateButton.setVisibility(View.VISIBLE);
				recordstatus.setText(getString(R.string.driver_wrong_press_order));
				recordstatus.setTextColor(Color.parseColor("#ff0000"));
				call_label.setVisibility(View.VISIBLE);
				callLayout.setVisibility(View.VISIBLE);
				callBottomLayout.setVisibility(View.VISIBLE);
				callButton.setVisibility(View.VISIBLE);
				callButton.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						callAdmin(activeOrderTemp);
					}
				});
				cancel_hints_label.setVisibility(View.GONE);
				fullpayButton.setVisibility(View.VISIBLE);
				reportButton.setVisibility(View.INVISIBLE);
				realTimeModifyOrderLayout.setVisibility(View.GONE);
				orderTimerTextview.setVisibility(View.GONE);
				realTimeModifyPriceLayout.setVisibility(View.GONE);
			}

			// Runs after the call-driver block and replaces its status text with the
			// fail-to-contact text, picked by isAdmin().
			if (current.getOrderStatus().equals("UNABLE_TO_REACH")) {
				// UNABLE TO REACH
				cancelButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				if (result.get(p).isAdmin()) {
					recordstatus.setText(getString(R.string.Order_FailToContact_with_admin));
				} else {
					recordstatus.setText(getString(R.string.Order_FailToContact));
				}

				recordstatus.setTextColor(Color.parseColor("#ff0000"));
				realTimeModifyOrderLayout.setVisibility(View.GONE);
				orderTimerTextview.setVisibility(View.GONE);
				realTimeModifyPriceLayout.setVisibility(View.GONE);
				fullpayButton.setVisibility(View.VISIBLE);
				reportButton.setVisibility(View.INVISIBLE);
			}

			// Expired and reused orders show the no-taxi text with reuse, full pay and delete.
			if (current.getStatus().equals(STATUS_EXPIRED)
					|| current.getStatus().equals(STATUS_REUSED)) {
				// EXPIRED
				cancelButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				reactivateButton.setVisibility(View.VISIBLE);
				recordstatus.setText(getString(R.string.No_taxi_available));
				recordstatus.setTextColor(Color.parseColor("#ff0000"));
				cancel_hints_label.setVisibility(View.GONE);
				fullpayButton.setVisibility(View.VISIBLE);
				reportButton.setVisibility(View.INVISIBLE);
				realTimeModifyOrderLayout.setVisibility(View.GONE);
				orderTimerTextview.setVisibility(View.GONE);
				realTimeModifyPriceLayout.setVisibility(View.GONE);
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date nowDate = new Date(System.currentTimeMillis());
			String timeNeeded = result.get(p).getTimeNeeded();
			String sysDate = sdf.format(nowDate);
			try {
				Date d1 = sdf.parse(sysDate);
				if (timeNeeded != null) {
					Date d2 = sdf.parse(timeNeeded);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String strCreateDate = result.get(p).getCreateDate();
			sdf2.format(Calendar.getInstance().getTime());
			// Defaults to the current time, so a create date that fails to parse shows as now;
			// otherwise the parsed date is formatted back with the same pattern.
			Date createDate = new Date();
			try {
				createDate = sdf2.parse(strCreateDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			recordTime.setText(sdf2.format(createDate));
			OrderDataObject orderDataObject = result.get(p);
			// The options text is prefixed with the Other_options label even when
			// getAdditionalOptions returns an empty string.
			String options = getAdditionalOptions(orderDataObject);
			String remarksText = orderDataObject.getRemarks();
			other_options.setText(getString(R.string.Other_options) + " " + options);
			// Remarks are shown only when longer than one character; null, empty or
			// single-character remarks hide the line.
			if (remarksText != null && remarksText.length() > 1) {
				remarks.setText(getString(R.string.remarks_field) + " " + remarksText);
				remarks.setVisibility(View.VISIBLE);
			} else {
				remarks.setVisibility(View.GONE);
			}

			// This runs after every status block, so it can hide the map button they showed: admin
			// orders lose it in every case, and others keep it only when driver location fetching
			// is allowed.
			if (result.get(p).isAdmin()) {
				mapButton.setVisibility(View.GONE);
			} else {
				if (!result.get(p).isAllowDriverLocationFetch()) {
					mapButton.setVisibility(View.GONE);
				}
			}
			// payment method icons
			switch (result.get(p).getPaymentMethod()) {
				// The client's own payment method uses the same 1, 2, 3 scheme as the driver
				// icons; other values keep the layout's icons.
				case 1:
					self_payment_cash_icon.setBackgroundDrawable(getActivity().getResources()
																	.getDrawable(R.drawable.cash));
					self_payment_cash_icon.setAlpha(1f);
					self_payment_alipay_icon.setBackgroundDrawable(getActivity().getResources()
																	.getDrawable(R.drawable.alipay_icon_no_text_disabled));
					self_payment_alipay_icon.setAlpha(0.2f);
					break;
				case 2:
					self_payment_cash_icon.setBackgroundDrawable(getActivity().getResources()
																	.getDrawable(R.drawable.cash_disable));
					self_payment_cash_icon.setAlpha(0.2f);
					self_payment_alipay_icon.setBackgroundDrawable(getActivity().getResources()
																	.getDrawable(R.drawable.alipay_icon_no_text));
					self_payment_alipay_icon.setAlpha(1f);
					break;
				case 3:
					self_payment_cash_icon.setBackgroundDrawable(getActivity().getResources()
																	.getDrawable(R.drawable.cash));
					self_payment_cash_icon.setAlpha(1f);
					self_payment_alipay_icon.setBackgroundDrawable(getActivity().getResources()
																	.getDrawable(R.drawable.alipay_icon_no_text));
					self_payment_alipay_icon.setAlpha(1f);
					break;
				default:
					break;
			}

			return rowView;
		}

		/**
		 * A null list counts as empty, so the ListView shows no rows.
		 */
		@Override
		public int getCount() {
			if (this.result != null)
				return result.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	/**
	 * Runs on the Timer's background thread each interval and calls checkOwnOrderAPI for the
	 * current page.
	 */
	public class timerTask extends TimerTask {

		@Override
		public void run() {
			checkOwnOrderAPI();
		}

	}

	/**
	 * Sets the six price buttons' backgrounds for a state from 0 to 6. States 0 to 5 highlight the
	 * full-price button plus that many tip buttons in order, so state 3 highlights full, 10, 20
	 * and 30; state 6 shows all six unselected, and any other value changes nothing.
	 */
	private void changePriceBtnView(int state, Button appPrice0Btn,
										Button appPrice10Btn,
											Button appPrice20Btn,
												Button appPrice30Btn,
													Button appPrice50Btn,
														Button appPrice100Btn) {
		switch (state) {
			case 0:
				appPrice0Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_full_selected));
				appPrice10Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_10));
				appPrice20Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_20));
				appPrice30Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_30));
				appPrice50Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_50));
				appPrice100Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_100));
				break;
			case 1:
				appPrice0Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_full_selected));
				appPrice10Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_10_selected));
				appPrice20Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_20));
				appPrice30Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_30));
				appPrice50Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_50));
				appPrice100Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_100));
				break;
			case 2:
				appPrice0Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_full_selected));
				appPrice10Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_10_selected));
				appPrice20Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_20_selected));
				appPrice30Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_30));
				appPrice50Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_50));
				appPrice100Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_100));
				break;
			case 3:
				appPrice0Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_full_selected));
				appPrice10Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_10_selected));
				appPrice20Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_20_selected));
				appPrice30Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_30_selected));
				appPrice50Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_50));
				appPrice100Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_100));
				break;
			case 4:
				appPrice0Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_full_selected));
				appPrice10Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_10_selected));
				appPrice20Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_20_selected));
				appPrice30Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_30_selected));
				appPrice50Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_50_selected));
				appPrice100Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_100));
				break;
			case 5:
				appPrice0Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_full_selected));
				appPrice10Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_10_selected));
				appPrice20Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_20_selected));
				appPrice30Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_30_selected));
				appPrice50Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_50_selected));
				appPrice100Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_100_selected));
				break;
			case 6:
				appPrice0Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_full));
				appPrice10Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_10));
				appPrice20Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_20));
				appPrice30Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_30));
				appPrice50Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_50));
				appPrice100Btn.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.app_pirce_100));
				break;
			default:
				break;
		}
	}

	/**
	 * Asks for confirmation, then sends the new tip amount for the order; the buttons are redrawn
	 * only when the reload after success rebuilds the row.
	 */
	private void requestUpdateOrderAPI(final int oID,
	                                   final int buttonID, Button appPrice0Btn,
											Button appPrice10Btn,
												Button appPrice20Btn,
													Button appPrice30Btn,
														Button appPrice50Btn,
															Button appPrice100Btn) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.change_price_alert));
		builder.setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// buttonID 1 to 6 maps to 0, 10, 20, 30, 50 and 100; an id outside
								// that range keeps 0.
								int tips = 0;
								switch (buttonID) {
									case 1:
										tips = 0;
										break;
									case 2:
										tips = 10;
										break;
									case 3:
										tips = 20;
										break;
									case 4:
										tips = 30;
										break;
									case 5:
										tips = 50;
										break;
									case 6:
										tips = 100;
										break;
								}

								// The second argument is true on every call from here; success
								// reloads the list, and errors use the usual
								// message-or-no-connection fallback.
								RequestAPIManager.getInstance(getActivity())
										.clientUpdateOrderAPI(
												oID, true, tips,
														new APIDataResponseStringInterface() {

									@Override
									public void onResponse(String response, String friendlyName) {
										checkOwnOrderAPI();
									}

									@Override
									public void onErrorResponse(String error, String friendlyName) {
										try {
											UploadErrorResponseObject responseData = new Gson().fromJson(error, UploadErrorResponseObject.class);
											DialogManager.getInstance(getActivity()).showToast(responseData.getMsg());
										} catch (Exception e) {
											DialogManager.getInstance(getActivity()).showToast(getString(R.string.No_connection));
										}
									}
								});
							}

						});
		builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
							}

						}).show();
	}
}
