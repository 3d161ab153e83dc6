package com.soldavex.iotc.utils;

import java.security.SecureRandom;

public class DataUtil {

	private static final String LETTERS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ";
	private static final String DIGITS = "23456789";
	private static final int PASSWORD_LENGTH = 8;

	/**
	 * A new device password: 8 characters of letters and digits with at least one of each, so it
	 * passes the app's own password rule (8 to 20 characters, Util.isMuxCharNum).
	 */
	public static String getRandomPassword() {
		SecureRandom random = new SecureRandom();
		String all = LETTERS + DIGITS;
		char[] pwd = new char[PASSWORD_LENGTH];
		for (int i = 0; i < PASSWORD_LENGTH; i++) {
			pwd[i] = all.charAt(random.nextInt(all.length()));
		}
		// One letter and one digit at two different random places.
		int letterAt = random.nextInt(PASSWORD_LENGTH);
		int digitAt = (letterAt + 1 + random.nextInt(PASSWORD_LENGTH - 1)) % PASSWORD_LENGTH;
		pwd[letterAt] = LETTERS.charAt(random.nextInt(LETTERS.length()));
		pwd[digitAt] = DIGITS.charAt(random.nextInt(DIGITS.length()));
		return new String(pwd);
	}
}
