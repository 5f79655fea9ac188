/*
 * Declares a public class with no fields, constructors beyond the default, or methods.
 */
package com.cyrolin.dorvevo.storage.remote;

public class HttpMessageServices {
}
