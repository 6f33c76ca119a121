// Stand-in for org.microemu.cldc.sms.Connection (microemu-jsr-120 2.0.3, which does nothing):
// there is no phone here, so send() prints the SMS and records {number, text} in SENT for tests.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.*;
import javax.wireless.messaging.*;

/**
 * Keeps the opened address as the default target, and newMessage gives a text message for any
 * type, unlike JSR 120, which gives a binary message for the binary type and rejects unknown
 * types.
 */
public class Connection implements MessageConnection, org.microemu.cldc.ClosedConnection {
	public static final List<String[]> SENT = Collections.synchronizedList(new ArrayList<String[]>());
	private String address;
	private MessageListener listener;

	public javax.microedition.io.Connection open(String name) throws IOException {
		address = name;
		return this;
	}

	public Message newMessage(String type) { return newMessage(type, address); }

	public Message newMessage(String type, String addr) {
		Text m = new Text();
		m.setAddress(addr);
		return m;
	}

	public int numberOfSegments(Message m) { return 1; }

	public Message receive() throws IOException { throw new IOException("no incoming SMS here"); }

	public void send(Message m) throws IOException {
		String to = m.getAddress() != null ? m.getAddress() : address;
		if (to == null) throw new IOException("no address");
		if (to.startsWith("sms://")) to = to.substring(6);
		String text = m instanceof TextMessage ? ((TextMessage) m).getPayloadText() : "";
		System.out.println("SMS to " + to + ": " + text);
		SENT.add(new String[] {to, text});
	}

	public void setMessageListener(MessageListener l) { listener = l; }

	public void close() {}

	static class Text implements TextMessage {
		private String address, text;
		private final Date time = new Date();
		public String getAddress() { return address; }
		public void setAddress(String a) { address = a; }
		public Date getTimestamp() { return time; }
		public String getPayloadText() { return text; }
		public void setPayloadText(String t) { text = t; }
	}
}
