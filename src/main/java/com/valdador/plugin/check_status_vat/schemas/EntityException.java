package com.valdador.plugin.check_status_vat.schemas;

/**
 * Error body of the White List API: a code and a message.
 */
public class EntityException {
	/**
	 * There are no setters, so these fields stay null unless reflection fills them.
	 */
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "EntityException [code=" + code + ", message=" + message + "]";
	}
}
