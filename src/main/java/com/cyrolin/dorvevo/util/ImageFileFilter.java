/*
 * Accepts directories and any file whose extension matches one of seven image extensions, ignoring
 * case, and can serve both as a Swing chooser filter and as a java.io filter.
 */
package com.cyrolin.dorvevo.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.apache.commons.io.FilenameUtils;

public class ImageFileFilter extends FileFilter implements java.io.FileFilter {

	//Filter types
	 public static final String JPEG = "jpeg";
     public static final String JPG = "jpg";
     public static final String GIF = "gif";
     public static final String FPX = "fpx";
     public static final String PNG = "png";
     public static final String TIFF = "tiff";
     public static final String TIF = "tif";

     private static final String[] EXTENSIONS = {JPEG, JPG, GIF, FPX, PNG, TIFF, TIF};
     
	/**
	 * @see FileFilter#accept(File)
	 */
    @Override
    public boolean accept(File file) {
    	// Directories always pass, so a chooser can still open folders.
    	if (file.isDirectory()){
    		return true;
    	}

    	String extension = FilenameUtils.getExtension(file.getName());
    	if (extension == null){
    		return false;
    	}

    	for (final String extensionToCheck : EXTENSIONS){
    		if (extensionToCheck.equalsIgnoreCase(extension)){
    			return true;
    		}
    	}

    	return false;
    }

	/**
	 * @see FileFilter#getDescription()
	 */
    @Override
    public String getDescription() {
        return "*.gif, *.jpg, *.png, *.tif";
    }

}
