/*
 * Shows one advertised coupon full screen, as a video or an image, and adds it to the locally
 * stored coupon list when it is new. onCreate loads the held and used coupon lists from the
 * "couponList" preferences and calls couponAPI. The response decides whether the coupon counts as
 * new and which view plays it. A countdown then reveals the close cross. The cross's listener
 * saves the list, registers the coupon with the server when it is new, and finishes with result
 * 100, or 101 when nothing was added.
 */
package com.special.ResideMenuDemo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.example.network.APIDataResponeInterface;
import com.example.network.apiRequest;
import com.google.gson.Gson;
import com.madmadgroup.godtaxi.R;
import com.manager.Constraint;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import object.BaseReponseObject;
import object.CouponListObject;

public class AdActivity extends Activity {
	String TAG ="AdActivity";
	VideoView vv;
	ImageView iv,iv_cross;
	TextView tv_count;
	int countDown;
	SharedPreferences sp;
	/**
	 * True only while the fetched coupon is to be added; it picks the result code and whether the
	 * list is saved when the activity closes.
	 */
	boolean goToCouponList;
	/**
	 * Coupon parsed from the last successful response; it is assigned before goToCouponList can
	 * become true, so the cross listener can read it whenever that flag holds.
	 */
	CouponListObject newObject;
	
