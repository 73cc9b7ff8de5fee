package com.quanetia.android.biometric.module.idcard.meta;

import java.nio.charset.StandardCharsets;

/**
 * Foreigner's permanent residence card. Its 256-byte UTF-16LE text holds the English name (60
 * characters) and sex (1) before the 15-character card number.
 */
public class IDPRPCardInfo {

	private String id;

	public String getId() {
		return id;
	}

	/**
	 * content is the card text without the length header; it needs at least 152 bytes.
	 */
	public void unPacket(byte[] content) {
		id = new String(content, 0, 152, StandardCharsets.UTF_16LE).substring(61, 76).trim();
	}
}
