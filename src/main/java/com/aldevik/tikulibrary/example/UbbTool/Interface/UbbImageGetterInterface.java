/*
 * Maps an image source string to the local File that caches it.
 */
package com.aldevik.tikulibrary.example.UbbTool.Interface;

import java.io.File;

public interface UbbImageGetterInterface {
	File getLoaclImageFile(String source);
}
