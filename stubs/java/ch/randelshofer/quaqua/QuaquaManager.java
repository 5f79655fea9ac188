// STAND-IN, not project code: a minimal replacement for the Quaqua look-and-feel manager
// (ch.randelshofer.quaqua), which is not available. Only the one member the program calls.
package ch.randelshofer.quaqua;

import java.util.Set;

public class QuaquaManager {

	private static Set<String> excludedUIs;

	/** Records the UI names Quaqua should leave to the default look and feel. */
	public static void setExcludedUIs(Set<String> excludes) {
		excludedUIs = excludes;
	}
}
