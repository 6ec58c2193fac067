package com.belvaren.crazytaxi3d;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
