// Stand-in for Google Play services' GeoDataClient (the real Places service is not served here).
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Answers autocomplete queries from the place list in the class-path resource places.txt (next
 * to this class), one "name|district" a line. The returned task is already complete.
 */
public class GeoDataClient {
    private static List<AutocompletePrediction> places;

    GeoDataClient() {
    }

    /**
     * The places whose "name, district" contains the query, ignoring case; none for a null or
     * blank query. bounds and filter are not used.
     */
    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query,
            LatLngBounds bounds, AutocompleteFilter filter) {
        List<AutocompletePrediction> all;
        try {
            all = loadPlaces();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        List<AutocompletePrediction> matches = new ArrayList<AutocompletePrediction>();
        String needle = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (!needle.isEmpty()) {
            for (AutocompletePrediction place : all) {
                if (place.getFullText(null).toString().toLowerCase(Locale.ROOT).contains(needle)) {
                    matches.add(place);
                }
            }
        }
        return Tasks.forResult(new AutocompletePredictionBufferResponse(matches));
    }

    private static synchronized List<AutocompletePrediction> loadPlaces() throws IOException {
        if (places != null) {
            return places;
        }
        InputStream in = GeoDataClient.class.getResourceAsStream("places.txt");
        if (in == null) {
            throw new IOException("places.txt not found on the class path");
        }
        List<AutocompletePrediction> list = new ArrayList<AutocompletePrediction>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int bar = line.indexOf('|');
                String name = bar < 0 ? line : line.substring(0, bar).trim();
                String district = bar < 0 ? "" : line.substring(bar + 1).trim();
                list.add(new AutocompletePrediction(name, district));
            }
        } finally {
            reader.close();
        }
        places = list;
        return places;
    }
}
