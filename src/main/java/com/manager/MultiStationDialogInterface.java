package com.manager;

/**
 * onOkClick gets the stations joined by commas and the stop count (1 to 3).
 */
public interface MultiStationDialogInterface {
    void onOkClick(String returnValues, int stopSelection);

    void onCancelClick();
}
