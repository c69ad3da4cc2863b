package com.manager;

/**
 * onOkClick gets the chosen payment method: 1 cash, 2 the second method, 3 both.
 */
public interface EPaymentDialogInterface {
    void onOkClick(int ePaymentType);

    void onCancelClick();
}
