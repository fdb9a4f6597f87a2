/*
 * A checked exception whose message is the given user error text.
 */
package com.valdador.plugin.check_status_vat.exception;

import java.util.concurrent.ExecutionException;

public class ViesUserErrorException extends ExecutionException {

	
	public ViesUserErrorException(String userError) {
		super(userError);
	}
}
