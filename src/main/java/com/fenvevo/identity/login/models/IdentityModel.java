package com.fenvevo.identity.login.models;

import com.google.gson.annotations.SerializedName;
import com.fenvevo.android.logging.Log;
import com.fenvevo.base.network.serverdriven.cube.json.JsonHelperFactory;
import com.fenvevo.base.network.serverdriven.cube.json.JsonParsingException;
import com.fenvevo.core.system.uuid.DeviceUuidFactory;
import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider;
import com.fenvevo.identity.login.helpers.IdentityAuthLoginToggle;

import java.util.Locale;
import java.util.UUID;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONObject;

/**
 * User session.
 */
@Singleton
public class IdentityModel {

	/**
	 * Legacy token, set by setAccessToken and mapped from the "accesstoken" JSON key.
	 * getAccessToken only reads it while the login toggle is null or disabled.
	 */
	@Deprecated
	@SerializedName("accesstoken")
	String mAccessToken;

	/**
	 * Starts false and changes only through setIsLoggedInWithAuth. isLoggedIn checks it only while
	 * the login toggle is enabled.
	 */
	boolean mIsLoggedInWithAuth = false;

	boolean mHasJWTToken = false;

	private final IdentityAuthLoginToggle mIdentityAuthLoginToggle;

	private final AuthRequestProvider mAuthRequestProvider;

	Business mBusiness;

	protected final DeviceUuidFactory mDeviceUUID;

	@Inject
	public IdentityModel(IdentityAuthLoginToggle identityAuthLoginToggle,
			AuthRequestProvider authRequestProvider, DeviceUuidFactory deviceUUID) {
		mIdentityAuthLoginToggle = identityAuthLoginToggle;
		mAuthRequestProvider = authRequestProvider;
		mDeviceUUID = deviceUUID;
	}

	/**
	 * Copies only the business from the parsed copy. That copy's access token and flags are
	 * dropped, so this instance keeps its current values for them.
	 */
	private void updateUserData(IdentityModel identityModel) {
		Log.v("updateUserData() called with: identityModel = [" + identityModel + "]");
		mBusiness = identityModel.getBusiness();
	}

	/**
	 * Turns null into an empty string. Any other value, including an empty one, is returned
	 * unchanged.
	 */
	private static String validate(String string) {
		if (string == null) {
			return "";
		}
		return string;
	}

	/**
	 * Removes the access token
	 */
	@Deprecated
	public void clearAccessToken() {
		Log.v("clearAccessToken() called");
		setAccessToken(null);
	}

	/**
	 * @return accesstoken or null if it is not available
	 */
	@Deprecated
	public String getAccessToken() {
		// With the toggle enabled, the token comes from the auth request cache and mAccessToken is
		// ignored, so setAccessToken and clearAccessToken do not change what is returned. A null
		// toggle is treated as disabled.
		if (mIdentityAuthLoginToggle != null && mIdentityAuthLoginToggle.isEnabled()) {
			return mAuthRequestProvider.getCachedToken();
		}

		return mAccessToken;
	}

	/**
	 * @return currently logged in {@link Business} or null if there is no
	 *         logged in user
	 */
	public Business getBusiness() {
		return mBusiness;
	}

	/**
	 * @return Business category code under the currently logged in user or null if it does not exist.
	 */
	public String getBusinessCategoryCode() {
		// Returns null if the business or its category is missing. A category whose code is null
		// also gives null, but without the log line.
		if (getBusiness() != null && getBusiness().getMerchantCategory() != null) {
			return getBusiness().getMerchantCategory().getCode();
		}
		Log.d("Missing merchant category. Returning null");
		return null;

	}

	/**
	 * @return the country code under the currently logged in user or null if
	 *         there is no logged in user
	 */
	public String getBusinessCountryCode() {
		if (getBusiness() == null || getBusiness().getCountry() == null
				|| getBusiness().getCountry().getIsoCode() == null) {
			return null;
		}
		return getBusiness().getCountry().getIsoCode();
	}

	public String getBusinessName() {
		return getBusiness() == null ? null : getBusiness().getBusinessName();
	}

