package com.selnorio.pdfprint.lzw;

import java.util.ResourceBundle;

//Message lookup; the key itself is returned as the text
public class MessageBundle {

	private static ResourceBundle bundle;

	public static String translate(String key) {
		return key;
	}

	private static ResourceBundle loadBundle() {
		return null;
	}
}
