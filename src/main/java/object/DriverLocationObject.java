/*
 * A driver position nested under data; each coordinate reads as 0.0 when it was never set.
 */
package object;

public class DriverLocationObject {
    private DriverLocation data;

    public static class DriverLocation {
        private double latitude;
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public DriverLocation getData() {
        return data;
    }
}
