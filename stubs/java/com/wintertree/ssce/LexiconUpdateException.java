// STAND-IN, not project code: a small working replacement for the Wintertree spelling engine
// (com.wintertree.ssce), which cannot be had.
package com.wintertree.ssce;

public class LexiconUpdateException extends Exception {

	private static final long serialVersionUID = 1L;

	public LexiconUpdateException(String message) {
		super(message);
	}
}
