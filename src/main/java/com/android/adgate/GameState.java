package com.android.adgate;

public class GameState {
	public static boolean GameCanRun = false;
}
