// Part of the stand-in for the P2P library's protocol classes (not available): the SMTP setting under
// the names the profile code uses; the same 264-byte layout as com.p2p.protocol.SmtpSetting.
package com.p2p.ioctrl;

import com.p2p.protocol.SmtpSetting;

public class EmailSetting extends SmtpSetting {
	public void setSsl(boolean ssl) {
		setSslEnabled(ssl);
	}
}
