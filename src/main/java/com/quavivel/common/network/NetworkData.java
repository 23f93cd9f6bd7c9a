/*
 * Carries the message id and optional XML parameters of one request; the one-argument constructor
 * leaves the parameters null.
 */
package com.quavivel.common.network;

import android.app.Activity;

import com.quavivel.common.utils.xml.LTXmlObject;

import java.lang.ref.WeakReference;

public class NetworkData {
	private int msgId;
	private LTXmlObject params;
	/**
	 * A weak reference, so holding this object does not keep the activity alive.
	 */
	private WeakReference<Activity> callBackActivity;

    public NetworkData(int id, LTXmlObject xml) {
        msgId = id;
        params = xml;
    }

    public NetworkData(int id) {
        this(id, null);
    }

	public int getMsgId() {
		return msgId;
	}

	public LTXmlObject getParams() {
		return params;
	}

	public WeakReference<Activity> getCallBackActivity() {
		return callBackActivity;
	}

}
