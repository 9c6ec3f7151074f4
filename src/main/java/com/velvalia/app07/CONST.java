/*
 * Numbers the uiHandler messages 9001 to 9006, one per kind. A new code needs a value that no
 * camera status uses.
 */
package com.velvalia.app07;

/**
 * Message codes of ActivityMain's uiHandler (kept apart from the camera status codes).
 */
class CONST
{
	static final int MSG_INIT_MAIN = 9001;
	static final int MSG_STATUS_NOTIFY = 9002;
	static final int MSG_EVENT_NOTIFY = 9003;
	static final int MSG_INCOMING_CALL = 9004;
	static final int CMD_GETDEFAULTCHANNEL = 9005;
	static final int MSG_USER_CLICK_DEVICE = 9006;
}
