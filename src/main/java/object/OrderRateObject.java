/*
 * Rating details nested under data, read through getters only; numbers default to zero and the
 * comment to null when absent.
 */
package object;

/**
 * The driver's rating and this order's own rating and comment.
 */
public class OrderRateObject {
    private OrderRate data;

    public static class OrderRate {
        private boolean showRating;
        private float driveRating;
        /**
         * ratingCount is a whole number, while driveRating allows fractions such as 4.5.
         */
        private int ratingCount;
        private int orderRating;
        /**
         * Null when no comment was sent.
         */
        private String orderComment;

        public boolean isShowRating() {
            return showRating;
        }

        public float getDriveRating() {
            return driveRating;
        }

        public int getRatingCount() {
            return ratingCount;
        }

        /**
         * 0 while the order is not rated.
         */
        public int getOrderRating() {
            return orderRating;
        }

        public String getOrderComment() {
            return orderComment;
        }
    }

    public OrderRate getData() {
        return data;
    }
}
