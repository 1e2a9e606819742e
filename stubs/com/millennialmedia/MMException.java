// Stands in for the Millennial Media SDK (com.millennialmedia.MMException): the exception its calls declare.
package com.millennialmedia;

public class MMException extends Exception {

	public MMException(String message) {
		super(message);
	}
}