	/**
	 * Both lists are held in memory as loaded by CouponListFragment.loadArray; couponObjectList
	 * holds whole JSON responses, usedCouponIdList holds bare coupon ids.
	 */
	ArrayList<String> couponObjectList,usedCouponIdList;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ad);
		vv = (VideoView)findViewById(R.id.vv);
		iv = (ImageView)findViewById(R.id.iv);
		iv_cross =(ImageView)findViewById(R.id.iv_cross);
		tv_count = (TextView)findViewById(R.id.tv_count);
		sp = getSharedPreferences("couponList", MODE_PRIVATE);
		usedCouponIdList = CouponListFragment.loadArray(sp,"usedCouponIdList");
		couponObjectList = CouponListFragment.loadArray(sp,"couponObjectList");
		iv_cross.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// couponAPI appended the new coupon to couponObjectList in memory only; it reaches
				// storage here, just before the ownership request and finish.
				if(goToCouponList){
					CouponListFragment.saveArray(sp,"couponObjectList", couponObjectList);
					// The request is not awaited: finish runs straight after, and its response is
					// only logged.
					getCouponAPI(newObject.getData().getCoupon_id());
					setResult(100,null);
					finish();
				}else{
					setResult(101,null);
					finish();
				}
			}
		});
		
		
		couponAPI();
	}
	
	/**
	 * Requests the current ad coupon with no parameters. On error code 1 the same JSON is parsed
	 * twice, first for the code, then as a CouponListObject. The coupon is new unless hascoupon is
	 * "0", its id matches a stored coupon, or its id is in the used list; a new coupon's raw
	 * response string is appended to couponObjectList. A "video" type plays in vv, any other type
	 * downloads into iv. On a failed code or a network error the cross is shown at once, so the
	 * user can leave.
	 */
	private void couponAPI(){
		apiRequest req = new apiRequest();
		HashMap<String, String> params = new HashMap<String, String>();
		req.setParams(params);
		req.setDomain(Constraint.couponUri);
		req.setAPIURL("couponHandler.php?option=getcoupon");
		req.setApiDataResponeInterface(new APIDataResponeInterface() {
			
			@Override
			public void onResponse(String response) {
				Log.d(TAG,response);
				Gson gson = new Gson();
				BaseReponseObject mBaseReponse = gson.fromJson(response, BaseReponseObject.class);
				
				
				if(mBaseReponse.getErrorCode()==1){//成功
					newObject= gson.fromJson(response, CouponListObject.class);
								
					
					goToCouponList = true;
					
					if(newObject.getData().getHascoupon().equals("0")){
						goToCouponList = false;
					}else{
					}
					
					//比較是否已擁有
					if(goToCouponList){
						for(int i = 0; i < couponObjectList.size();i++){
							// Stored entries are whole response strings, so each is parsed again
							// to reach its coupon id; TextUtils.equals also counts two null ids as
							// equal.
							CouponListObject oldObject= gson.fromJson(couponObjectList.get(i), CouponListObject.class);
							
							if(TextUtils.equals(newObject.getData().getCoupon_id(), oldObject.getData().getCoupon_id())){
								goToCouponList = false;
								break;
							}
						}
					}
					//比較是否已用過
					if(goToCouponList && usedCouponIdList.size() >0){
						if(usedCouponIdList.contains(newObject.getData().getCoupon_id())){
							goToCouponList = false;
						}
					}
					
					if(goToCouponList){
						couponObjectList.add(response);
					}
					if(newObject.getData().getType().equals("video")){
						vv.setVideoURI(Uri.parse(newObject.getData().getUrl()));
						vv.setVisibility(View.VISIBLE);
						vv.start();
						//播放結束
						vv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// Ending the video closes the activity through the same listener
								// as the cross, even while the cross is still hidden.
								iv_cross.performClick();
							}
						});
						//開始
						vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							
							@Override
							public void onPrepared(MediaPlayer mp) {
								// The countdown starts only once playback is prepared, so it
								// tracks the video's position rather than time since the request.
								countDownCross();
							}
						});
					}else{
						// The image countdown is started in onPostExecute, so it begins only after
						// the download finishes.
						new DownloadImageTask(iv).execute(newObject.getData().getUrl());
						iv.setVisibility(View.VISIBLE);
					}
				}else{//失敗
					Log.d(TAG,"失敗:"+mBaseReponse.getErrorMessage());
					goToCouponList = false;
					iv_cross.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				iv_cross.setVisibility(View.VISIBLE);
			}
		});
		req.getAPIData(2);
	}
	
	/**
	 * Tells the server that this device owns the coupon, using the device id stored under "uuid"
	 * in the "uuidInfo" preferences; a missing uuid sends an empty string. The response is only
	 * logged and errors are ignored.
	 */
	private void getCouponAPI(String couponId){
		SharedPreferences sp =getSharedPreferences("uuidInfo", MODE_PRIVATE);
		
		apiRequest req = new apiRequest();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceID", sp.getString("uuid", ""));
		params.put("couponID", couponId);
		req.setParams(params);
		req.setAPIURL("couponHandler.php?option=owncoupon");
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
	
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    ImageView bmImage;

	    public DownloadImageTask(ImageView bmImage) {
	        this.bmImage = bmImage;
	    }

	    /**
	     * Opens the URL and decodes it on the background thread; any failure is logged and yields
	     * null, which onPostExecute still passes to the ImageView.
	     */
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

	    /**
	     * After the bitmap is set, a timer ticking every second from 1 s counts 5 down to 1 on
	     * tv_count. For example, it shows 5 at 1 s and 1 at 5 s. At 6 s, with countDown at 0, it
	     * hides the count, shows the cross and cancels itself. Each tick is posted to the UI
	     * thread because Timer runs on its own thread.
	     */
	    protected void onPostExecute(Bitmap result) {
	    	bmImage.setImageBitmap(result);
	    	tv_count.setVisibility(View.VISIBLE);
			//倒數
			countDown = 5;
			final Timer timer = new Timer();    
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
				
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(countDown==0){
								tv_count.setVisibility(View.GONE);
								iv_cross.setVisibility(View.VISIBLE);
								timer.cancel();
							}else{
								tv_count.setText(countDown+"");
								countDown--;
							}
						}
					});
				}
			}, 1000, 1000);
	    }
	}
	
	
	/**
	 * Video countdown: each second from 1 s it shows 5 minus the whole seconds played, so 2,300 ms
	 * played gives 5 - 2 = 3. Once 5,000 ms have played it hides the count, shows the cross and
	 * cancels the timer.
	 */
	public void countDownCross(){
		tv_count.setVisibility(View.VISIBLE);
		final Timer timer = new Timer();    
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
			
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A video shorter than 5 s closes the activity first, so finishing stops the
						// timer too.
						if(vv.getCurrentPosition()>=5000 || isFinishing()){
							tv_count.setVisibility(View.GONE);
							iv_cross.setVisibility(View.VISIBLE);
							timer.cancel();
						}else{
							tv_count.setText((5-(vv.getCurrentPosition()/1000))+"");
						}
					}
				});
			}
		}, 1000, 1000);
	}
	
	
	/**
	 * Left empty so Back does nothing; the activity closes only through iv_cross or the end of a
	 * video.
	 */
	@Override
	public void onBackPressed() {
	}
	
}
