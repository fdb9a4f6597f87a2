/*
 * Top-level bean holding a single EntityItem result, null until set.
 */
package com.valdador.plugin.check_status_vat.schemas;

public class EntityResponse {
	private EntityItem result;

	public EntityItem getResult() {
		return result;
	}

	public void setResult(EntityItem result) {
		this.result = result;
	}

}