	/**
	 * @return the UUID that is assigned to this device
	 */
	public UUID getDeviceUUID() {
		return mDeviceUUID.getDeviceUuid();
	}

	/**
	 * @return the English localized country name under the currently logged
	 *         in user or null if there is no logged in user
	 * @see IdentityModel#getLocalisedBusinessCountryName()
	 */
	public String getEnglishBusinessCountryName() {
		if (getBusiness() == null || getBusiness().getCountry() == null
				|| getBusiness().getCountry().getIsoCode() == null) {
			return null;
		}
		// Only the country part of the locale matters here, and the display language is fixed to
		// English. For example, ISO code "DE" gives "Germany" whatever the device language is.
		return new Locale("en", getBusiness().getCountry().getIsoCode()).getDisplayCountry(new Locale("en"));
	}

	/**
	 * @return the localized country name under the currently logged
	 *         in user or null if there is no logged in user
	 * @see IdentityModel#getEnglishBusinessCountryName()
	 */
	public String getLocalisedBusinessCountryName() {
		if (getBusiness() == null || getBusiness().getCountry() == null
				|| getBusiness().getCountry().getIsoCode() == null) {
			return null;
		}

		String isoCode = getBusiness().getCountry().getIsoCode();
		// getDisplayCountry() with no argument uses the default locale. For example, "DE" gives
		// "Germany" on an English device and "Deutschland" on a German one.
		String localisedCountryName = new Locale("en", isoCode).getDisplayCountry();

		// Falls back to the English name held in Country. A null name becomes an empty string.
		if (localisedCountryName == null) {
			return validate(getBusiness().getCountry().getEnName());
		}

		return localisedCountryName;
	}

	/**
	 * @return the merchant code under the currently logged in user or null if
	 *         there is no logged in user
	 */
	public String getMerchantCode() {
		return getBusiness() == null ? null : getBusiness().getMerchantCode();
	}

	/**
	 * @return the currency code under the currently logged in user or null if
	 *         there is no logged in user
	 */
	public String getServerCurrencyCode() {
		if (getBusiness() == null || getBusiness().getCountry() == null
				|| getBusiness().getCountry().getCurrency() == null) {
			return null;
		}
		return getBusiness().getCountry().getCurrency().getCode();
	}

	/**
	 * @return true if the user has a JWT Token available
	 */
	public Boolean hasJWTToken() {
		// The field is primitive and starts false, so this boxed result is never null.
		return mHasJWTToken;
	}

	/**
	 * @return true if there is a logged in user, false otherwise
	 */
	public boolean isLoggedIn() {
		Log.v("isLoggedIn() called");

		// With the toggle enabled, a user counts as logged in only if the auth flag is set and a
		// cached token exists. Otherwise the legacy token alone decides.
		if (mIdentityAuthLoginToggle.isEnabled()) {
			return mIsLoggedInWithAuth && getAccessToken() != null;
		} else {
			return getAccessToken() != null;
		}
	}

