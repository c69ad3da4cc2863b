/*
 * configData points the adapter at the record's own address list, and the standard adapter calls
 * read positions from it. A fresh RecordListView row is built for every getView call.
 */
package com.special.ResideMenuDemo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.view.RecordListView;

import java.util.ArrayList;
import java.util.List;

import object.RecordAddressDataObject;

/**
 * Lists the stored record addresses, one RecordListView row per address. A null record, or one
 * without addresses, gives an empty list.
 */
public class RecordListViewAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> addressList = new ArrayList<String>();

    public RecordListViewAdapter(Context context) {
        mContext = context;
    }

    /**
     * Only swaps the list; it raises no change notice itself.
     */
    public void configData(RecordAddressDataObject recordAddressDataObject) {
        if (recordAddressDataObject == null || recordAddressDataObject.getAddress() == null) {
            addressList = new ArrayList<String>();
        } else {
            addressList = recordAddressDataObject.getAddress();
        }
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public String getItem(int position) {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when addresses are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; each row is built anew.
        RecordListView recordListView = new RecordListView(mContext, parent);
        recordListView.configData(getItem(position));
        return recordListView.setupRecordListViewItem();
    }

}
