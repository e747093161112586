/*
 * Holds an album's name, cover and size as public fields; the constructor fills only name and
 * cover.
 */
package com.pritafen.modal;

public class MGS_Album {

	public String name;
	public String cover;
	public String size;

	public MGS_Album(String name, String cover) {
		this.name = name;
		this.cover = cover;
	}

}
