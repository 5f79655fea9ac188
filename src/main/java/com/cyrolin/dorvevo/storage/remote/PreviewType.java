/*
 * Names the two kinds of preview a PreviewRequest can ask for: cover or interior.
 */
package com.cyrolin.dorvevo.storage.remote;

public enum PreviewType 
{
	COVER, INTERIOR
}
