/*
 * Lists four comment modes, CONFIRM, ALL, UNSET and NONE, with no behaviour attached.
 */
package com.valdador.plugin.check_status_vat.enums;

public enum CommentType {
	CONFIRM, ALL, UNSET, NONE;
}