	/**
	 * Parses the given JSON object and updates the user data from it.
	 */
	public void processEvent(JSONObject resultObject) {
		Log.v("processEvent() called with: resultObject = [" + resultObject + "]");

		try {

			// Parses the whole object into a separate IdentityModel and keeps only its business.
			// On a parse failure the stack trace is printed and the current state stays as it was.
			updateUserData(JsonHelperFactory.getParser().parse(resultObject, IdentityModel.class));

		} catch (JsonParsingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param accessToken
	 *            the access token to set
	 */
	@Deprecated
	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}

	/**
	 * @param business the business to set
	 */
	public void setBusiness(Business business) {
		mBusiness = business;
	}

	/**
	 * @param value {@link Boolean}
	 */
	public void setHasJWTToken(Boolean value) {
		// A null argument throws NullPointerException when it is unboxed into the primitive field.
		mHasJWTToken = value;
	}

	/**
	 * @param isLoggedIn whether the user is logged in with auth
	 */
	public void setIsLoggedInWithAuth(boolean isLoggedIn) {
		mIsLoggedInWithAuth = isLoggedIn;
	}

	/**
	 * The Class Business.
	 */
	public static class Business {

		/**
		 * The address lines use explicit JSON keys. The other fields in this class have no
		 * annotation.
		 */
		@SerializedName("address_line_1")
		String mAddressLine1;

		@SerializedName("address_line_2")
		String mAddressLine2;

		String mBusinessName;

		BusinessProfile mBusinessProfile;

		String mCity;

		Country mCountry;

		String mMerchantCode;

		String mPostCode;

		MerchantCategory mMerchantCategory;

		/**
		 * @return The first line of the business address.
		 */
		public String getAddressLine1() {
			return mAddressLine1;
		}

		/**
		 * @return The second line of the business address.
		 */
		public String getAddressLine2() {
			return mAddressLine2;
		}

		/**
		 * @return The name of the business or null if it does not exist.
		 */
		public String getBusinessName() {
			return mBusinessName;
		}

		/**
		 * @return The business profile.
		 */
		public BusinessProfile getBusinessProfile() {
			return mBusinessProfile;
		}

		/**
		 * @return The name of the city where the business resides.
		 */
		public String getCity() {
			return mCity;
		}

		/**
		 * @return The country where the business resides or null if it is not
		 *         set.
		 */
		public Country getCountry() {
			return mCountry;
		}

		/**
		 * @return {@link MerchantCategory} the category the merchant belongs
		 *         to.
		 */
		public MerchantCategory getMerchantCategory() {
			return mMerchantCategory;
		}

		/**
		 * @return The merchant code of the user or null if it does not exist.
		 */
		public String getMerchantCode() {
			return mMerchantCode;
		}

		/**
		 * @return The postal code for the address of the merchant.
		 */
		public String getPostCode() {
			return mPostCode;
		}

		/**
		 * The Class BusinessProfile.
		 */
		public static class BusinessProfile {

			Address mAddress;

			String mBusinessName;

			/**
			 * The Class Address.
			 */
			public static class Address {

				@SerializedName("address_line_1")
				String mAddressLine1;

				@SerializedName("address_line_2")
				String mAddressLine2;

				String mCity;

				Country mCountry;

				String mPostCode;

				/**
				 * @return The first line of the business address.
				 */
				public String getAddressLine1() {
					return mAddressLine1;
				}

				/**
				 * @return The second line of the business address.
				 */
				public String getAddressLine2() {
					return mAddressLine2;
				}

				/**
				 * @return The name of the city where the business resides.
				 */
				public String getCity() {
					return mCity;
				}

				/**
				 * @return The country where the business resides or null if it
				 *         is not set.
				 */
				public Country getCountry() {
					return mCountry;
				}

				/**
				 * @return The postal code for the address of the merchant.
				 */
				public String getPostCode() {
					return mPostCode;
				}
			}

			/**
			 * @return The address.
			 */
			public Address getAddress() {
				return mAddress;
			}

			/**
			 * @return The business name from profile.
			 */
			public String getBusinessName() {
				return mBusinessName;
			}
		}
	}

	/**
	 * The Class MerchantCategory.
	 */
	public static class MerchantCategory {
		String mCode;

		/**
		 * @return The merchant category code.
		 */
		public String getCode() {
			return mCode;
		}
	}

	/**
	 * The Class Country.
	 */
	public static class Country {

		Currency mCurrency;

		String mEnName;

		String mIsoCode;

		/**
		 * @return The currency the country uses or null if it is not set.
		 */
		public Currency getCurrency() {
			return mCurrency;
		}

		/**
		 * @return The English name of the country or null if it is not set.
		 */
		public String getEnName() {
			return mEnName;
		}

		/**
		 * @return The ISO code of the country or null if it is not set.
		 */
		public String getIsoCode() {
			return mIsoCode;
		}
	}

	/**
	 * The Class Currency.
	 */
	public static class Currency {

		String mCode;

		String mDescription;

		/**
		 * @return The code of the currency or null if it is not set.
		 */
		public String getCode() {
			return mCode;
		}

		/**
		 * @return The description of the currency or null if it is not set.
		 */
		public String getDescription() {
			return mDescription;
		}
	}
}
