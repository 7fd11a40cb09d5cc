/*
 * Abstract serializable base holding the shared XML root tag name and UTF-8 encoding name.
 */
package com.dortetor.android.model;

import java.io.Serializable;

public abstract class Base implements Serializable {
		
	public static final String NODE_ROOT = "gvtv";
	
	public static final String UTF8 = "UTF-8";
	
}
