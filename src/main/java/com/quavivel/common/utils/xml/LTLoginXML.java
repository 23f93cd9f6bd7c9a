/*
 * Builds the login request elements. Credentials, broker and skin ids, UTC offset and the live
 * flag are fixed at construction. The OS version, device model, app version and stored file list
 * are read when fillMsg runs, so the message reflects the device and database at that moment.
 */
package com.quavivel.common.utils.xml;

import android.os.Build;
import android.text.TextUtils;

import com.quavivel.common.ui.QuavivelApp;
import com.quavivel.common.utils.DeviceProperties;

/**
 * Login request body. Element order follows the appends below. The user name and password are
 * escaped, so markup characters in them stay text.
 */
public class LTLoginXML extends LTXmlObject{

	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";
	private static final String BROKER_ID = "brokerId";
	private static final String SUB_BROKER_ID = "subBrokerId";
	private static final String UTC_OFFSET = "utcOffset";
	private static final String OS_TYPE = "osType";
	private static final String OS_VERSION = "osVersion";
	private static final String DEVICE_ID = "deviceId";
	private static final String MY_VERSION = "myVersion";
	private static final String FILES = "files";
	private static final String SKINID = "skinId";
	private static final String ISLIVE = "isLive";
	private static final String DEVICE_MODEL = "deviceModel";
	
	private static final String OS_TYPE_TAG = "Android";
	
	private String mUserName, mPassword;
	private int mBrokerId, mSubBrokerId, mUtcOffset, mSkinId;
	private boolean mIsLive;


	/**
	 * Only stores the values; nothing is read from the device until fillMsg runs.
	 */
	public LTLoginXML(String userName, String password, int brokerId, int subBrokerId, int utcOffset, int skinId, boolean isLive) {
		mUserName = userName;
		mPassword = password;
		mBrokerId = brokerId;
		mSubBrokerId = subBrokerId;
		mUtcOffset = utcOffset;
		mSkinId = skinId;
		mIsLive = isLive;
	}

	@Override
	protected String fillMsg(){
		StringBuilder xml = new StringBuilder();
		xml.append(LTXmlUtils.openElement(USERNAME)).append(TextUtils.htmlEncode(mUserName)).append(LTXmlUtils.closeElement(USERNAME));
		xml.append(LTXmlUtils.openElement(PASSWORD)).append(TextUtils.htmlEncode(mPassword)).append(LTXmlUtils.closeElement(PASSWORD));
		xml.append(LTXmlUtils.openElement(BROKER_ID)).append(mBrokerId).append(LTXmlUtils.closeElement(BROKER_ID));
		xml.append(LTXmlUtils.openElement(SUB_BROKER_ID)).append(mSubBrokerId).append(LTXmlUtils.closeElement(SUB_BROKER_ID));
		xml.append(LTXmlUtils.openElement(UTC_OFFSET)).append(mUtcOffset).append(LTXmlUtils.closeElement(UTC_OFFSET));
		// The OS type is always the fixed text Android. The version and model elements are skipped
		// when Build reports null.
		xml.append(LTXmlUtils.openElement(OS_TYPE)).append(OS_TYPE_TAG).append(LTXmlUtils.closeElement(OS_TYPE));
		String osversion = Build.VERSION.RELEASE;
		if (osversion != null) {
			xml.append(LTXmlUtils.openElement(OS_VERSION)).append(osversion).append(LTXmlUtils.closeElement(OS_VERSION));
		}
		String deviceModel = Build.MODEL;
		if (deviceModel != null) {
			xml.append(LTXmlUtils.openElement(DEVICE_MODEL)).append(deviceModel).append(LTXmlUtils.closeElement(DEVICE_MODEL));
		}
		// Takes the version name from the package manager, or its 1.0 fallback when that cannot be
		// read.
		xml.append(LTXmlUtils.openElement(MY_VERSION)).append(DeviceProperties.getVersionString()).append(LTXmlUtils.closeElement(MY_VERSION));
		xml.append(LTXmlUtils.openElement(SKINID)).append(mSkinId).append(LTXmlUtils.closeElement(SKINID));
		// The live flag is sent as 1 or 0, not as true or false.
		xml.append(LTXmlUtils.openElement(ISLIVE)).append(mIsLive?1:0).append(LTXmlUtils.closeElement(ISLIVE));
		// Strip the surrounding brackets from the list's string form
		String filesToCheck = QuavivelApp.getInstance().getDBManager().getFiles().toString();
		// For example, "[a, b]" becomes "a, b", and "[]" becomes an empty files element.
		filesToCheck = filesToCheck.substring(1,filesToCheck.length()-1);
		xml.append(LTXmlUtils.openElement(FILES)).append(filesToCheck).append(LTXmlUtils.closeElement(FILES));
		return xml.toString();
	} 
}
