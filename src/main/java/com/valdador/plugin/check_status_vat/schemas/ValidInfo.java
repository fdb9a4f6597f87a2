/*
 * Groups a list of ValidNipStatus entries with an error flag and an array flag, both false by
 * default.
 */
package com.valdador.plugin.check_status_vat.schemas;

import java.util.ArrayList;
import java.util.List;

public class ValidInfo {
	private Boolean errorVar = false;
	private Boolean isArray = false;
	/**
	 * Starts as an empty list, so getValidedData returns null only after setValidedData(null); the
	 * getter hands out the live list, so callers can add to it.
	 */
	private List<ValidNipStatus> validedData = new ArrayList<>();

	public Boolean getErrorVar() {
		return errorVar;
	}

	public Boolean getIsArray() {
		return isArray;
	}

	public List<ValidNipStatus> getValidedData() {
		return validedData;
	}

	public void setErrorVar(Boolean errorVar) {
		this.errorVar = errorVar;
	}

	public void setIsArray(Boolean isArray) {
		this.isArray = isArray;
	}
	
	public void setValidedData(List<ValidNipStatus> validedData) {
		this.validedData = validedData;
	}
}
