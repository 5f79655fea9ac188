package com.cyrolin.dorvevo.util;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;

/**
 * StringUtil
 * It is a util class for operation on String
 */
public class StringUtil {
	public static final String UTF8 = "UTF-8";

	/**
	 * Return the UTF-8 encoded bytes of a specified string
	 * @param string
	 * @return  if string is null, return null
	 * @throws IllegalArgumentException  never thrown
	 */
	public static byte[] getUTF8Bytes(String string) {
		try {
			// Every Java platform must support UTF-8, so the catch is never reached; null input
			// passes through as null.
			return (string == null) ? null : string.getBytes(UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Return the new String being constructed from the specified UTF-8 bytes 
	 * @param bytes
	 * @return if bytes is null, return null
	 * @throws IllegalArgumentException  never thrown
	 */
	public static String getUTF8String(byte[] bytes) {
		try {
			return (bytes == null) ? null : new String(bytes, UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * Make a hypertext according to the text.
	 * @param text
	 * @return
	 */
	public static String makeHypertext(String text){
		String hypertext = null;
		// Text already enclosed in <html>...</html>, in any letter case, is returned unchanged so
		// tags are never doubled; "Hi" becomes "<html>Hi</html>".
		if (StringUtils.startsWithIgnoreCase(text ,"<html>") && 
				StringUtils.endsWithIgnoreCase(text, "</html>")){
            hypertext = text;
		}
		else{
			hypertext ="<html>" + text + "</html>";
		}
		return hypertext;
	}

}
