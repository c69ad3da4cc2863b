/*
 * Builds one list row showing a record address: the constructor inflates the row and finds its
 * text view, configData stores the text, and setupRecordListViewItem writes it in and returns the
 * row, so configData must come first.
 */
package com.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.madmadgroup.godtaxi.R;

public class RecordListView {

    private Context mContext;
	private View recordListViewRow;
    private TextView recordListTextView;

	private String recordAddressString;

	public RecordListView(Context context, ViewGroup viewGroup) {

		mContext = context;
		// With attachToRoot false, the row is not added to viewGroup; the caller adds the returned
		// view.
		recordListViewRow = LayoutInflater.from(mContext).inflate(R.layout.record_list_listitem, viewGroup, false);
        recordListTextView = (TextView)recordListViewRow.findViewById(R.id.record_list_text_view);
        mContext = context;
	}

	public void configData(String recordAddress) {
		recordAddressString = recordAddress;
    }

	public View setupRecordListViewItem() {
		recordListTextView.setText(recordAddressString);
		return recordListViewRow;
	}

}
