/*
 * Process-wide singleton holding the signed-in user's profile in public mutable fields, which
 * other code fills in and reads. setCurrencyId also derives the currency symbol, and toString
 * gives a one-line dump that LTLoginActivity logs after a successful login.
 */
package com.quavivel.common.ui;

import com.quavivel.common.utils.Utils;

public enum LTUser {
	INSTANCE;
	
		public String firstName;
		public String lastName;
		public float balance;
		public int currencyId;
		public float margin;
		public String currencySymbol;
		public String sessionId;
		public String deviceId;
		public String pushId;
		public String streetAddress;
		public String aptNumber;
		public String zipCode;
		public String city;
		public int countryId;
		public String countryName;
		public String birthday;
		public int stateId;
		public String stateName;
		public String gender;
		public String email;
		public String mobile;
		public String additionalPhone;
		public int brokerType;
		public String username;
		public String password;

		/**
		 * currencyId indexes the "currency" string array, so id 2 takes its third entry. An id
		 * outside the array throws, and a null array gives an empty symbol.
		 */
		public void setCurrencyId(int currencyId) {
			this.currencyId = currencyId;
			
			String[] currency_array = Utils.getStringArray("currency");
			
			if(currency_array != null)
				currencySymbol = currency_array[currencyId];
			else
				currencySymbol = "";
		       
		}

		/**
		 * Leaves out username and password.
		 */
		public String toString() {
			return	"firstName=" +firstName+
					" LastName="+lastName+
					" balance="+balance+
					" currencyId="+currencyId+
					" margin=" +margin+
					" currencySymbol=" +currencySymbol+
					" sessionId="+sessionId+
					" deviceId="+deviceId+
					" pushId=" +pushId+
					" streetAddress=" +streetAddress+
					" aptNumber="+aptNumber+
					" zipCode=" +zipCode+
					" city="+city+
					" countryId="+countryId+
					" countryName="+countryName+
					" birthday="+birthday+
					" stateId="+stateId+
					" stateName="+stateName+
					" gender="+gender+
					" email="+email+
					" mobile="+mobile+
					" additionalPhone="+additionalPhone+
					" brokerType="+brokerType;
		}
		
}
