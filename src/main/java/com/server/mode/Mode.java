/*
 * Defines two pairs of integer codes, each pair numbered from zero.
 */
package com.server.mode;

public interface Mode {
	int WIFI = 0;
	int ANY = 1;

	int APPENT = 0;
	int UPDATE = 1;
}
