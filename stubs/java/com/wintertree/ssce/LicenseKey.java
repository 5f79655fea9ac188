// STAND-IN, not project code: a small working replacement for the Wintertree spelling engine
// (com.wintertree.ssce), which cannot be had. Only the member the program calls.
package com.wintertree.ssce;

public class LicenseKey {

	private static int key;

	/** Records the key the program gives; the stand-in grants nothing for it. */
	public static void setKey(int licenseKey) {
		key = licenseKey;
	}
}
