/*
 * Stand-in for the Nokia UI API's DeviceControl, which no registry serves. The vibrator and the
 * lights are a device: each call prints one line saying what the phone would do.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	public static void startVibra(int freq, long duration) {
		// Prints any frequency; Nokia's startVibra throws IllegalArgumentException outside 0 to
		// 100.
		System.out.println("DeviceControl: vibra " + freq + " for " + duration + " ms");
	}

	public static void setLights(int num, int level) {
		System.out.println("DeviceControl: lights " + num + " at " + level);
	}
}
