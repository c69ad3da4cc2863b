/*
 * Each confirm press runs one chain: trim and check the text, send requestVerify, and on its
 * success read the status once. A status of "1" stores the phone through UserHandler and replaces
 * the task with MenuActivity. Any other status ends the chain until the next press. A failure at
 * either call shows the server's message as a toast.
 */
package com.special.ResideMenuDemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.network.UserHandler;
import com.google.gson.Gson;
import com.madmadgroup.godtaxi.R;
import com.manager.APIDataResponseStringInterface;
import com.manager.DialogManager;
import com.manager.RequestAPIManager;
import com.manager.UtiltiesManager;

import object.VerifyStatusObject;

/**
 * Binds a phone number to this device. Confirm sends the number to requestVerify, then reads
 * getVerifyStatus; once the server reports it verified, the number is stored and the menu is
 * started again as a fresh task.
 */
public class SMSVerificationActivity extends Activity {

    private EditText phoneEditText;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the layout strings use the chosen
        // language.
        UtiltiesManager.updateLanguageLocale(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_verification);

        phoneEditText = (EditText) findViewById(R.id.sms_phone_edittext);
        confirmButton = (Button) findViewById(R.id.sms_confirm_button);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so " 91234567 " is sent as "91234567" and a field of only spaces counts
                // as empty.
                String phone = phoneEditText.getText().toString().trim();
                if (phone.length() == 0) {
                    DialogManager.getInstance(SMSVerificationActivity.this).showToast(getString(R.string.enter_contact));
                } else {
                    requestVerify(phone);
                }
            }
        });
    }

    private void requestVerify(final String phone) {
        RequestAPIManager.getInstance(this).requestVerify(phone, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                // The status is read once; the response body and code are unused.
                checkVerifyStatus(phone);
            }

            @Override
            public void onErrorResponse(String message, String code) {
                DialogManager.getInstance(SMSVerificationActivity.this).showToast(message);
            }
        });
    }

    private void checkVerifyStatus(final String phone) {
        RequestAPIManager.getInstance(this).getVerifyStatus(phone, new APIDataResponseStringInterface() {
            @Override
            public void onResponse(String response, String code) {
                // Expects a JSON object. Its verified field is compared below as text, and a
                // missing field counts as not verified.
                VerifyStatusObject statusObject = new Gson().fromJson(response, VerifyStatusObject.class);
                // Not verified yet: stay on this screen.
                if (!"1".equals(statusObject.getVerified())) {
                    return;
                }

                // Stored before the restart, so it is already in place when MenuActivity opens.
                UserHandler.setVerifiedPhone(SMSVerificationActivity.this, phone);

                Intent intent = new Intent(SMSVerificationActivity.this, MenuActivity.class);
                // CLEAR_TASK takes effect only with NEW_TASK; together they drop every activity in
                // the task, so Back cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }

            @Override
            public void onErrorResponse(String message, String code) {
                DialogManager.getInstance(SMSVerificationActivity.this).showToast(message);
            }
        });
    }

}
