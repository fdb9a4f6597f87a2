package com.valdador.plugin.check_status_vat.categories;

import com.valdador.pwfl.component.category.Category;

/**
 * Kategorie komponentów wtyczki w designerze; nazwa to klucz z messages.
 */
public enum Categories implements Category {
	/**
	 * The only category; JobsTest requires every component to use it.
	 */
	NIPCHECKER("category.nip-checker.name");

	private final String name;

	Categories(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
