/*
 * Maps the getcoupon JSON: one Coupon nested under data, with field names that mirror the JSON
 * keys, such as coupon_id.
 */
package object;

/**
 * The getcoupon answer; type "video" or else an image at url, with url2 as its thumbnail.
 */
public class CouponListObject {
    /**
     * Null when the answer has no data object.
     */
    private Coupon data;

    public static class Coupon {
        private String coupon_id;
        /**
         * Kept as text, not converted to a boolean.
         */
        private String hascoupon;
        private String type;
        private String url;
        private String url2;
        private String title;
        private String detail;
        /**
         * Both dates stay raw strings; no format is parsed here.
         */
        private String startdate;
        private String expirydate;

        public String getCoupon_id() {
            return coupon_id;
        }

        public String getHascoupon() {
            return hascoupon;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getUrl2() {
            return url2;
        }

        public String getTitle() {
            return title;
        }

        public String getDetail() {
            return detail;
        }

        public String getStartdate() {
            return startdate;
        }

        public String getExpirydate() {
            return expirydate;
        }
    }

    public Coupon getData() {
        return data;
    }
}
