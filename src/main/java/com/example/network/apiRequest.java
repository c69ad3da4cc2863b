/*
 * Callers set the parts they need and then call getAPIData. It builds a Volley StringRequest from
 * the fields' current values and adds it to one queue shared by every instance. Both listeners
 * forward straight to the set interface. The network work runs on Volley's own threads.
 */
package com.example.network;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.manager.Constraint;

import java.util.HashMap;
import java.util.Map;

/**
 * One API call on Volley: domain + API URL, the language as the Accept-Language header, the params as
 * form fields. The answer reaches the interface on the main thread. Without a domain the call goes to
 * the coupon service.
 */
public class apiRequest {

    /**
     * Shared by all instances and created lazily in getRequestQueue; NoCache means no answer is
     * reused from an earlier call.
     */
    private static RequestQueue requestQueue;

    private String domain = Constraint.couponUri;
    private String header;
    private String apiURL = "";
    /**
     * Starts empty, so a POST or PUT without setParams sends no fields. setParams keeps the
     * caller's map itself, which is read only when Volley builds the body.
     */
    private HashMap<String, String> params = new HashMap<String, String>();
    private APIDataResponeInterface apiDataResponeInterface;

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setAPIURL(String apiURL) {
        this.apiURL = apiURL;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setApiDataResponeInterface(APIDataResponeInterface apiDataResponeInterface) {
        this.apiDataResponeInterface = apiDataResponeInterface;
    }

    /**
     * method: 1 GET, 2 POST, 3 PUT.
     */
    public void getAPIData(int method) {
        // Any value other than 1 or 2, such as 0 or 4, also falls through to PUT.
        int volleyMethod = method == 1 ? Request.Method.GET
                : method == 2 ? Request.Method.POST : Request.Method.PUT;
        // Plain concatenation: couponUri plus "startup" gives ".../v2/startup", so the domain must
        // end with a slash.
        StringRequest request = new StringRequest(volleyMethod, domain + apiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        apiDataResponeInterface.onResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        apiDataResponeInterface.onErrorResponse(error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley asks for this only on requests that carry a body, so a GET sends no
                // fields.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // A null header sends no Accept-Language at all.
                if (header != null) {
                    headers.put("Accept-Language", header);
                }
                return headers;
            }
        };
        getRequestQueue().add(request);
    }

    /**
     * Synchronized so that two first calls cannot build and start two queues.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            requestQueue.start();
        }
        return requestQueue;
    }
}
