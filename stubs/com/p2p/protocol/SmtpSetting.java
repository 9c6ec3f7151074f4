// Part of the stand-in for the P2P library's protocol classes (not available): the SMTP setting (set
// type 43, answer 46), 264 bytes: server 64 @0, int port @64, user 64 @68, password 64 @132,
// receiver 64 @196, SSL flag @260; strings are zero-ended UTF-8.
package com.p2p.protocol;

import com.p2p.ioctrl.DeviceInfo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class SmtpSetting {
	private String server = "";
	private int port;
	private String user = "";
	private String password = "";
	private String receiver = "";
	private boolean ssl;

	public void setServer(String server, int port) {
		this.server = server;
		this.port = port;
	}

	public void setSslEnabled(boolean ssl) {
		this.ssl = ssl;
	}

	public void setAccount(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public byte[] toBytes() {
		byte[] b = new byte[264];
		put(b, 0, server);
		ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).putInt(64, port);
		put(b, 68, user);
		put(b, 132, password);
		put(b, 196, receiver);
		b[260] = (byte) (ssl ? 1 : 0);
		return b;
	}

	public void parse(byte[] b, int off) {
		server = DeviceInfo.cString(b, off, 64);
		port = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt(off + 64);
		user = DeviceInfo.cString(b, off + 68, 64);
		password = DeviceInfo.cString(b, off + 132, 64);
		receiver = DeviceInfo.cString(b, off + 196, 64);
		ssl = b[off + 260] != 0;
	}

	private static void put(byte[] b, int off, String s) {
		byte[] v = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
		System.arraycopy(v, 0, b, off, Math.min(63, v.length));
	}

	public boolean isSslEnabled() {
		return ssl;
	}

	public String getServer() {
		return server;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getReceiver() {
		return receiver;
	}
}
