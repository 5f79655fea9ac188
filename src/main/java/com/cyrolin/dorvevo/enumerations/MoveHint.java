/*
 * A two-valued hint, static or dynamic, carrying no behavior here.
 */
package com.cyrolin.dorvevo.enumerations;

public enum MoveHint {
	STATIC, DYNAMIC
}
