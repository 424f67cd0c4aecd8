/*
 * Single callback that CheckVersion fires on its worker thread once the version check has
 * finished, whether or not an update was offered.
 */
package com.lanmerix.lib;

public interface CallBack {
	void startShowGame();
}
