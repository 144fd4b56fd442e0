// Stand-in for the AOI protocol library (com.leadtone.gegw.aoi): a push from the gateway to an app.
package com.leadtone.gegw.aoi.protocol;

public class NOTI extends NotiPostBase {
	public AoiMethod getType() {
		return AoiMethod.NOTI;
	}

	public String getMsgId() {
		return getHeader("MSGID");
	}

	public void setMsgId(String msgId) {
		setHeader("MSGID", msgId);
	}

	public int getPushType() {
		String pushType = getHeader("PUSHTYPE");
		return pushType == null ? 0 : Integer.parseInt(pushType);
	}

	public void setPushType(int pushType) {
		setHeader("PUSHTYPE", pushType);
	}

	public String getPushProperty() {
		return getHeader("PUSHPROPERTY");
	}

	public void setPushProperty(String pushProperty) {
		setHeader("PUSHPROPERTY", pushProperty);
	}
}
