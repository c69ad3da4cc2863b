/*
 * Lists the coupons this device holds and lets the user view a coupon's details or mark it used.
 * Coupons and used ids are kept in the "couponList" preferences through the static saveArray and
 * loadArray, which AdActivity also calls, so both screens read the same keys. onCreateView loads
 * both lists and binds couponObjectList, whose entries are raw coupon JSON strings, to
 * CouponListAdapter. Each row's buttons open showDetailDialog or showComfirmDialog for its
 * position. Confirming moves the coupon's id into the used list, removes the coupon, saves both
 * lists, refreshes the adapter and reports the use to the server.
 */
package com.special.ResideMenuDemo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.example.network.APIDataResponeInterface;
import com.example.network.apiRequest;
import com.google.gson.Gson;
import com.madmadgroup.godtaxi.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import object.CouponListObject;

public class CouponListFragment extends Fragment
{
	
	
	String TAG="CouponListFragment";
	ListView lv;
	SharedPreferences sp;
	/**
	 * Loaded once per view creation; the dialogs and the adapter index into this same
	 * couponObjectList instance, so row positions match list indexes.
	 */
	ArrayList<String> couponObjectList,usedCouponIdList;
	CouponListAdapter adapter;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
    {
		//init
		 View view = inflater.inflate(R.layout.coupon_list, container, false);
		 lv = (ListView)view.findViewById(R.id.lv);
		 sp = getActivity().getSharedPreferences("couponList", Context.MODE_PRIVATE);
		 usedCouponIdList = CouponListFragment.loadArray(sp,"usedCouponIdList");
		 couponObjectList = CouponListFragment.loadArray(sp,"couponObjectList");
		 adapter = new CouponListAdapter(getActivity(),couponObjectList);
		lv.setAdapter(adapter);
		

		return view;
    }
	
	/**
	 * Asks for confirmation before using the coupon at position; setCancelable(false) means only
	 * the two buttons can close the dialog.
	 */
	public void showComfirmDialog(final int position){
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_confirm);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCancelable(false);
		TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		TextView tv_yes = (TextView) dialog.findViewById(R.id.tv_yes);
		TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
		tv_content.setText(getString(R.string.confirm_to_use));
		tv_yes.setText(getString(R.string.Confirm));
		tv_cancel.setText(getString(R.string.Cancel));

		tv_yes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Parsing happens before the remove below, because afterwards position refers to
				// the next coupon.
				Gson gson = new Gson();
				CouponListObject mCouponListObject = gson.fromJson(couponObjectList.get(position),CouponListObject.class);
				usedCouponIdList.add(mCouponListObject.getData().getCoupon_id());
				
				CouponListFragment.saveArray(sp,"usedCouponIdList", usedCouponIdList);
				couponObjectList.remove(position);
				CouponListFragment.saveArray(sp,"couponObjectList", couponObjectList);
				// The list passed is the instance the adapter already holds, so the call mainly
				// triggers notifyDataSetChanged to drop the removed row.
				adapter.updateData(getActivity() , couponObjectList);
				
