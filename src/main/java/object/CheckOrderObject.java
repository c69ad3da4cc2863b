/*
 * Holds an order check response: an int status, a message and a list of OrderDataObject entries.
 * Each entry describes one order through its route, contact, vehicle, timing, payment and flag
 * fields. The accessors only store and return values, and no field is parsed, validated or derived
 * from another. OrderDataObject is a non-static inner class, so each instance needs an enclosing
 * CheckOrderObject.
 */
package object;

import java.util.List;

public class CheckOrderObject {
	
	private int status;

	private String message;
	
	/**
	 * Null until setData is called; the list is stored and returned by reference, not copied.
	 */
	private List<OrderDataObject> data;
	
	public class OrderDataObject{
		
		private int oID; 
		
		/**
		 * Unlike the outer int status, this status is a String. The separate orderStatus has a
		 * getter but no setter, so it can only be assigned inside this class or through
		 * reflection.
		 */
		private String status;
		
		private String orderStatus;
		
		private String startPoint;
		
		private String endPoint;
		
		private String name;
		
		private String phone;
		
		private String licensePlate;
		
		/**
		 * Kept as a plain int, and this class gives it no meaning.
		 */
		private int flags;

        /**
         * Its getter is isAdmin() and its setter is setAdmin(), so neither accessor repeats the
         * field name.
         */
        private boolean isAdmin;
		
		/**
		 * The timing values timer, timeNeeded, arriveTime, timeDiff and createDate are Strings
		 * that callers must parse. timeLeft is a long and orderRemainTimemiles an int, so an
		 * expression that combines them is computed as a long.
		 */
		private String timer;
		
		private long timeLeft;
		
		private int orderRemainTimemiles;
		
		private String remarks;
		
		/**
		 * The field name is capitalised, so setStops assigns it without this because the parameter
		 * stops differs only in case.
		 */
		private int Stops;
	    
		private boolean standardPrice;
		
		/**
		 * paymentMethod and paymentMethodForDriver are separate ints, and setting one leaves the
		 * other unchanged.
		 */
		private int paymentMethod;
		
		private int paymentMethodForDriver;

        private boolean allowDriverLocationFetch;
		
		private String clientPhone;
		
		private String streetClient;
		
		private String timeNeeded;		
		
		private String groupName;
		
		/**
		 * A String rather than a boolean, so checks on it are string comparisons.
		 */
		private String isGroup;
		
		private String arriveTime;
		
		private String timeDiff;
		
		private String createDate;

		private String secondEndPoint;
		
		private int tips;
		
		public String getSecondEndPoint() {
			return secondEndPoint;
		}

		public void setSecondEndPoint(String secondEndPoint) {
			this.secondEndPoint = secondEndPoint;
		}

		public int getPaymentMethodForDriver() {
			return paymentMethodForDriver;
		}

		public void setPaymentMethodForDriver(int paymentMethodForDriver) {
			this.paymentMethodForDriver = paymentMethodForDriver;
		}

		public int getPaymentMethod() {
			return paymentMethod;
		}

		public void setPaymentMethod(int paymentMethod) {
			this.paymentMethod = paymentMethod;
		}

        public boolean isAllowDriverLocationFetch() {
            return allowDriverLocationFetch;
        }

        public void setAllowDriverLocationFetch(boolean allowDriverLocationFetch) {
            this.allowDriverLocationFetch = allowDriverLocationFetch;
        }

        public boolean isAdmin() {
            return isAdmin;
        }

        public void setAdmin(boolean isAdmin) {
            this.isAdmin = isAdmin;
        }

        public int getTips() {
			return tips;
		}

		public void setTips(int tips) {
			this.tips = tips;
		}

		public long getTimeLeft() {
			return timeLeft;
		}

		public void setTimeLeft(long timeLeft) {
			this.timeLeft = timeLeft;
		}

		public int getOrderRemainTimemiles() {
			return orderRemainTimemiles;
		}

		public void setOrderRemainTimemiles(int orderRemainTimemiles) {
			this.orderRemainTimemiles = orderRemainTimemiles;
		}

		public boolean isStandardPrice() {
			return standardPrice;
		}

		public void setStandardPrice(boolean standardPrice) {
			this.standardPrice = standardPrice;
		}

		public String getStatus() {
			return status;
		}

		public String getOrderStatus(){
			return orderStatus;
		}

		public String getCreateDate() {
			return createDate;
		}

		public void setCreateDate(String createDate) {
			this.createDate = createDate;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getLicensePlate() {
			return licensePlate;
		}

		public void setLicensePlate(String licensePlate) {
			this.licensePlate = licensePlate;
		}

		public String getStreetClient() {
			return streetClient;
		}

		public void setStreetClient(String streetClient) {
			this.streetClient = streetClient;
		}

		public int getStops() {
			return Stops;
		}

		public void setStops(int stops) {
			Stops = stops;
		}

		public String getTimeNeeded() {
			return timeNeeded;
		}

		public void setTimeNeeded(String timeNeeded) {
			this.timeNeeded = timeNeeded;
		}

		public String getRemarks() {
			return remarks;
		}

		public void setRemarks(String remarks) {
			this.remarks = remarks;
		}

		/**
		 * The accessor names keep the field's lower-case o, giving getoID and setoID.
		 */
		public int getoID() {
			return oID;
		}

		public void setoID(int oID) {
			this.oID = oID;
		}

		public String getStartPoint() {
			return startPoint;
		}

		public void setStartPoint(String startPoint) {
			this.startPoint = startPoint;
		}

		public String getEndPoint() {
			return endPoint;
		}

		public void setEndPoint(String endPoint) {
			this.endPoint = endPoint;
		}

		public int getFlags() {
			return flags;
		}

		public void setFlags(int flags) {
			this.flags = flags;
		}

		public String getClientPhone() {
			return clientPhone;
		}

		public void setClientPhone(String clientPhone) {
			this.clientPhone = clientPhone;
		}

		public String getTimer() {
			return timer;
		}

		public void setTimer(String timer) {
			this.timer = timer;
		}

		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public String getIsGroup() {
			return isGroup;
		}

		public void setIsGroup(String isGroup) {
			this.isGroup = isGroup;
		}

		public String getArriveTime() {
			return arriveTime;
		}

		public void setArriveTime(String arriveTime) {
			this.arriveTime = arriveTime;
		}

		public String getTimeDiff() {
			return timeDiff;
		}

		public void setTimeDiff(String timeDiff) {
			this.timeDiff = timeDiff;
		}	
		
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<OrderDataObject> getData() {
		return data;
	}

	public void setData(List<OrderDataObject> data) {
		this.data = data;
	}
	
}
