package com.valdador.plugin.check_status_vat.schemas;

/**
 * Lookup result with the table row it belongs to.
 */
public class StatusNIPTabDto extends StatusNIPDto {
	/**
	 * Zero-based. Messages print it plus one, so row 3 is shown as "[4]".
	 */
	private int row;

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}
}
