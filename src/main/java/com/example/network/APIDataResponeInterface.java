/*
 * Receives an apiRequest answer: the raw body, or Volley's error.
 */
package com.example.network;

import com.android.volley.VolleyError;

public interface APIDataResponeInterface {
    void onResponse(String response);

    void onErrorResponse(VolleyError error);
}
