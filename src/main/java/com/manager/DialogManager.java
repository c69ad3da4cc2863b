/*
 * Builds and shows the app's toasts, confirmation dialogs and full-screen popups through one
 * shared instance whose Context is replaced on each getInstance call. The toast methods enlarge
 * the default message text. The two AlertDialog helpers forward button presses to caller-supplied
 * callback interfaces and ignore any exception thrown while building. The four popup methods each
 * inflate a layout into a new PopupWindow stored in a single field, wire its buttons and show it
 * centred; results leave through callback interfaces or, for the rating popup, through a network
 * request. dismiss closes whatever popup that field holds, so only the most recently shown popup
 * can be closed through it.
 */
package com.manager;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.example.network.DownloadAppAlertInterface;
import com.madmadgroup.godtaxi.R;

import object.OrderRateObject;

/**
 * Used as a process-wide singleton; because the constructor is private, callers reach it only
 * through getInstance.
 */
public class DialogManager {

    /**
     * Created lazily on the first getInstance call and kept for the life of the class.
     */
    private static DialogManager instance;

    /**
     * Replaced by every getInstance call, so each show method uses the Context passed last.
     * Listeners below call getInstance(context) with this same field value, which leaves it
     * unchanged.
     */
    private Context context;

    /**
     * Holds the popup built by the most recent show method. Each show method overwrites it without
     * closing the previous popup, and dismiss sets it back to null after closing.
     */
    private PopupWindow popupWindow;

    private DialogManager() {}

    /**
     * Synchronized so two threads cannot both see a null instance and build separate objects. The
     * Context assignment runs on every call, even when the instance already exists.
     */
    synchronized public static DialogManager getInstance(Context context) {
        if (instance == null) {
            instance = new DialogManager();
        }
        instance.context = context;
        return instance;
    }

