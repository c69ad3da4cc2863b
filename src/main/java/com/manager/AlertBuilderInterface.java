/*
 * Two-action callback: one method for OK, one for cancel.
 */
package com.manager;

public interface AlertBuilderInterface {
    void onOkClick();

    void onCancelClick();
}
