package com.pritafen.modal;

public class MGS_Constants {

	// Most photos one slideshow takes
	public static int limit = 8;

}
