package com.talnenix.kangy.data;

public class Screen {

	/**
	 * Both values stay 0 until initScreen is called.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	
	/**
	 * Stores the values as given, with no range check.
	 */
	public static void initScreen(int width, int heigh) {
		screenWidth = width;
		screenHeight = heigh;
	}
}