    //<editor-fold desc="Toast">
    public void showNoNetworkErrorToast() {
        // Long-duration toast for the no-connection message, with the text read from string
        // resources.
        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.No_connection), Toast.LENGTH_LONG);
        // Relies on the default toast view being a LinearLayout whose first child is the message
        // TextView. That text is then set to size 22 in scaled pixels, the default unit of
        // setTextSize.
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setTextSize(22);
        toast.show();
    }

    public void showToast(String message) {
        // Same text enlargement as the no-network toast, but with short duration and a
        // caller-supplied message. Here the view is cast only to ViewGroup, so any default layout
        // whose first child is the TextView works.
        Toast toast =  Toast.makeText(context, message, Toast.LENGTH_SHORT);
        ViewGroup group = (ViewGroup) toast.getView();
        TextView messageTextView = (TextView) group.getChildAt(0);
        messageTextView.setTextSize(22);
        toast.show();
    }
    //</editor-fold>

    //<editor-fold desc="Dialog">
    public void showOneButtonAlertDialogBuilder(String message, final DownloadAppAlertInterface mDownloadAppAlertInterface) {
        // Any exception while building or showing is caught and discarded. On failure no dialog
        // appears and the callback is never invoked.
        try {
            // Not cancellable, so the back key and outside touches do not close it; the Confirm
            // button is the only way out and calls onOkClick.
            new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setPositiveButton(context.getResources().getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mDownloadAppAlertInterface.onOkClick();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
        }
    }

    /**
     * Two-button confirmation using the AppCompat light dialog theme: Confirm calls onOkClick and
     * Cancel calls onCancelClick. It stays cancellable, so pressing back closes it without either
     * callback running. Exceptions are swallowed as in the one-button version.
     */
    public void showAlertDialogBuilder(String message, final AlertBuilderInterface mAlertBuilderInterface) {
        try {
            new AlertDialog.Builder(context, android.support.design.R.style.Theme_AppCompat_Light_Dialog)
                    .setMessage(message)
                    .setPositiveButton(context.getResources().getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mAlertBuilderInterface.onOkClick();
                        }
                    })
                    .setNegativeButton(context.getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mAlertBuilderInterface.onCancelClick();
                        }
                    })
                    .show();
        } catch (Exception e) {
        }

    }
    //</editor-fold>

    //<editor-fold desc="Report & Rating Dialog">
    public void showReportRatingDialog(String oID, String driverName, OrderRateObject orderRateObject) {
        // Shows a rating popup for one order. The top row of five images shows the driver's
        // average, and the five bottom buttons let the rider pick 1 to 5 stars. The confirm button
        // checks the pick and comment before sending them with the order id. When the order
        // already carries a rating, the popup becomes read-only and confirm only closes it.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.report_rating_dialog, null);
        // The main layout is inflated separately only to serve as the parent view passed to
        // showAtLocation at the end.
        View showView = layoutInflater.inflate(R.layout.main, null);
        // Full-screen popup that replaces whatever popup the shared field held.
        popupWindow = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        // Focus lets the comment EditText receive keyboard input. It is set before showing because
        // PopupWindow applies focusability the next time it is shown.
        popupWindow.setFocusable(true);
        ImageView ivTopRatingDialogStar1 = (ImageView) popupView.findViewById(R.id.rating_dialog_top_rating_star1);
        ImageView ivTopRatingDialogStar2 = (ImageView) popupView.findViewById(R.id.rating_dialog_top_rating_star2);
        ImageView ivTopRatingDialogStar3 = (ImageView) popupView.findViewById(R.id.rating_dialog_top_rating_star3);
        ImageView ivTopRatingDialogStar4 = (ImageView) popupView.findViewById(R.id.rating_dialog_top_rating_star4);
        ImageView ivTopRatingDialogStar5 = (ImageView) popupView.findViewById(R.id.rating_dialog_top_rating_star5);
        TextView driverNameTv = (TextView) popupView.findViewById(R.id.rating_dialog_driver_name_textview);
        TextView ratingTV = (TextView) popupView.findViewById(R.id.rating_dialog_driver_rating_textview);
        TextView ratingCountTV = (TextView) popupView.findViewById(R.id.rating_dialog_driver_rating_count_textview);
        Button ratingDialogButton1 = (Button) popupView.findViewById(R.id.report_dialog_rating_btn_1);
        Button ratingDialogButton2 = (Button) popupView.findViewById(R.id.report_dialog_rating_btn_2);
        Button ratingDialogButton3 = (Button) popupView.findViewById(R.id.report_dialog_rating_btn_3);
        Button ratingDialogButton4 = (Button) popupView.findViewById(R.id.report_dialog_rating_btn_4);
        Button ratingDialogButton5 = (Button) popupView.findViewById(R.id.report_dialog_rating_btn_5);
        TextView pleaseRateDialogTextView = (TextView) popupView.findViewById(R.id.report_dialog_please_rate_driver_tv);
        Button ratingDialogButtonConfirm = (Button) popupView.findViewById(R.id.report_dialog_rating_confirmBtn);
        // Final because the confirm listener and its nested callbacks read the comment text later.
        final EditText ratingDialogEditText = (EditText) popupView.findViewById(R.id.report_dialog_edittext);


        // The driver name is appended directly after the label string; no separator is added here.
        driverNameTv.setText(context.getResources().getString(R.string.Online_driver) + driverName);

        // When the data says the average should not be shown, all top stars are drawn empty and
        // the count label is hidden.
        if (!orderRateObject.getData().isShowRating()) {
            ratingTV.setText(context.getResources().getString(R.string.not_enough_rating));
            configTopRatingDialogStarView(0, ivTopRatingDialogStar1, ivTopRatingDialogStar2, ivTopRatingDialogStar3, ivTopRatingDialogStar4, ivTopRatingDialogStar5);
            ratingCountTV.setVisibility(View.GONE);
        } else {
            ratingCountTV.setVisibility(View.VISIBLE);
            // Stars use the rounded average while the label keeps one decimal: 3.6 gives 4 filled
            // stars and the text 3.6, and 3.4 gives 3 stars. An average that rounds outside 0 to 5
            // falls to the default branch and leaves the layout's own images.
            int driverRatingInt = Math.round(orderRateObject.getData().getDriveRating());
            ratingTV.setText(String.format("%.1f", orderRateObject.getData().getDriveRating()));
            ratingCountTV.setText(orderRateObject.getData().getRatingCount() + context.getResources().getString(R.string.already_rated_count));
            configTopRatingDialogStarView(driverRatingInt, ivTopRatingDialogStar1, ivTopRatingDialogStar2, ivTopRatingDialogStar3, ivTopRatingDialogStar4, ivTopRatingDialogStar5);
        }
        // Bottom stars start from the order's stored rating; 0 means not yet rated and draws all
        // five empty.
        configRatingDialogStarView(orderRateObject.getData().getOrderRating(), ratingDialogButton1, ratingDialogButton2, ratingDialogButton3, ratingDialogButton4, ratingDialogButton5);
        ratingDialogEditText.setText(orderRateObject.getData().getOrderComment());

        // A non-zero stored rating locks the star buttons and the comment, switches the prompt to
        // the already-rated text and relabels confirm. The confirm handler checks the same
        // condition first.
        if (orderRateObject.getData().getOrderRating() != 0) {
            ratingDialogButton1.setEnabled(false);
            ratingDialogButton2.setEnabled(false);
            ratingDialogButton3.setEnabled(false);
            ratingDialogButton4.setEnabled(false);
            ratingDialogButton5.setEnabled(false);
            ratingDialogEditText.setEnabled(false);
            pleaseRateDialogTextView.setText(context.getResources().getString(R.string.already_rated));
            ratingDialogButtonConfirm.setText(context.getResources().getString(R.string.back_multi_station));
        }

        // One-element array so the anonymous star listeners can change the chosen rating while the
        // variable itself stays effectively final. It starts at 0 even when a stored rating
        // exists; in that case the confirm handler returns before reading it.
        final int[] ratingCount = {0};

        ratingDialogButtonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For an already-rated order, confirm only closes the popup, before any rating
                // check runs.
                if (orderRateObject.getData().getOrderRating() != 0) {
                    dismiss();
                    return;
                }

                // Checks run in this order: no star chosen, then an empty comment, then a comment
                // made only of symbols and spaces. The first failing check shows a toast and
                // leaves the popup open.
                if (ratingCount[0] == 0) {
                    DialogManager.getInstance(context).showToast(context.getResources().getString(R.string.please_best_cusomer_service));
                } else {
                    // Stored as a string now because the request below runs later inside nested
                    // callbacks and takes the rating as text.
                    final String rateCount = ratingCount[0] + "";

                    if (ratingDialogEditText.getText().length() == 0) {
                        Toast.makeText(context, context.getResources().getString(R.string.driver_report_dialog_hint), Toast.LENGTH_SHORT).show();
                    } else if (UtiltiesManager.checkStringOnlycontainSymbolAndSpace(ratingDialogEditText.getText().toString())) {
                        Toast.makeText(context, context.getResources().getString(R.string.driver_report_content_error), Toast.LENGTH_SHORT).show();
                    } else {
                        // A second confirmation dialog appears over the popup, and only its OK
                        // button sends the report. Its cancel does nothing, so the popup stays
                        // open for edits.
                        showAlertDialogBuilder(context.getResources().getString(R.string.rating_warning_message), new AlertBuilderInterface() {
                            @Override
                            public void onOkClick() {
                                // Sends the order id, the comment and the star count; the outcome
                                // arrives through the string-response callbacks.
                                RequestAPIManager.getInstance(context).reportDriverAPIRequest(oID, ratingDialogEditText.getText().toString(), rateCount, new APIDataResponseStringInterface() {
                                    @Override
                                    public void onResponse(String responseStr, String statusCode) {
                                        // On success the user is thanked and the popup is closed
                                        // through the shared field.
                                        Toast.makeText(context, context.getResources().getString(R.string.thank_you_for_your_comment), Toast.LENGTH_SHORT).show();
                                        dismiss();
                                    }

                                    @Override
                                    public void onErrorResponse(String errorString, String statusCode) {
                                        // On failure only a toast is shown; the popup stays, so
                                        // the user can press confirm again.
                                        Toast.makeText(context, context.getResources().getString(R.string.report_fail), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onCancelClick() {

                            }
                        });
                    }
                }
            }
        });

        // Each star button stores its own value, 1 through 5, and redraws the bottom row so that
        // many leading stars appear filled. Pressing 3 after 5 leaves 3 filled, and the last press
        // wins.
        ratingDialogButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingCount[0] = 1;
                configRatingDialogStarView(ratingCount[0], ratingDialogButton1, ratingDialogButton2, ratingDialogButton3, ratingDialogButton4, ratingDialogButton5);
            }
        });
        ratingDialogButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingCount[0] = 2;
                configRatingDialogStarView(ratingCount[0], ratingDialogButton1, ratingDialogButton2, ratingDialogButton3, ratingDialogButton4, ratingDialogButton5);
            }
        });
        ratingDialogButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingCount[0] = 3;
                configRatingDialogStarView(ratingCount[0], ratingDialogButton1, ratingDialogButton2, ratingDialogButton3, ratingDialogButton4, ratingDialogButton5);
            }
        });
        ratingDialogButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingCount[0] = 4;
                configRatingDialogStarView(ratingCount[0], ratingDialogButton1, ratingDialogButton2, ratingDialogButton3, ratingDialogButton4, ratingDialogButton5);
            }
        });
        ratingDialogButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratingCount[0] = 5;
                configRatingDialogStarView(ratingCount[0], ratingDialogButton1, ratingDialogButton2, ratingDialogButton3, ratingDialogButton4, ratingDialogButton5);
            }
        });

        // Shown centred with no offset, after every listener has been attached.
        popupWindow.showAtLocation(showView, Gravity.CENTER, 0, 0);
    }

    /**
     * Draws the bottom star buttons as backgrounds: the first currentRatingCount buttons get the
     * enabled drawable and the rest get the disabled one, so 2 fills buttons one and two. Values
     * outside 0 to 5 fall to default and change nothing.
     */
    private void configRatingDialogStarView(int currentRatingCount, Button ratingDialogButton1, Button ratingDialogButton2, Button ratingDialogButton3, Button ratingDialogButton4, Button ratingDialogButton5) {
        switch (currentRatingCount) {
            case 0:
                ratingDialogButton1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_disabled));
                ratingDialogButton2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_disabled));
                ratingDialogButton3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_disabled));
                ratingDialogButton4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_disabled));
                ratingDialogButton5.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_disabled));
                break;
            case 1:
                ratingDialogButton1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_enabled));
                ratingDialogButton2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_disabled));
                ratingDialogButton3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_disabled));
                ratingDialogButton4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_disabled));
                ratingDialogButton5.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_disabled));
                break;
            case 2:
                ratingDialogButton1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_enabled));
                ratingDialogButton2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_enabled));
                ratingDialogButton3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_disabled));
                ratingDialogButton4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_disabled));
                ratingDialogButton5.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_disabled));
                break;
            case 3:
                ratingDialogButton1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_enabled));
                ratingDialogButton2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_enabled));
                ratingDialogButton3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_enabled));
                ratingDialogButton4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_disabled));
                ratingDialogButton5.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_disabled));
                break;
            case 4:
                ratingDialogButton1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_enabled));
                ratingDialogButton2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_enabled));
                ratingDialogButton3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_enabled));
                ratingDialogButton4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_enabled));
                ratingDialogButton5.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_disabled));
                break;
            case 5:
                ratingDialogButton1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_enabled));
                ratingDialogButton2.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_enabled));
                ratingDialogButton3.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_enabled));
                ratingDialogButton4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_enabled));
                ratingDialogButton5.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_bottom_star_enabled));
                break;
            default:
                break;
        }
    }

    /**
     * Same mapping as the bottom row, but it sets image drawables on the top ImageViews using the
     * top-row star images. Used only to show the driver's rounded average.
     */
    private void configTopRatingDialogStarView(int currentRatingCount, ImageView ivTopRatingDialogStar1, ImageView ivTopRatingDialogStar2, ImageView ivTopRatingDialogStar3, ImageView ivTopRatingDialogStar4, ImageView ivTopRatingDialogStar5) {
        switch (currentRatingCount) {
            case 0:
                ivTopRatingDialogStar1.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_disabled));
                ivTopRatingDialogStar2.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_disabled));
                ivTopRatingDialogStar3.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_disabled));
                ivTopRatingDialogStar4.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_disabled));
                ivTopRatingDialogStar5.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_disabled));
                break;
            case 1:
                ivTopRatingDialogStar1.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_enabled));
                ivTopRatingDialogStar2.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_disabled));
                ivTopRatingDialogStar3.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_disabled));
                ivTopRatingDialogStar4.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_disabled));
                ivTopRatingDialogStar5.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_disabled));
                break;
            case 2:
                ivTopRatingDialogStar1.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_enabled));
                ivTopRatingDialogStar2.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_enabled));
                ivTopRatingDialogStar3.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_disabled));
                ivTopRatingDialogStar4.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_disabled));
                ivTopRatingDialogStar5.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_disabled));
                break;
            case 3:
                ivTopRatingDialogStar1.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_enabled));
                ivTopRatingDialogStar2.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_enabled));
                ivTopRatingDialogStar3.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_enabled));
                ivTopRatingDialogStar4.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_disabled));
                ivTopRatingDialogStar5.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_disabled));
                break;
            case 4:
                ivTopRatingDialogStar1.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_enabled));
                ivTopRatingDialogStar2.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_enabled));
                ivTopRatingDialogStar3.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_enabled));
                ivTopRatingDialogStar4.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_enabled));
                ivTopRatingDialogStar5.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_disabled));
                break;
            case 5:
                ivTopRatingDialogStar1.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_enabled));
                ivTopRatingDialogStar2.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_enabled));
                ivTopRatingDialogStar3.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_enabled));
                ivTopRatingDialogStar4.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_enabled));
                ivTopRatingDialogStar5.setImageDrawable(context.getResources().getDrawable(R.drawable.rating_dialog_top_star_enabled));
                break;
            default:
                break;
        }
    }

    /**
     * Closes the popup and clears the field only while the popup is showing; a popup that was
     * created but is not showing stays referenced. Does nothing when the field is null.
     */
    public void dismiss() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                popupWindow = null;
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Multi Station Ddialog">
    public void showMultiStationDialog(String stationString, final MultiStationDialogInterface multiStationDialogInterface) {
        // Lets the user enter up to two extra stops, prefilled from a comma-separated string, and
        // reports a mode code with the result. The codes are 1 for the cancel-midway button with
        // an empty string, 2 for one stop, and 3 for two stops joined by a comma.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.multi_station_dialog, null);
        View showView = layoutInflater.inflate(R.layout.main, null);
        popupWindow = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        final EditText multistation_et_1 = (EditText) popupView.findViewById(R.id.multi_station_et_1);
        final EditText multistation_et_2 = (EditText) popupView.findViewById(R.id.multi_station_et_2);

        // Each field gets the emoji filter from UtiltiesManager as its only input filter.
        // setFilters replaces any filters the layout defined, such as a maximum length.
        multistation_et_1.setFilters(new InputFilter[] { UtiltiesManager.EMOJI_FILTER_RETURN_EMPTY });
        multistation_et_2.setFilters(new InputFilter[] { UtiltiesManager.EMOJI_FILTER_RETURN_EMPTY });

        Button multistation_confrim_btn = (Button) popupView.findViewById(R.id.multi_station_confirm_btn);
        Button multistation_cancel_btn = (Button) popupView.findViewById(R.id.multi_station_cancel_btn);
        Button multistation_cancel_midway_btn = (Button) popupView.findViewById(R.id.multi_station_cancel_midway_btn);

        // A null or empty string leaves both fields blank.
        if (stationString != null) {
            if (stationString.length() != 0) {
                // String.split drops trailing empty pieces. So "A,B" fills both fields, "A" or
                // "A," fills only the first, and ",B" fills only the second; any piece after the
                // second is ignored.
                String[] stationList = stationString.split(",");
                if (stationList.length == 1) {
                    multistation_et_1.setText(stationList[0]);
                } else {
                    multistation_et_1.setText(stationList[0]);
                    multistation_et_2.setText(stationList[1]);
                }
            }
        }

        multistation_confrim_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Rejects input whenever the first field is empty, whether or not the second has
                // text, so a second stop on its own is never accepted.
                if ((multistation_et_1.getText().toString().length() == 0 && multistation_et_2.getText().toString().length() == 0)
                        || (multistation_et_1.getText().toString().length() == 0 && multistation_et_2.getText().toString().length() != 0)) {
                    DialogManager.getInstance(context).showToast(context.getResources().getString(R.string.driver_multi_station_length_error));
                } else if ((multistation_et_1.getText().toString().length() != 0 && multistation_et_2.getText().toString().length() != 0)) {

                    // With both fields filled, if either one consists only of symbols and spaces,
                    // a toast is shown and the popup stays open.
                    if (UtiltiesManager.checkStringOnlycontainSymbolAndSpace(multistation_et_1.getText().toString()) ||
                            UtiltiesManager.checkStringOnlycontainSymbolAndSpace(multistation_et_2.getText().toString())) {
                        DialogManager.getInstance(context).showToast(context.getResources().getString(R.string.should_not_enter_symbol));
                        return;
                    }

                    // Joined as first,second, the same format the prefill code splits, then
                    // reported with mode 3 before the popup closes.
                    String stationString = multistation_et_1.getText().toString() + "," + multistation_et_2.getText().toString();
                    multiStationDialogInterface.onOkClick(stationString, 3);
                    dismiss();
                } else if ((multistation_et_1.getText().toString().length() != 0 && multistation_et_2.getText().toString().length() == 0)) {

                    if (UtiltiesManager.checkStringOnlycontainSymbolAndSpace(multistation_et_1.getText().toString())) {
                        DialogManager.getInstance(context).showToast(context.getResources().getString(R.string.should_not_enter_symbol));
                        return;
                    }

                    // Only the first stop is reported, with mode 2.
                    String stationString = multistation_et_1.getText().toString();
                    multiStationDialogInterface.onOkClick(stationString, 2);
                    dismiss();
                }
            }
        });

        multistation_cancel_midway_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mode 1 with an empty string is reported through onOkClick, not onCancelClick.
                multiStationDialogInterface.onOkClick("", 1);
                dismiss();
            }
        });

        // Plain cancel calls onCancelClick. Both cancel buttons close the popup after their
        // callback returns.
        multistation_cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                multiStationDialogInterface.onCancelClick();
                dismiss();
            }
        });
        popupWindow.showAtLocation(showView, Gravity.CENTER, 0, 0);
    }

    //</editor-fold>

    //<editor-fold desc="Epayment Dialog">
    public void showEPaymentDialog(int currentPaymentType, final EPaymentDialogInterface ePaymentDialogInterface) {
        // Lets the user choose cash, the alipay option, or both, and reports 1, 2 or 3
        // respectively. The incoming currentPaymentType uses the same codes to preset the boxes,
        // with 0 or any other value meaning nothing chosen.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.electric_pay_dialog, null);
        View showView = layoutInflater.inflate(R.layout.main, null);
        popupWindow = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);

        final CheckBox cashCheckbox = (CheckBox) popupView.findViewById(R.id.cash_checkbox);
        final CheckBox alipayCheckbox = (CheckBox) popupView.findViewById(R.id.alipay_checkbox);

        Button epaymentConfirmButton = (Button) popupView.findViewById(R.id.electric_payment_confirm_btn);
        Button epaymentCancelButton = (Button) popupView.findViewById(R.id.electric_payment_cancel_btn);
        final TextView epayAlertDescriptionTextview = (TextView) popupView.findViewById(R.id.epayAlertDescriptionTextview);

        // The description starts in the selected state; the switch below corrects it for the
        // incoming type.
        epayAlertDescriptionTextview.setText(context.getResources().getString(R.string.select_any_one_payment_method));
        epayAlertDescriptionTextview.setTextColor(Color.parseColor("#27ae60"));

        // Shared by both checkboxes. After each tap it shows the select-any text in the first
        // colour when at least one box is ticked, and otherwise the please-select text in the
        // second colour.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alipayCheckbox.isChecked() || cashCheckbox.isChecked()) {
                    epayAlertDescriptionTextview.setText(context.getResources().getString(R.string.select_any_one_payment_method));
                    epayAlertDescriptionTextview.setTextColor(Color.parseColor("#27ae60"));
                } else {
                    epayAlertDescriptionTextview.setText(context.getResources().getString(R.string.please_select_payment_method));
                    epayAlertDescriptionTextview.setTextColor(Color.parseColor("#2980b9"));
                }
            }
        };

        // These are click listeners rather than check-change listeners, so only user taps update
        // the message.
        alipayCheckbox.setOnClickListener(onClickListener);
        cashCheckbox.setOnClickListener(onClickListener);

        // Presets the boxes and the message: 1 ticks cash, 2 ticks alipay, 3 ticks both, and 0 or
        // any other value ticks neither and shows the please-select message. setChecked does not
        // fire the click listener, so each case sets the message itself.
        switch (currentPaymentType) {
            case 0:
                cashCheckbox.setChecked(false);
                alipayCheckbox.setChecked(false);
                epayAlertDescriptionTextview.setText(context.getResources().getString(R.string.please_select_payment_method));
                epayAlertDescriptionTextview.setTextColor(Color.parseColor("#2980b9"));
                break;
            case 1:
                cashCheckbox.setChecked(true);
                alipayCheckbox.setChecked(false);
                epayAlertDescriptionTextview.setText(context.getResources().getString(R.string.select_any_one_payment_method));
                epayAlertDescriptionTextview.setTextColor(Color.parseColor("#27ae60"));
                break;
            case 2:
                cashCheckbox.setChecked(false);
                alipayCheckbox.setChecked(true);
                epayAlertDescriptionTextview.setText(context.getResources().getString(R.string.select_any_one_payment_method));
                epayAlertDescriptionTextview.setTextColor(Color.parseColor("#27ae60"));
                break;
            case 3:
                cashCheckbox.setChecked(true);
                alipayCheckbox.setChecked(true);
                epayAlertDescriptionTextview.setText(context.getResources().getString(R.string.select_any_one_payment_method));
                epayAlertDescriptionTextview.setTextColor(Color.parseColor("#27ae60"));
                break;
            default:
                cashCheckbox.setChecked(false);
                alipayCheckbox.setChecked(false);
                epayAlertDescriptionTextview.setText(context.getResources().getString(R.string.please_select_payment_method));
                epayAlertDescriptionTextview.setTextColor(Color.parseColor("#2980b9"));
                break;

        }

        epaymentConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Maps the boxes back to the same codes: cash only gives 1, alipay only 2, both 3,
                // and neither 0.
                int paymentMethod = 0;
                if (cashCheckbox.isChecked() && !alipayCheckbox.isChecked()) {
                    paymentMethod = 1;
                } else if (!cashCheckbox.isChecked() && alipayCheckbox.isChecked()) {
                    paymentMethod = 2;
                } else if (cashCheckbox.isChecked() && alipayCheckbox.isChecked()) {
                    paymentMethod = 3;
                } else {
                    paymentMethod = 0;
                }

                // With nothing ticked the press is ignored: no callback runs and the popup stays
                // open.
                if (paymentMethod == 0) {
                    return;
                }
                ePaymentDialogInterface.onOkClick(paymentMethod);
                dismiss();
            }
        });

        // Cancel reports no selection and then closes the popup.
        epaymentCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ePaymentDialogInterface.onCancelClick();
                dismiss();
            }
        });

        popupWindow.showAtLocation(showView, Gravity.CENTER, 0, 0);
    }
    //</editor-fold>

    //<editor-fold desc="Webview Dialog">

    public void showLatestNoticeDialog(String url, boolean showExitWarning) {
        // Shows a full-screen popup holding a WebView that loads the given url, with a back
        // control that closes it. When showExitWarning is set, that control stays hidden until a
        // countdown ends.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.dialog_popup_webview, null);
        View showView = layoutInflater.inflate(R.layout.main, null);
        popupWindow = new PopupWindow(popupView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);

        final WebView webView = (WebView) popupView.findViewById(R.id.notice_webView);
        // This plain client is replaced a few lines below by the one that handles tel links.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
        // JavaScript and DOM storage are enabled for the page. The cache is cleared, including
        // disk files, and the app cache is turned off.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.clearCache(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer through ACTION_DIAL instead of loading in the view;
                // this does not place a call by itself. The page is then reloaded.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    context.startActivity(intent);
                    view.reload();
                    return true;
                } else {
                    // Every other link is loaded in the same WebView; returning true tells WebView
                    // the navigation was handled here.
                    view.loadUrl(url);
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });


        // Tapping this control closes the popup through dismiss.
        final TextView btnDismiss = (TextView) popupView.findViewById(R.id.backBtn);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if (showExitWarning) {
            // INVISIBLE rather than GONE keeps the control's space in the layout, so the page does
            // not shift when it appears.
            btnDismiss.setVisibility(View.INVISIBLE);
            // Counts down Constraint.STARTUPWEBVIEWTIMER milliseconds in 1000 ms ticks. The ticks
            // do nothing; only onFinish makes the control visible.
            new CountDownTimer(Constraint.STARTUPWEBVIEWTIMER, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {}
                public void onFinish() {
                    btnDismiss.setVisibility(View.VISIBLE);
                }
            }.start();
        } else {
            btnDismiss.setVisibility(View.VISIBLE);
        }

        // Unlike the other popups, this one is neither focusable nor closed by outside touches.
        // Key events, including back, go to the underlying window, so the back control is the only
        // control in the popup that closes it.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);

        //Show at center
        popupWindow.showAtLocation(showView, Gravity.CENTER, 0, 0);

    }

    //</editor-fold>

}
