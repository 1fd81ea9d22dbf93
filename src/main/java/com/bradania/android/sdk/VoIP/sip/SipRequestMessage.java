/*
 * Builds the start line of a SIP request from one of three methods, for example "INVITE <request
 * URI> SIP/2.0", taking the URI from the inherited getRequestUri().
 */
package com.bradania.android.sdk.VoIP.sip;

public class SipRequestMessage extends SipRequest {
	public enum SipMethod {
		INVITE, ACK, BYE;
	}
	
	private SipMethod type;
	
	public SipRequestMessage(SipMethod type) {
		this.type = type;
	}

	@Override
	public String firstLine() {
		return type.toString() + " " + getRequestUri() + " SIP/2.0";
	}

	@Override
	public String toString() {
		return "SipRequestMessage [type=" + type + ", toString()="
				+ super.toString() + "]";
	}

}
