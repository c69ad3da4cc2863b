// Stand-in for Google Play services' AutocompletePredictionBufferResponse (the real library is not served here).
package com.google.android.gms.location.places;

import com.google.android.gms.common.data.DataBuffer;

import java.util.ArrayList;
import java.util.List;

/** The predictions for one query. After release() it is empty. */
public class AutocompletePredictionBufferResponse implements DataBuffer<AutocompletePrediction> {
    private List<AutocompletePrediction> predictions;

    AutocompletePredictionBufferResponse(List<AutocompletePrediction> predictions) {
        this.predictions = new ArrayList<AutocompletePrediction>(predictions);
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public AutocompletePrediction get(int position) {
        return predictions.get(position);
    }

    @Override
    public void release() {
        predictions = new ArrayList<AutocompletePrediction>();
    }
}
