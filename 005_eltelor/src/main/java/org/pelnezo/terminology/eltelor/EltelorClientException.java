package org.pelnezo.terminology.eltelor;

/**
 * Raised by an {@link EltelorDtsClient} when the DTS service cannot answer a request: the server
 * cannot be reached, fails the request, or holds no concept of the given code or name.
 */
public class EltelorClientException extends Exception {
	public EltelorClientException(String message) {
		super(message);
	}

	public EltelorClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
