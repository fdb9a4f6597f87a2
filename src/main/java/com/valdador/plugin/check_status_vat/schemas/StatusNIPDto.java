/*
 * Carries one NIP together with its status text and the StatusCode for that text;
 * StatusServiceImpl.getOne fills all three, and ValidNipStatus copies them.
 */
package com.valdador.plugin.check_status_vat.schemas;

import com.valdador.plugin.check_status_vat.engine.StatusCode;

public class StatusNIPDto {
	private String nip;
	private String status;
	/**
	 * In getOne this is derived from the status text via StatusCode.getCode, so set the two
	 * together to keep them consistent.
	 */
	private StatusCode statusCode;

	public String getNip() {
		return nip;
	}

	public String getStatus() {
		return status;
	}

	public StatusCode getStatusCode() {
		return statusCode;
	}

	public void setNip(String nip) {
		this.nip = nip;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStatusCode(StatusCode statusCode) {
		this.statusCode = statusCode;
	}
}
