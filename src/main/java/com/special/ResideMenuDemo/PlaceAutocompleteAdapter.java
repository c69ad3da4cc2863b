/*
 * performFiltering calls getAutocomplete off the main thread, and publishResults then swaps the
 * whole result list on the main thread. getCount, getItem and getView read only mResultList, never
 * ArrayAdapter's own item store, which stays empty. A null constraint skips the query, and any
 * query failure ends as an empty list rather than an exception.
 */
package com.special.ResideMenuDemo;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.data.DataBufferUtils;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBufferResponse;
import com.google.android.gms.location.places.GeoDataClient;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Suggests places for the search field. Each time the text changes, the filter asks the
 * GeoDataClient for predictions within the given bounds, waiting on the filter's background
 * thread. Rows show the prediction's primary text, with the secondary text below it.
 */
public class PlaceAutocompleteAdapter extends ArrayAdapter<AutocompletePrediction> implements Filterable {

    private static final String TAG = "PlaceAutocomplete";
    /**
     * Passed to the prediction texts so that the parts matching the query are bolded.
     */
    private static final CharacterStyle STYLE_BOLD = new StyleSpan(Typeface.BOLD);

    /**
     * Replaced as a whole by publishResults, never changed in place; it starts empty, so getCount
     * is 0 before the first query.
     */
    private ArrayList<AutocompletePrediction> mResultList = new ArrayList<AutocompletePrediction>();

    private GeoDataClient mGeoDataClient;
    private LatLngBounds mBounds;
    private AutocompleteFilter mPlaceFilter;

    public PlaceAutocompleteAdapter(Context context, GeoDataClient geoDataClient,
                                    LatLngBounds bounds, AutocompleteFilter filter) {
        // The built-in two-line row; text1 is the field ArrayAdapter fills itself.
        super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1);
        mGeoDataClient = geoDataClient;
        mBounds = bounds;
        mPlaceFilter = filter;
    }

    @Override
    public int getCount() {
        return mResultList.size();
    }

    @Override
    public AutocompletePrediction getItem(int position) {
        return mResultList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates or reuses the row and puts the item's toString into text1 through the
        // overridden getItem; both lines are overwritten below.
        View row = super.getView(position, convertView, parent);

        AutocompletePrediction item = getItem(position);

        TextView textView1 = (TextView) row.findViewById(android.R.id.text1);
        TextView textView2 = (TextView) row.findViewById(android.R.id.text2);
        textView1.setText(item.getPrimaryText(STYLE_BOLD));
        textView2.setText(item.getSecondaryText(STYLE_BOLD));

        return row;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter; all of them share mResultList and the query settings.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                ArrayList<AutocompletePrediction> filterData = new ArrayList<AutocompletePrediction>();
                // A null constraint returns an empty list without sending a query.
                if (constraint != null) {
                    filterData = getAutocomplete(constraint);
                }

                results.values = filterData;
                results.count = filterData.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Covers a missing result object or missing values by leaving an empty list.
                if (results != null && results.values != null) {
                    mResultList = (ArrayList<AutocompletePrediction>) results.values;
                } else {
                    mResultList = new ArrayList<AutocompletePrediction>();
                }

                // Zero predictions signal invalidation instead of a change.
                if (mResultList.size() > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // The text put into the field when a suggestion is picked.
                if (resultValue instanceof AutocompletePrediction) {
                    // A null style gives the full text without spans.
                    return ((AutocompletePrediction) resultValue).getFullText(null);
                }
                return super.convertResultToString(resultValue);
            }
        };
    }

    /**
     * Runs on the filter's background thread and blocks for up to 60 seconds. Any failure is
     * logged and gives an empty list.
     */
    private ArrayList<AutocompletePrediction> getAutocomplete(CharSequence constraint) {
        Log.i(TAG, "Starting autocomplete query for: " + constraint);

        // The call returns at once with a Task; the answer is fetched below.
        Task<AutocompletePredictionBufferResponse> results =
                mGeoDataClient.getAutocompletePredictions(constraint.toString(), mBounds, mPlaceFilter);

        try {
            // Tasks.await throws if called on the main thread, on timeout, on failure or on
            // interrupt; the catch turns each of these into an empty list.
            Tasks.await(results, 60, TimeUnit.SECONDS);
            AutocompletePredictionBufferResponse autocompletePredictions = results.getResult();
            // Copies each prediction into a frozen list and closes the buffer, so the list stays
            // usable after its data buffer is released.
            ArrayList<AutocompletePrediction> predictions = DataBufferUtils.freezeAndClose(autocompletePredictions);
            Log.i(TAG, "Query completed. Received " + predictions.size() + " predictions.");
            return predictions;
        } catch (Exception e) {
            Log.e(TAG, "Error getting autocomplete prediction API call", e);
            return new ArrayList<AutocompletePrediction>();
        }
    }

}
