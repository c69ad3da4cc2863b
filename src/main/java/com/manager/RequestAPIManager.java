/*
 * Wraps the app's server calls behind one shared object. Each public request method checks
 * connectivity, creates an apiRequest, picks the domain and header from the current locale, fills
 * a string parameter map (usually with the device id stored under "uuid" in the "uuidInfo"
 * preferences), attaches a callback and starts it with getAPIData. Replies are parsed with Gson
 * into BaseReponseObject, and only errorCode 1 reaches the caller's onResponse, with code "1".
 * Every other outcome goes to the caller's onErrorResponse, in most methods with code "2". Methods
 * that show the loading dialog keep it in a final local so that either callback can dismiss it
 * before reporting.
 */
package com.manager;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.example.network.APIDataResponeInterface;
import com.example.network.apiRequest;
import com.google.gson.Gson;
import com.madmadgroup.godtaxi.R;

import java.util.HashMap;

import object.BaseReponseObject;
import object.UploadErrorResponseObject;

/**
 * Keeps no per-request state apart from the bound context. Each request method builds its own
 * apiRequest, parameter map and callback, so two calls in flight share only that context and the
 * singleton itself.
 */
public class RequestAPIManager {

    /**
     * Created lazily by getInstance on the first call and never cleared afterwards, so the whole
     * process uses one instance.
     */
    private static RequestAPIManager instance;
    /**
     * Used for the connectivity service, the preferences, string resources and the loading
     * dialogs. It is replaced on every getInstance call, and callbacks read it when they run, so
     * they use whichever context was bound most recently.
     */
    private Context context;

    /**
     * Private so that getInstance is the only way to obtain the object, which also guarantees the
     * context field has been set before any method runs.
     */
    private RequestAPIManager() {
    }


    /**
     * Returns the shared instance, bound to the given context.
     */
    public static synchronized RequestAPIManager getInstance(Context context) {
        // The method is synchronized, so concurrent first calls cannot both see null and create
        // two instances.
        if (instance == null) {
            instance = new RequestAPIManager();
        }
        // Assigned on every call, not only when the instance is created, so a caller from a new
        // screen rebinds the shared object to its own context.
        instance.context = context;
        return instance;
    }


