/*
 * Wraps a nested VerifyStatus and exposes its fields through top-level getters. Each getter reads
 * data directly, so any of them throws NullPointerException when data is null.
 */
package object;

public class VerifyStatusObject {

    public VerifyStatus data;

    public class VerifyStatus{

        public int orderCount;
        public String deviceID;
        public String verified;
        public String type;
        public boolean needVerify;
        public String phone;
        public String countryCode;

    }

    public int getOrderCount(){
        return data.orderCount;
    }

    /**
     * Returns the primitive field, which is false if never assigned.
     */
    public boolean needVerify(){
        return data.needVerify;
    }

    public String getPhone() {
        return data.phone;
    }

    public String getDeviceID() {
        return data.deviceID;
    }
    public String getCountryCode(){
        return data.countryCode;
    }

    public String getType(){
        return data.type;
    }

    public String getVerified(){
        return data.verified;
    }
}
