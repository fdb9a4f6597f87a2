/*
 * A checked exception, subclass of ExecutionException, that can carry an unknown status text,
 * readable through getStatus.
 */
package com.valdador.plugin.check_status_vat.exception;

import java.io.Serializable;
import java.util.concurrent.ExecutionException;

public class UnknownStatusException extends ExecutionException implements Serializable {

	static final long serialVersionUID = -7034863517190094810L;
	
	private String status;

	/**
	 * Only this constructor stores the message as the status; the other two leave getStatus
	 * returning null.
	 */
	public UnknownStatusException(String message) {
		super(message);
		status = message;
	}

	public UnknownStatusException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnknownStatusException(Throwable cause) {
		super(cause);
	}

	public String getStatus() {
		return status;
	}
}