    /**
     * Returns true as soon as any network listed by the connectivity service is in the CONNECTED
     * state. It returns false when the service is unavailable, when the list is null, or when
     * every entry is in some other state such as CONNECTING or DISCONNECTED. All request methods
     * except checkOwnOrderAPIRequest call it first and, on false, report the no-connection text
     * without sending anything.
     */
    public boolean checkNetwork() {
        boolean flag = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                // Scans the entries in order and stops at the first connected one, so the order of
                // the array never changes the result.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        flag = true;
                        break;
                    }
                }
            }
        }
        return flag;
    }





    /**
     * Each call creates and shows a new dialog and returns it. The request that showed it hands
     * it to hideLoadingHUD, so calls that overlap each close their own dialog.
     */
    private ProgressDialog showLoadingHUD(){
        // Empty title and message are passed because the next call replaces the whole content with
        // the progress_dialog layout.
        ProgressDialog loadingProgressDialog = ProgressDialog.show(context, "", "");
        loadingProgressDialog.setContentView(R.layout.progress_dialog);
        // Set to indeterminate because no progress value is ever reported to these dialogs.
        loadingProgressDialog.setIndeterminate(true);
        loadingProgressDialog.show();
        return loadingProgressDialog;
    }

    /**
     * Dismisses the dialog that the request showed.
     */
    private void hideLoadingHUD(ProgressDialog loadingHUD){
        // The null check lets callers pass a dialog reference without checking it first.
        if(loadingHUD!=null){
            loadingHUD.dismiss();
        }
    }



    /**
     * Sends the phone number and the stored device id to the requestVerify endpoint. Unlike most
     * methods here, a reply whose errorCode is not 1 passes on the server's msg together with that
     * errorCode as the code string, and an HTTP error passes the msg and status read from the
     * error body.
     */
    public void requestVerify(String phone,final APIDataResponseStringInterface mAPIDataResponeInterface){
        // The check runs before the dialog is created, so when offline the caller is told at once
        // with code "2", no dialog appears and no request is sent.
        if (!checkNetwork()) {
            mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
            return;
        }
        final ProgressDialog loadingHUD = showLoadingHUD();
        // When no uuid has ever been stored, the default empty string is sent as the deviceId.
        SharedPreferences pre = context.getSharedPreferences(
                "uuidInfo", Context.MODE_PRIVATE);

        apiRequest request = new apiRequest();
        HashMap<String, String> param = new HashMap<String,String>();
        param.put("phone", phone);
        param.put("deviceId", pre.getString("uuid", ""));
        // The comparison is exact and case-sensitive: only "EN" selects the English domain and the
        // "en" header, and any other value selects the TC domain and the "tc" header.
        if (UtiltiesManager.getLanguageLocale(context).equals("EN")) {
            request.setDomain(Constraint.apiUriEN);
            request.setHeader("en");
        } else {
            request.setDomain(Constraint.apiUriTC);
            request.setHeader("tc");
        }
        request.setAPIURL("requestVerify");
        request.setParams(param);
        request.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes whatever the outcome,
                // including a parse failure.
                hideLoadingHUD(loadingHUD);
                Gson gson = new Gson();
                try {
                    // Gson returns null for an empty body, so the getErrorCode call then throws
                    // and the catch reports the no-connection text. A body that is not valid JSON
                    // throws inside fromJson and ends in the same catch.
                    BaseReponseObject responseObj = gson.fromJson(response, BaseReponseObject.class);
                    // Only errorCode 1 reaches onResponse. Any other code goes to onErrorResponse
                    // with the server's msg, and a body that does not parse as the no-connection
                    // text.
                    if (responseObj.getErrorCode() == 1 ) {
                        // The raw response string is handed on, not the parsed object, so the
                        // caller parses the fields it needs itself.
                        mAPIDataResponeInterface.onResponse(response,"1");
                    } else {
                        // The numeric code is turned into text by concatenation: an errorCode of 0
                        // reaches the caller as the code "0".
                        mAPIDataResponeInterface.onErrorResponse(responseObj.getMsg(), responseObj.getErrorCode()+"");
                    }
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD(loadingHUD);
                Gson gson = new Gson();
                try {
                    // networkResponse is null when no HTTP response arrived, so this dereference
                    // throws and the catch supplies the no-connection text. The same happens when
                    // the body does not parse. The bytes are decoded with the platform default
                    // charset.
                    UploadErrorResponseObject  errorResponse =gson.fromJson(
                            new String( error.networkResponse.data), UploadErrorResponseObject.class) ;
                    // The parsed status becomes the code string: a status of 422, for example,
                    // reaches the caller as "422".
                    mAPIDataResponeInterface.onErrorResponse(errorResponse.getMsg(), errorResponse.getStatus()+"");
                }catch (Exception e){
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }

            }
        });

        // Called last, after the callback is attached. Every method here that sets parameters
        // passes 2, except clientUpdateOrderAPI, which passes 3; methods that send no parameters
        // pass 1.
        request.getAPIData(2);

    }





    /**
     * Same flow as requestVerify, including the msg and errorCode handling on failure, but against
     * the getVerifyStatus endpoint. The two methods differ only in the endpoint name.
     */
    public void getVerifyStatus(String phone,final APIDataResponseStringInterface mAPIDataResponeInterface){
        if (!checkNetwork()) {
            mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
            return;
        }
        // Shown only after the connectivity check passes. The reference stays local to this call,
        // so an overlapping call cannot dismiss it.
        final ProgressDialog loadingHUD = showLoadingHUD();

        SharedPreferences pre = context.getSharedPreferences(
                "uuidInfo", Context.MODE_PRIVATE);

        apiRequest request = new apiRequest();
        HashMap<String, String> param = new HashMap<String,String>();
        param.put("phone", phone);
        // The same stored uuid as requestVerify, so the server can match this status query to the
        // earlier verification request from this device.
        param.put("deviceId", pre.getString("uuid", ""));
        if (UtiltiesManager.getLanguageLocale(context).equals("EN")) {
            request.setDomain(Constraint.apiUriEN);
            request.setHeader("en");
        } else {
            request.setDomain(Constraint.apiUriTC);
            request.setHeader("tc");
        }
        request.setAPIURL("getVerifyStatus");
        request.setParams(param);
        request.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                hideLoadingHUD(loadingHUD);
                Gson gson = new Gson();
                try {
                    BaseReponseObject responseObj = gson.fromJson(response, BaseReponseObject.class);
                    // An errorCode of 1 passes the raw body with "1". Any other code, such as 2,
                    // arrives as onErrorResponse(msg, "2").
                    if (responseObj.getErrorCode() == 1 ) {
                        mAPIDataResponeInterface.onResponse(response,"1");
                    } else {
                        mAPIDataResponeInterface.onErrorResponse(responseObj.getMsg(), responseObj.getErrorCode()+"");
                    }
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD(loadingHUD);
                Gson gson = new Gson();
                try {
                    // Both a missing response and an unparseable error body fall through to the
                    // no-connection text with code "2".
                    UploadErrorResponseObject  errorResponse =gson.fromJson(
                            new String( error.networkResponse.data), UploadErrorResponseObject.class) ;
                    mAPIDataResponeInterface.onErrorResponse(errorResponse.getMsg(), errorResponse.getStatus()+"");
                }catch (Exception e){
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }

            }
        });

        request.getAPIData(2);

    }




    /**
     * Posts a new order. The nine values from deviceId to paymentMethod are put into the map on
     * every call, while secondEndPoint, timeNeeded, flags, remarks and stops are added only when
     * non-null, so passing null for any of those five leaves its key out of the request entirely.
     * All values are strings, so the caller must already have formatted tips and coordinates.
     */
    public void createOrderAPIRequest(String tips, String clientPhone, String startPoint,
                                      String endPoint, String secondEndPoint,String pushToken,
                                      String timeNeeded,String flags, String remarks,String stops,
                                      String paymentMethod,String longitude,String latitude,
                                      final APIDataResponseStringInterface mAPIDataResponeInterface){

        if (!checkNetwork()) {
            mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
            return;
        }
        final ProgressDialog loadingHUD = showLoadingHUD();


        SharedPreferences pre = context.getSharedPreferences(
                "uuidInfo", Context.MODE_PRIVATE);

        apiRequest request = new apiRequest();
        HashMap<String, String> param = new HashMap();
        // HashMap accepts null values, so a null required argument is still stored under its key;
        // what is then sent for it depends on apiRequest.
        param.put("deviceId", pre.getString("uuid", ""));
        param.put("clientPhone", clientPhone);
        param.put("startPoint",startPoint);
        param.put("endPoint", endPoint);
        param.put("pushToken", pushToken);
        param.put("longitude", longitude);
        param.put("latitude", latitude);
        param.put("tips", tips);
        param.put("paymentMethod",paymentMethod);
        // Each optional key is tested separately, so any combination of the five can be sent; an
        // empty string is still sent, since only null is skipped.
        if(secondEndPoint!=null){
            param.put("secondEndPoint",secondEndPoint);
        }
        if(timeNeeded!=null){
            param.put("timeNeeded",timeNeeded);
        }
        if(flags!=null){
            param.put("flags",flags);
        }
        if(remarks!=null){
            param.put("remarks",remarks);
        }
        if(stops!=null){
            param.put("stops",stops);
        }

        if (UtiltiesManager.getLanguageLocale(context).equals("EN")) {
            request.setDomain(Constraint.apiUriEN);
            request.setHeader("en");
        } else {
            request.setDomain(Constraint.apiUriTC);
            request.setHeader("tc");
        }
        request.setParams(param);
        request.setAPIURL("order");
        request.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                hideLoadingHUD(loadingHUD);
                Gson gson = new Gson();
                try {
                    BaseReponseObject responseObj = gson.fromJson(response, BaseReponseObject.class);
                    // Success handling matches requestVerify: the raw body goes to the caller with
                    // "1".
                    if (responseObj.getErrorCode() == 1 ) {
                        mAPIDataResponeInterface.onResponse(response,"1");
                    } else {
                        // A refused order reaches the caller as the server's msg plus its
                        // errorCode as text, so the caller can show the reason.
                        mAPIDataResponeInterface.onErrorResponse(responseObj.getMsg(), responseObj.getErrorCode()+"");
                    }
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD(loadingHUD);
                Gson gson = new Gson();
                try {
                    // Logged before parsing, so every network failure for this endpoint is
                    // recorded, even one whose body then parses cleanly. getMessage may be null,
                    // which concatenates as the text "null".
                    Crashlytics.logException(new Throwable("createOrderAPIRequest try onErrorResponse" +error.getMessage()));

                    UploadErrorResponseObject  errorResponse =gson.fromJson(
                            new String( error.networkResponse.data), UploadErrorResponseObject.class) ;
                    mAPIDataResponeInterface.onErrorResponse(errorResponse.getMsg(), errorResponse.getStatus()+"");
                }catch (Exception e){
                    // A second record notes why the error body could not be read, such as the
                    // exception thrown when networkResponse was null.
                    Crashlytics.logException(new Throwable("createOrderAPIRequest catch onErrorResponse" + e.getMessage()));
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }

            }
        });

        // Passes 2, as do the other methods that send parameters, except clientUpdateOrderAPI.
        request.getAPIData(2);
    }

    /**
     * Fetches start-up data with no parameters and no device id, passing 1. Any errorCode other
     * than 1 hands the whole raw body to the caller with code "2", instead of the server's msg.
     * Offline, refused and unreadable replies all carry "2", so the caller can tell them apart
     * only by the text it receives.
     */
    public void getStartUpDataAPI(final APIDataResponseStringInterface mAPIDataResponeInterface){
        if (!checkNetwork()) {
            mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
            return;
        }
        final ProgressDialog loadingHUD = showLoadingHUD();



            apiRequest request = new apiRequest();

            if (UtiltiesManager.getLanguageLocale(context).equals("EN")) {
                request.setDomain(Constraint.apiUriEN);
                request.setHeader("en");

            } else {
                request.setDomain(Constraint.apiUriTC);

                request.setHeader("tc");
            }
            request.setAPIURL("startup");

            request.setApiDataResponeInterface(new APIDataResponeInterface() {
                @Override
                public void onResponse(String response) {
                    hideLoadingHUD(loadingHUD);

                    // A body that fails to parse is logged together with its raw text, and the
                    // caller gets the no-connection text.
                    try{
                        Gson gson = new Gson();
                        BaseReponseObject responseObj = gson.fromJson(response, BaseReponseObject.class);
                        if (responseObj.getErrorCode() == 1) {
                            mAPIDataResponeInterface.onResponse(response,"1");
                        } else {
                            // Unlike the verify and order calls, the unparsed body is passed as
                            // the message, not responseObj.getMsg().
                            mAPIDataResponeInterface.onErrorResponse(response,"2");
                        }
                    }catch(Exception e){
                        Crashlytics.log("getStartUpDataAPI Exception: "+response );
                        mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                    }

                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    hideLoadingHUD(loadingHUD);

                    // Volley leaves networkResponse null when no HTTP response was received at
                    // all.
                    NetworkResponse errorResponse = error.networkResponse;
                    // If no response body arrived, for example when no response was received at
                    // all, the caller gets the no-connection text.
                    if (errorResponse != null && errorResponse.data != null) {
                        // Whatever text the server sent in the error body is passed unchanged as
                        // the message, with the fixed code "2".
                        String errorBody = new String(errorResponse.data);
                        mAPIDataResponeInterface.onErrorResponse(errorBody, "2");
                    } else {
                        mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                    }
                }
            });

            // Passes 1, as do the other methods here that set no parameters.
            request.getAPIData(1);



    }


    /**
     * Cancels the order oid through cancelOrder/oid. The id is appended to the path exactly as
     * given, so it must already be a valid path segment, and a null oid produces the path
     * "cancelOrder/null".
     */
    public void cancelOrderAPIRequest(String oid,final APIDataResponseStringInterface mAPIDataResponeInterface){
        if (!checkNetwork()) {
            mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
            return;
        }
        final ProgressDialog loadingHUD = showLoadingHUD();


        SharedPreferences pre = context.getSharedPreferences(
                "uuidInfo", Context.MODE_PRIVATE);

        apiRequest request = new apiRequest();
        HashMap<String, String> param = new HashMap<String,String>();
        // Only the device id is sent in the body; the order itself is identified solely by the
        // path.
        param.put("deviceId", pre.getString("uuid", ""));

        if (UtiltiesManager.getLanguageLocale(context).equals("EN")) {
            request.setDomain(Constraint.apiUriEN);
            request.setHeader("en");
        } else {
            request.setDomain(Constraint.apiUriTC);
            request.setHeader("tc");
        }
        request.setParams(param);
        request.setAPIURL("cancelOrder/"+oid);
        request.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                hideLoadingHUD(loadingHUD);
                Gson gson = new Gson();
                try {
                    BaseReponseObject responseObj = gson.fromJson(response, BaseReponseObject.class);
                    if (responseObj.getErrorCode() == 1 ) {
                        mAPIDataResponeInterface.onResponse(response,"1");
                    } else {
                        // A refusal hands the caller the raw body with "2" rather than the parsed
                        // msg.
                        mAPIDataResponeInterface.onErrorResponse(response,"2");
                    }
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD(loadingHUD);
                NetworkResponse errorResponse = error.networkResponse;

                // Both checks are needed: networkResponse is null when nothing arrived, and its
                // data may still be null when a response was received.
                if (errorResponse != null && errorResponse.data != null) {
                    String errorBody = new String(errorResponse.data);
                    mAPIDataResponeInterface.onErrorResponse(errorBody,"2");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }
            }
        });

        // Passes 2, since this call sends parameters.
        request.getAPIData(2);
    }

    /**
     * Re-submits the earlier order oid through reuseOrder/oid with tips fixed at "0" and no
     * standardPrice key. It differs from fullpayReuseOrderAPIRequest only by that missing key.
     */
    public void reuseOrderAPIRequest(String oid,final APIDataResponseStringInterface mAPIDataResponeInterface){
        if (!checkNetwork()) {
            mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
            return;
        }
        final ProgressDialog loadingHUD = showLoadingHUD();


        apiRequest request = new apiRequest();

        if (UtiltiesManager.getLanguageLocale(context).equals("EN")) {
            request.setDomain(Constraint.apiUriEN);
            request.setHeader("en");
        } else {
            request.setDomain(Constraint.apiUriTC);
            request.setHeader("tc");
        }
        // The preferences are read after the domain is chosen; each setter is independent, and all
        // of them run before getAPIData.
        SharedPreferences pre = context.getSharedPreferences(
                "uuidInfo", Context.MODE_PRIVATE);


        HashMap<String, String> param = new HashMap();
        // The tip is always the literal "0"; this method cannot resend an order with a different
        // tip.
        param.put("tips", "0");
        param.put("deviceId", pre.getString("uuid", ""));
        request.setParams(param);
        request.setAPIURL("reuseOrder/"+oid);
        request.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                hideLoadingHUD(loadingHUD);
                Gson gson = new Gson();
                try {
                    BaseReponseObject responseObj = gson.fromJson(response, BaseReponseObject.class);
                    if (responseObj.getErrorCode() == 1 ) {
                        // Success passes the raw body, so the caller reads the reused order's
                        // details from it.
                        mAPIDataResponeInterface.onResponse(response,"1");
                    } else {
                        mAPIDataResponeInterface.onErrorResponse(response,"2");
                    }
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD(loadingHUD);
                NetworkResponse errorResponse = error.networkResponse;

                if (errorResponse != null && errorResponse.data != null) {
                    String errorBody = new String(errorResponse.data);
                    mAPIDataResponeInterface.onErrorResponse(errorBody,"2");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }
            }
        });

        // Passes 2, as the other methods that send parameters do.
        request.getAPIData(2);
    }


    /**
     * Uses the same reuseOrder/oid endpoint as reuseOrderAPIRequest but adds standardPrice "true".
     * That key is the only difference between the two requests.
     */
    public void fullpayReuseOrderAPIRequest(String oid,final APIDataResponseStringInterface mAPIDataResponeInterface){
        if (!checkNetwork()) {
            mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
            return;
        }

        final ProgressDialog loadingHUD = showLoadingHUD();
        apiRequest request = new apiRequest();

        if (UtiltiesManager.getLanguageLocale(context).equals("EN")) {
            request.setDomain(Constraint.apiUriEN);
            request.setHeader("en");
        } else {
            request.setDomain(Constraint.apiUriTC);
            request.setHeader("tc");
        }

        SharedPreferences pre = context.getSharedPreferences(
                "uuidInfo", Context.MODE_PRIVATE);

        HashMap<String, String> param = new HashMap();
        // Sent as the string "true" because every value in the map is a String.
        param.put("standardPrice", "true");
        param.put("tips", "0");
        param.put("deviceId", pre.getString("uuid", ""));

        request.setParams(param);
        request.setAPIURL("reuseOrder/"+oid);
        request.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                hideLoadingHUD(loadingHUD);
                Gson gson = new Gson();
                try {
                    BaseReponseObject responseObj = gson.fromJson(response, BaseReponseObject.class);
                    if (responseObj.getErrorCode() == 1 ) {
                        mAPIDataResponeInterface.onResponse(response,"1");
                    } else {
                        // Refusals again reach the caller as the raw body with code "2".
                        mAPIDataResponeInterface.onErrorResponse(response,"2");
                    }
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD(loadingHUD);
                NetworkResponse errorResponse = error.networkResponse;

                if (errorResponse != null && errorResponse.data != null) {
                    String errorBody = new String(errorResponse.data);
                    mAPIDataResponeInterface.onErrorResponse(errorBody,"2");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }
            }
        });

        request.getAPIData(2);
    }

    /**
     * Loads this device's orders with no connectivity check and no dialog, so it never blocks the
     * screen and, when offline, the failure arrives later through onErrorResponse rather than at
     * once. The device id goes in the path, and no parameter map is set.
     */
    public void checkOwnOrderAPIRequest(int startPage,final APIDataResponseStringInterface mAPIDataResponeInterface){
        apiRequest request = new apiRequest();

        if (UtiltiesManager.getLanguageLocale(context).equals("EN")) {
            request.setDomain(Constraint.apiUriEN);
            request.setHeader("en");
        } else {
            request.setDomain(Constraint.apiUriTC);
            request.setHeader("tc");
        }

        SharedPreferences pre = context.getSharedPreferences(
                "uuidInfo", Context.MODE_PRIVATE);
        // start stays 0 and limit grows with the page, so each call refetches every order from the
        // first one: startPage 1 gives limit 4, startPage 3 gives "?start=0&limit=12", and
        // startPage 0 gives limit 0.
        int limit =  startPage * 4;
        // With no stored uuid the path becomes "order/?start=0&limit=…", with nothing in the
        // device-id segment.
        request.setAPIURL("order/"+pre.getString("uuid", "")+"?start=0&limit="+ String.valueOf(limit));
        request.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                try{
                    Gson gson = new Gson();
                    BaseReponseObject responseObj = gson.fromJson(response, BaseReponseObject.class);
                    if (responseObj.getErrorCode() == 1) {
                        mAPIDataResponeInterface.onResponse(response,"1");
                    } else {
                        mAPIDataResponeInterface.onErrorResponse(response,"2");
                    }
                }catch(Exception e){
                    // The raw reply is logged so that an unparseable list response can be
                    // inspected later.
                    Crashlytics.log("checkOwnOrderAPIRequest Exception: "+response );
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }


            }

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse errorResponse = error.networkResponse;

                // A missing network response, the usual result when offline, gives the
                // no-connection text.
                if (errorResponse != null && errorResponse.data != null) {
                    String errorBody = new String(errorResponse.data);
                    mAPIDataResponeInterface.onErrorResponse(errorBody, "2");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }

            }
        });

        // Passes 1, since this call sends no parameter map.
        request.getAPIData(1);
    }


    /**
     * Deletes a single order record through deleteRecord/orderId, sending only the device id as a
     * parameter. orderId is appended as given, like the ids in the cancel and reuse paths.
     */
    public void clientDeleteRecordAPIRequest(String orderId, final APIDataResponseStringInterface mAPIDataResponeInterface){
        if (!checkNetwork()) {
            mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
            return;
        }
        final ProgressDialog loadingHUD = showLoadingHUD();
        apiRequest request = new apiRequest();


        HashMap<String, String> param = new HashMap<String,String>();

        SharedPreferences pre = context.getSharedPreferences(
                "uuidInfo", Context.MODE_PRIVATE);

        param.put("deviceId", pre.getString("uuid", ""));
        request.setParams(param);


        if (UtiltiesManager.getLanguageLocale(context).equals("EN")) {
            request.setDomain(Constraint.apiUriEN);
            request.setHeader("en");
        } else {
            request.setDomain(Constraint.apiUriTC);
            request.setHeader("tc");
        }
        // The id in the path is what sets this apart from clientDeleteRecordAllAPIRequest.
        request.setAPIURL("deleteRecord/"+orderId);
        request.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                hideLoadingHUD(loadingHUD);

                Gson gson = new Gson();
                try {
                    BaseReponseObject responseObj = gson.fromJson(response, BaseReponseObject.class);
                    if (responseObj.getErrorCode() == 1 ) {
                        mAPIDataResponeInterface.onResponse(response,"1");
                    } else {
                        // A refusal passes the raw body with "2".
                        mAPIDataResponeInterface.onErrorResponse(response,"2");
                    }
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD(loadingHUD);
                NetworkResponse errorResponse = error.networkResponse;

                if (errorResponse != null && errorResponse.data != null) {
                    String errorBody = new String(errorResponse.data);
                    mAPIDataResponeInterface.onErrorResponse(errorBody,"2");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }
            }
        });

        // Passes 2, since a parameter map is set.
        request.getAPIData(2);
    }


    /**
     * Identical to clientDeleteRecordAPIRequest except that the path is "deleteRecord" with no
     * order id; the device id is still the only parameter.
     */
    public void clientDeleteRecordAllAPIRequest(final APIDataResponseStringInterface mAPIDataResponeInterface){
        if (!checkNetwork()) {
            mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
            return;
        }
        final ProgressDialog loadingHUD = showLoadingHUD();
        apiRequest request = new apiRequest();

        HashMap<String, String> param = new HashMap<String,String>();

        SharedPreferences pre = context.getSharedPreferences(
                "uuidInfo", Context.MODE_PRIVATE);

        param.put("deviceId", pre.getString("uuid", ""));
        request.setParams(param);


        if (UtiltiesManager.getLanguageLocale(context).equals("EN")) {
            request.setDomain(Constraint.apiUriEN);
            request.setHeader("en");
        } else {
            request.setDomain(Constraint.apiUriTC);
            request.setHeader("tc");
        }
        // No id segment is appended here, unlike the single-record delete.
        request.setAPIURL("deleteRecord");
        request.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                hideLoadingHUD(loadingHUD);
                Gson gson = new Gson();
                try {
                    BaseReponseObject responseObj = gson.fromJson(response, BaseReponseObject.class);
                    if (responseObj.getErrorCode() == 1 ) {
                        mAPIDataResponeInterface.onResponse(response,"1");
                    } else {
                        mAPIDataResponeInterface.onErrorResponse(response,"2");
                    }
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD(loadingHUD);
                NetworkResponse errorResponse = error.networkResponse;

                if (errorResponse != null && errorResponse.data != null) {
                    String errorBody = new String(errorResponse.data);
                    mAPIDataResponeInterface.onErrorResponse(errorBody,"2");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }
            }
        });

        // Passes 2, as the single-record delete does.
        request.getAPIData(2);
    }

    /**
     * Polls driverLocation with the deviceId argument placed in the path, not the stored uuid. No
     * parameters are sent and it passes 1. Because it shows no dialog it can be called repeatedly,
     * for example on a timer, without stacking dialogs.
     */
    public void requestDriverLocationAPI(String deviceId,final APIDataResponseStringInterface mAPIDataResponeInterface){
        if (!checkNetwork()) {
            mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
            return;
        }

        apiRequest request = new apiRequest();
        if (UtiltiesManager.getLanguageLocale(context).equals("EN")) {
            request.setDomain(Constraint.apiUriEN);
            request.setHeader("en");
        } else {
            request.setDomain(Constraint.apiUriTC);
            request.setHeader("tc");
        }
        // A null deviceId would produce the path "driverLocation/null", since string concatenation
        // accepts null.
        request.setAPIURL("driverLocation/"+deviceId);
        // This request shows no dialog, so neither callback hides one.
        request.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                try {
                    BaseReponseObject responseObj = gson.fromJson(response, BaseReponseObject.class);
                    if (responseObj.getErrorCode() == 1 ) {
                        mAPIDataResponeInterface.onResponse(response,"1");
                    } else {
                        // A non-1 errorCode gives the caller the raw body with "2".
                        mAPIDataResponeInterface.onErrorResponse(response,"2");
                    }
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse errorResponse = error.networkResponse;

                if (errorResponse != null && errorResponse.data != null) {
                    String errorBody = new String(errorResponse.data);
                    mAPIDataResponeInterface.onErrorResponse(errorBody,"2");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }
            }
        });

        // Passes 1, as the other calls without parameters do.
        request.getAPIData(1);
    }


    /**
     * Updates order orderId through order/orderId with the price choice and tip, showing no
     * dialog. It is the only method here that passes 3 to getAPIData, and the path shares the
     * "order" base with createOrderAPIRequest and checkOwnOrderAPIRequest.
     */
    public void clientUpdateOrderAPI(int orderId, boolean standardPrice,int tips,final APIDataResponseStringInterface mAPIDataResponeInterface){
        if (!checkNetwork()) {
            mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
            return;
        }
        apiRequest request = new apiRequest();
        if (UtiltiesManager.getLanguageLocale(context).equals("EN")) {
            request.setDomain(Constraint.apiUriEN);
            request.setHeader("en");
        } else {
            request.setDomain(Constraint.apiUriTC);
            request.setHeader("tc");
        }

        SharedPreferences pre = context.getSharedPreferences(
                "uuidInfo", Context.MODE_PRIVATE);

        HashMap<String, String> param = new HashMap();
        // Both values become text by concatenation: standardPrice false gives "false", and tips 20
        // gives "20". A negative tip is sent unchanged, for example "-5".
        param.put("standardPrice", standardPrice+"");
        param.put("tips", tips+"");
        param.put("deviceId", pre.getString("uuid", ""));
        request.setParams(param);
        // The int id is appended directly: orderId 57 gives the path "order/57".
        request.setAPIURL("order/"+orderId);
        request.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                try {
                    BaseReponseObject responseObj = gson.fromJson(response, BaseReponseObject.class);
                    if (responseObj.getErrorCode() == 1 ) {
                        mAPIDataResponeInterface.onResponse(response,"1");
                    } else {
                        // Refusals reach the caller as the raw body with "2", like most of the
                        // order calls.
                        mAPIDataResponeInterface.onErrorResponse(response,"2");
                    }
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse errorResponse = error.networkResponse;

                if (errorResponse != null && errorResponse.data != null) {
                    String errorBody = new String(errorResponse.data);
                    mAPIDataResponeInterface.onErrorResponse(errorBody,"2");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }
            }
        });

        // The only call in this class that passes 3.
        request.getAPIData(3);

    }


    /**
     * Sends only the device id to updateLang. The language is never put in the parameters; the
     * domain and the en/tc header chosen above are the only language-dependent parts, so the call
     * reports whichever locale UtiltiesManager returns at that moment.
     */
    public void clientUpdateLangAPI(final APIDataResponseStringInterface mAPIDataResponeInterface){
        if (!checkNetwork()) {
            mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
            return;
        }
        apiRequest request = new apiRequest();

        if (UtiltiesManager.getLanguageLocale(context).equals("EN")) {
            request.setDomain(Constraint.apiUriEN);
            request.setHeader("en");
        } else {
            request.setDomain(Constraint.apiUriTC);
            request.setHeader("tc");
        }
        SharedPreferences pre = context.getSharedPreferences(
                "uuidInfo", Context.MODE_PRIVATE);


        HashMap<String, String> param = new HashMap();
        param.put("deviceId", pre.getString("uuid", ""));
        request.setParams(param);
        request.setAPIURL("updateLang");
        request.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                try{
                    Gson gson = new Gson();
                    BaseReponseObject responseObj = gson.fromJson(response, BaseReponseObject.class);
                    if (responseObj.getErrorCode() == 1) {
                        mAPIDataResponeInterface.onResponse(response,"1");
                    } else {
                        mAPIDataResponeInterface.onErrorResponse(response,"2");
                    }
                }catch(Exception e){
                    // The raw reply is logged under this method's name before the no-connection
                    // text is reported.
                    Crashlytics.log("clientUpdateLangAPI Exception: "+response );
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }




            }

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse errorResponse = error.networkResponse;

                if (errorResponse != null && errorResponse.data != null) {
                    String errorBody = new String(errorResponse.data);
                    mAPIDataResponeInterface.onErrorResponse(errorBody,"2");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }
            }
        });

        // Passes 2, as the other methods that set parameters do.
        request.getAPIData(2);
    }



    /**
     * Reads the rating data for order oid from comment/uuid/oid, with no parameters, and passes 1.
     * The dialog is shown after the path is built but still after the connectivity check, so an
     * offline call never shows it.
     */
    public void getOrderRateAPI(String oid,final APIDataResponseStringInterface mAPIDataResponeInterface){
        if (!checkNetwork()) {
            mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
            return;
        }

        apiRequest request = new apiRequest();
        if (UtiltiesManager.getLanguageLocale(context).equals("EN")) {
            request.setDomain(Constraint.apiUriEN);
            request.setHeader("en");
        } else {
            request.setDomain(Constraint.apiUriTC);
            request.setHeader("tc");
        }
        SharedPreferences pre = context.getSharedPreferences(
                "uuidInfo", Context.MODE_PRIVATE);

        // Both the stored uuid and the order id go in the path; a missing uuid leaves an empty
        // segment, as in "comment//12".
        request.setAPIURL("comment/"+pre.getString("uuid", "")+"/"+oid);


        // Shown after the request is configured but before it is sent, so both callbacks can still
        // dismiss it.
        final ProgressDialog loadingHUD = showLoadingHUD();
        request.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                hideLoadingHUD(loadingHUD);
                try{
                    Gson gson = new Gson();
                    BaseReponseObject responseObj = gson.fromJson(response, BaseReponseObject.class);
                    if (responseObj.getErrorCode() == 1) {
                        mAPIDataResponeInterface.onResponse(response,"1");
                    } else {
                        mAPIDataResponeInterface.onErrorResponse(response,"2");
                    }
                }catch(Exception e){
                    // The log label is written as it stands; it is the only record of which method
                    // produced the unparseable reply.
                    Crashlytics.log("rateDrierAPI Exception: "+response );
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }


            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD(loadingHUD);
                NetworkResponse errorResponse = error.networkResponse;

                if (errorResponse != null && errorResponse.data != null) {
                    String errorBody = new String(errorResponse.data);
                    mAPIDataResponeInterface.onErrorResponse(errorBody, "2");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }
            }
        });

        // Passes 1, since this call sends no parameters.
        request.getAPIData(1);
    }

    /**
     * Files a complaint about order oid through complaint/oid, sending content and rating as
     * strings. It is the only parameterised request here that sends no device id.
     */
    public void reportDriverAPIRequest(String oid,String content,String rating,final APIDataResponseStringInterface mAPIDataResponeInterface){
        if (!checkNetwork()) {
            mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
            return;
        }

        final ProgressDialog loadingHUD = showLoadingHUD();
        apiRequest request = new apiRequest();
        if (UtiltiesManager.getLanguageLocale(context).equals("EN")) {
            request.setDomain(Constraint.apiUriEN);
            request.setHeader("en");
        } else {
            request.setDomain(Constraint.apiUriTC);
            request.setHeader("tc");
        }
        HashMap<String, String> param = new HashMap();
        param.put("content", content);
        // rating arrives already as text, so the caller decides its format.
        param.put("rating", rating);
        request.setParams(param);
        request.setAPIURL("complaint/"+oid);
        request.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                hideLoadingHUD(loadingHUD);
                Gson gson = new Gson();
                try {
                    BaseReponseObject responseObj = gson.fromJson(response, BaseReponseObject.class);
                    if (responseObj.getErrorCode() == 1 ) {
                        mAPIDataResponeInterface.onResponse(response,"1");
                    } else {
                        // A refused complaint is passed on as the raw body with "2".
                        mAPIDataResponeInterface.onErrorResponse(response,"2");
                    }
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD(loadingHUD);
                NetworkResponse errorResponse = error.networkResponse;

                if (errorResponse != null && errorResponse.data != null) {
                    String errorBody = new String(errorResponse.data);
                    mAPIDataResponeInterface.onErrorResponse(errorBody,"2");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }
            }
        });

        // Passes 2, matching the other methods that send parameters.
        request.getAPIData(2);
    }

    /**
     * Fetches news with no parameters and no dialog, passing 1. It follows the same success and
     * error handling as the other calls that pass the raw body on refusal.
     */
    public void getNewsAPI(final APIDataResponseStringInterface mAPIDataResponeInterface){
        if (!checkNetwork()) {
            mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
            return;
        }
        apiRequest request = new apiRequest();
        if (UtiltiesManager.getLanguageLocale(context).equals("EN")) {
            request.setDomain(Constraint.apiUriEN);
            request.setHeader("en");
        } else {
            request.setDomain(Constraint.apiUriTC);
            request.setHeader("tc");
        }
        request.setAPIURL("news");
        request.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {

                Gson gson = new Gson();
                try {
                    BaseReponseObject responseObj = gson.fromJson(response, BaseReponseObject.class);
                    if (responseObj.getErrorCode() == 1 ) {
                        mAPIDataResponeInterface.onResponse(response,"1");
                    } else {
                        // Any errorCode other than 1 gives the caller the raw body with "2".
                        mAPIDataResponeInterface.onErrorResponse(response,"2");
                    }
                } catch (Exception e) {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse errorResponse = error.networkResponse;

                if (errorResponse != null && errorResponse.data != null) {
                    String errorBody = new String(errorResponse.data);
                    mAPIDataResponeInterface.onErrorResponse(errorBody,"2");
                } else {
                    mAPIDataResponeInterface.onErrorResponse(context.getResources().getString(R.string.No_connection),"2");
                }
            }
        });

        // Passes 1, like the other calls that set no parameter map.
        request.getAPIData(1);
    }




}
