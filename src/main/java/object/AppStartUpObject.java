/*
 * Holds a startup response: a status code and message, plus a DataObject that groups an active
 * count, contact text, a list of titled roller entries, app version and link data, two sets of
 * hotline numbers and a web view string. The types are plain holders whose getters and setters
 * store and return references as given, with no validation or copying. Every nested type is a
 * non-static inner class, so each instance is tied to an enclosing instance of the type it is
 * declared in.
 */
package object;

import java.util.List;

public class AppStartUpObject {
		
	private int status;	
	private String msg;
	
	/**
	 * Null until setData is called, and getData returns it unchanged, so callers must check it
	 * before reading nested fields.
	 */
	private DataObject data;
	
	/**
	 * As a non-static inner class, it can only be created through an existing AppStartUpObject, as
	 * in outer.new DataObject().
	 */
	public class DataObject{
		
		private ActiveData active;	
		
		private String contactus; 
		
		/**
		 * Stored and returned by reference, so a null list stays null and changes a caller makes
		 * through getRoller show up here.
		 */
		private List<RollerData> roller;
		
		private VersionData version;
	    
		private HotlineData hotline;	
		
		private String clientStartUpWebView;
		
		/**
		 * The version fields mix types: aosClientAppVersion is a String while aosDriverAppVersion
		 * and iosClientAppVersion are floats, so code comparing versions must convert each field
		 * its own way. Unset floats read 0 and unset booleans read false.
		 */
		public class VersionData{
			
			  private float aosDriverAppVersion;
			  
			  private String  aosDriverAppLink;
			  
			  private String aosClientAppVersion;			  
			  
			  private String aosClientAppLink;
			  
			  private float iosClientAppVersion;			  
			  
			  private String iosClientAppLink;
			  
			  /**
			   * Each force-update flag is independent of the matching version and link, and
			   * nothing here ties them together.
			   */
			  private boolean iosClientAppForceUpdate;
			  
			  private boolean aosClientAppForceUpdate;
			  
			  private boolean aosDriverAppForceUpdate;

			public float getIosClientAppVersion() {
				return iosClientAppVersion;
			}

			public void setIosClientAppVersion(float iosClientAppVersion) {
				this.iosClientAppVersion = iosClientAppVersion;
			}

			public String getIosClientAppLink() {
				return iosClientAppLink;
			}

			public void setIosClientAppLink(String iosClientAppLink) {
				this.iosClientAppLink = iosClientAppLink;
			}

			public boolean isIosClientAppForceUpdate() {
				return iosClientAppForceUpdate;
			}

			public void setIosClientAppForceUpdate(boolean iosClientAppForceUpdate) {
				this.iosClientAppForceUpdate = iosClientAppForceUpdate;
			}

			public String getAosClientAppVersion() {
				return aosClientAppVersion;
			}

			public void setAosClientAppVersion(String aosClientAppVersion) {
				this.aosClientAppVersion = aosClientAppVersion;
			}

			public String getAosClientAppLink() {
				return aosClientAppLink;
			}

			public void setAosClientAppLink(String aosClientAppLink) {
				this.aosClientAppLink = aosClientAppLink;
			}

			public boolean isAosClientAppForceUpdate() {
				return aosClientAppForceUpdate;
			}

			public void setAosClientAppForceUpdate(boolean aosClientAppForceUpdate) {
				this.aosClientAppForceUpdate = aosClientAppForceUpdate;
			}

			public float getAosDriverAppVersion() {
				return aosDriverAppVersion;
			}

			public void setAosDriverAppVersion(float aosDriverAppVersion) {
				this.aosDriverAppVersion = aosDriverAppVersion;
			}

			public String getAosDriverAppLink() {
				return aosDriverAppLink;
			}

			public void setAosDriverAppLink(String aosDriverAppLink) {
				this.aosDriverAppLink = aosDriverAppLink;
			}

			public boolean isAosDriverAppForceUpdate() {
				return aosDriverAppForceUpdate;
			}

			public void setAosDriverAppForceUpdate(boolean aosDriverAppForceUpdate) {
				this.aosDriverAppForceUpdate = aosDriverAppForceUpdate;
			}			  
		}

		/**
		 * GodTaxiHotline and RoyalTaxiHotline declare the same seven fields but are distinct
		 * types, so an instance of one cannot be passed to the other's setter.
		 */
		public class HotlineData{
			
			private GodTaxiHotline godTaxi;
			
			private RoyalTaxiHotline royalTaxi;

			public class RoyalTaxiHotline{
				
				private String greenClient;
				
				private String greenDriver;
				
				private String redClient;
				
				private String redDriver;
				
				private String blueClient;
				
				private String blueDriver;	
				
				private String yedCS;
				
