/*
 * Holds one Entity subject and a request id string; EntityResponse wraps a single instance of it
 * as its result.
 */
package com.valdador.plugin.check_status_vat.schemas;

public class EntityItem {
	private Entity subject;
	private String requestId;

	public Entity getSubject() {
		return subject;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setSubject(Entity subject) {
		this.subject = subject;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
}
