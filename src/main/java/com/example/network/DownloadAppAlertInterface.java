/*
 * A single-action callback whose only method is onOkClick.
 */
package com.example.network;

public interface DownloadAppAlertInterface {
    void onOkClick();
}