				public String getGreenClient() {
					return greenClient;
				}
				
				public void setGreenClient(String greenClient) {
					this.greenClient = greenClient;
				}
				
				public String getGreenDriver() {
					return greenDriver;
				}
				
				public void setGreenDriver(String greenDriver) {
					this.greenDriver = greenDriver;
				}
				
				public String getRedClient() {
					return redClient;
				}
				
				public void setRedClient(String redClient) {
					this.redClient = redClient;
				}
				
				public String getRedDriver() {
					return redDriver;
				}
				
				public void setRedDriver(String redDriver) {
					this.redDriver = redDriver;
				}
				
				public String getBlueClient() {
					return blueClient;
				}
				
				public void setBlueClient(String blueClient) {
					this.blueClient = blueClient;
				}
				
				public String getBlueDriver() {
					return blueDriver;
				}
				
				public void setBlueDriver(String blueDriver) {
					this.blueDriver = blueDriver;
				}
				
				public String getYedCS() {
					return yedCS;
				}
				
				public void setYedCS(String yedCS) {
					this.yedCS = yedCS;
				}
				
			}
			
			public class GodTaxiHotline{
				
				private String greenClient;
				
				private String greenDriver;
				
				private String redClient;
				
				private String redDriver;
				
				private String blueClient;
				
				private String blueDriver;	
				
				private String yedCS;
				
				public String getGreenClient() {
					return greenClient;
				}
				
				public void setGreenClient(String greenClient) {
					this.greenClient = greenClient;
				}
				
				public String getGreenDriver() {
					return greenDriver;
				}
				
				public void setGreenDriver(String greenDriver) {
					this.greenDriver = greenDriver;
				}
				
				public String getRedClient() {
					return redClient;
				}
				
				public void setRedClient(String redClient) {
					this.redClient = redClient;
				}
				
				public String getRedDriver() {
					return redDriver;
				}
				
				public void setRedDriver(String redDriver) {
					this.redDriver = redDriver;
				}
				
				public String getBlueClient() {
					return blueClient;
				}
				
				public void setBlueClient(String blueClient) {
					this.blueClient = blueClient;
				}
				
				public String getBlueDriver() {
					return blueDriver;
				}
				
				public void setBlueDriver(String blueDriver) {
					this.blueDriver = blueDriver;
				}
				
				public String getYedCS() {
					return yedCS;
				}
				
				public void setYedCS(String yedCS) {
					this.yedCS = yedCS;
				}
				
			}

			public GodTaxiHotline getGodTaxi() {
				return godTaxi;
			}

			public void setGodTaxi(GodTaxiHotline godTaxi) {
				this.godTaxi = godTaxi;
			}

			public RoyalTaxiHotline getRoyalTaxi() {
				return royalTaxi;
			}

			public void setRoyalTaxi(RoyalTaxiHotline royalTaxi) {
				this.royalTaxi = royalTaxi;
			}	
			
		}
		
		
		/**
		 * The int id reads 0 when unset, so 0 cannot tell a missing id from a real one.
		 */
		public class RollerData{
			
			private String content;
			
			private int id;
			
			private String title;

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public int getId() {
				return id;
			}

			public void setId(int id) {
				this.id = id;
			}

			public String getTitle() {
				return title;
			}

			public void setTitle(String title) {
				this.title = title;
			}	
			
			
		}
		
		/**
		 * Wraps a single count, and total reads 0 when it is never set.
		 */
		public class ActiveData{
			
			private int total;

			public int getTotal() {
				return total;
			}

			public void setTotal(int total) {
				this.total = total;
			}
			
		}

		public ActiveData getActive() {
			return active;
		}

		/**
		 * Replaces the whole ActiveData. Setting a total first needs an ActiveData instance, and
		 * that can only be created from a DataObject.
		 */
		public void setActive(ActiveData active) {
			this.active = active;
		}
		
		public HotlineData getHotline() {
			return hotline;
		}

		public void setHotline(HotlineData hotlineData) {
			this.hotline = hotlineData;
		}

		public VersionData getVersion() {
			return version;
		}

		public void setVersion(VersionData version) {
			this.version = version;
		}
	
		public String getContactus() {
			return contactus;
		}

		public void setContactus(String contactus) {
			this.contactus = contactus;
		}

		public List<RollerData> getRoller() {
			return roller;
		}

		public void setRoller(List<RollerData> roller) {
			this.roller = roller;
		}
		
		public String getClientStartUpWebView() {
			return clientStartUpWebView;
		}

		public void setClientStartUpWebView(String clientStartUpWebView) {
			this.clientStartUpWebView = clientStartUpWebView;
		}

	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public DataObject getData() {
		return data;
	}

	public void setData(DataObject data) {
		this.data = data;
	}
	
}
