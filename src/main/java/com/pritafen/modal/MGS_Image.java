/*
 * Holds a photo's id, name, file path and a selected flag as public mutable fields.
 */
package com.pritafen.modal;

public class MGS_Image {

	public long id;
	public String name;
	public String path;
	public boolean isSelected;

	public MGS_Image(long id, String name, String path, boolean isSelected) {
		this.id = id;
		this.name = name;
		this.path = path;
		this.isSelected = isSelected;
	}

}