				//API-使用優惠券
				useCouponAPI(mCouponListObject.getData().getCoupon_id());
				dialog.dismiss();
			}
		});

		tv_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	/**
	 * Shows the title, detail, start date and expiry date of the coupon at position, each after
	 * its string resource label and a colon.
	 */
	public void showDetailDialog(final int position){
		Gson gson = new Gson();
		CouponListObject mCouponListObject = gson.fromJson(couponObjectList.get(position),CouponListObject.class);
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_coupon_detail);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.setCancelable(false);
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		TextView tv_detail = (TextView) dialog.findViewById(R.id.tv_detail);
		TextView tv_start = (TextView) dialog.findViewById(R.id.tv_start);
		TextView tv_end = (TextView) dialog.findViewById(R.id.tv_end);
		TextView tv_ok = (TextView) dialog.findViewById(R.id.tv_ok);
		tv_title.setText(mCouponListObject.getData().getTitle());
		tv_detail.setText(getString(R.string.coupon_detail)+":"+mCouponListObject.getData().getDetail());
		tv_start.setText(getString(R.string.coupon_start)+":"+mCouponListObject.getData().getStartdate());
		tv_end.setText(getString(R.string.coupon_end)+":"+mCouponListObject.getData().getExpirydate());

		tv_ok.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
    /**
     * Adapter over raw coupon JSON strings; each row is parsed with Gson when it is bound, and a
     * row's id is simply its position.
     */
    public class CouponListAdapter extends BaseAdapter{
    	String TAG = "CouponListAdapter";
    	Context context;
    	ArrayList<String> objectList;
    	
    	public CouponListAdapter(Context context,ArrayList<String> objectList) {
    		this.context = context;
    		this.objectList = objectList;
    	}

    	public void updateData(Context context,ArrayList<String> objectList) {
    		this.context = context;
    		this.objectList = objectList;
    		CouponListAdapter.this.notifyDataSetChanged();
    	}
    	
    	@Override
    	public int getCount() {
    		return objectList.size();
    	}
    	
    	@Override
    	public String getItem(int position) {
    		return objectList.get(position);
    	}

    	@Override
    	public long getItemId(int position) {
    		return position;
    	}
    	@Override
    	public View getView(final int position, View convertView, ViewGroup parent) {
    		// A new holder is built on every call but is replaced by the tagged one whenever a
    		// recycled view arrives.
    		ViewHolder mHolder = new ViewHolder();
    		if (convertView == null) {
    			convertView = LayoutInflater.from(context).inflate(R.layout.li_coupon, parent, false);
    			mHolder.tv_detail = (TextView) convertView.findViewById(R.id.tv_detail);
    			mHolder.tv_use = (TextView) convertView.findViewById(R.id.tv_use);
    			mHolder.iv_coupon = (ImageView) convertView.findViewById(R.id.iv_coupon);
    			convertView.setTag(mHolder);
    		}else{
    			mHolder = (ViewHolder) convertView.getTag();
    		}
    		
    		Gson gson = new Gson();
			CouponListObject mCouponListObject = gson.fromJson(objectList.get(position),CouponListObject.class);
			// A download starts on every bind, recycled rows included, and sets whichever
			// ImageView the holder pointed to when it started.
			new DownloadImageTask(mHolder.iv_coupon).execute(mCouponListObject.getData().getUrl2());
			// Listeners are attached again on each bind so a recycled row acts on its current
			// position.
			mHolder.tv_use.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showComfirmDialog(position);
				}
			});
			mHolder.tv_detail.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showDetailDialog(position);
				}
			});
			
    		return convertView;
    	}
    	
    	class ViewHolder {
    		TextView tv_detail,tv_use;
    		ImageView iv_coupon;
    	}
    }
	
	/**
	 * Same fetch-and-decode as in AdActivity, but static and without a countdown; a failed
	 * download sets a null bitmap.
	 */
	private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap bitmap = null;
	        try {
	            InputStream in = new URL(urldisplay).openStream();
	            bitmap = BitmapFactory.decodeStream(in);
	            in.close();
	        } catch (Exception e) {
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();
	        }
	        return bitmap;
	    }

	    protected void onPostExecute(Bitmap result) {
	    	bmImage.setImageBitmap(result);
	    }
	}
	
	/**
	 * Reports the used coupon with the device id from "uuid" in the "uuidInfo" preferences, empty
	 * if missing. It is called after both local lists are saved, and the response is only logged.
	 */
	private void useCouponAPI(String couponId){
		SharedPreferences sp =getActivity().getSharedPreferences("uuidInfo", Context.MODE_PRIVATE);
		
		apiRequest req = new apiRequest();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceID", sp.getString("uuid", ""));
		params.put("couponID", couponId);
		req.setParams(params);
		req.setAPIURL("couponHandler.php?option=usecoupon");
		req.setApiDataResponeInterface(new APIDataResponeInterface() {
			
			@Override
			public void onResponse(String response) {
				Log.d(TAG,response);
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		req.getAPIData(2);
	}
	
	/**
	 * Stores the list as a size under whichList + "_size" and each item under whichList + "_" +
	 * index, committing each write separately. For "usedCouponIdList" with two ids, the keys are
	 * usedCouponIdList_size = 2, usedCouponIdList_0 and usedCouponIdList_1. Keys past a smaller
	 * new size stay in storage, but loadArray stops at the stored size and never reads them.
	 */
	public static void saveArray(SharedPreferences preferences,String whichList, ArrayList<String> items) { 
	    preferences.edit().putInt(whichList+ "_size", items.size()).commit(); 
	    for (int i = 0; i < items.size(); i++) { 
	        try {
	        	preferences.edit().remove(whichList+ "_" + i).commit();
	        }catch (Exception e) {}
	        
	        preferences.edit().putString(whichList+ "_" + i, items.get(i)).commit(); 
	    } 
	}
	
	/**
	 * Rebuilds the list from the keys saveArray writes; a missing size reads as 0 and gives an
	 * empty list, and a missing item key adds null.
	 */
	public static ArrayList<String> loadArray(SharedPreferences preferences,String whichList) { 
	    ArrayList<String> items = new ArrayList<String>(); 
	    int size = preferences.getInt(whichList+ "_size", 0);
	    
	    for (int i = 0; i < size; i++) { 
	        items.add(preferences.getString(whichList+ "_" + i, null));
	    } 
	      
	    return items;
	}
	
}
