/*
 * Extends StatusNIPTabDto with a nip id and confirm and error flags; each instance is built by
 * copying fields from a StatusNIPTabDto or a plain StatusNIPDto.
 */
package com.valdador.plugin.check_status_vat.schemas;

public class ValidNipStatus extends StatusNIPTabDto {
	private String nipId;
	private boolean confirm;
	private boolean error;
	
	/**
	 * Copies nip, row, status and status code one field at a time; both flags start false and
	 * nipId stays null until set.
	 */
	public ValidNipStatus(StatusNIPTabDto statusNipTabDto) {
		setNip(statusNipTabDto.getNip());
		setRow(statusNipTabDto.getRow());
		setStatus(statusNipTabDto.getStatus());
		setStatusCode(statusNipTabDto.getStatusCode());
		this.confirm = false;
		this.error = false;
	}
	
	/**
	 * StatusNIPDto has no row, so this constructor leaves row unset and copies only nip, status
	 * and code.
	 */
	public ValidNipStatus(StatusNIPDto statusNipDto) {
		setNip(statusNipDto.getNip());
		setStatus(statusNipDto.getStatus());
		setStatusCode(statusNipDto.getStatusCode());
		this.confirm = false;
		this.error = false;
	}
	
	public void setNipId(String nipId) {
		this.nipId = nipId;
	}
	
	public void setConfirm(boolean confirm){
		this.confirm = confirm;
	}
	
	public void setError(boolean error) {
		this.error = error;
	}
	
	public String getNipId() {
		return this.nipId;
	}
	
	public boolean isConfirm() {
		return this.confirm;
	}
	
	public boolean isError() {
		return this.error;
	}
}
