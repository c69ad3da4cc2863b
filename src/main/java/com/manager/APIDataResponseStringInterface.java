package com.manager;

/**
 * Answer of a RequestAPIManager call: the response body, or an error text, each with its status code.
 */
public interface APIDataResponseStringInterface {
    void onResponse(String response, String code);

    void onErrorResponse(String message, String code);
}
