/*
 * Mutable bean of five String fields, each with a plain getter and setter and no checks or
 * defaults, so every field stays null until its setter is called.
 */
package com.valdador.plugin.check_status_vat.schemas;

/**
 * One person of a subject: representative, authorized clerk or partner.
 */
public class EntityPerson {
	private String companyName;
	private String firstName;
	private String lastName;
	private String nip;
	private String pesel;

	public String getCompanyName() {
		return companyName;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getNip() {
		return nip;
	}

	public String getPesel() {
		return pesel;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setNip(String nip) {
		this.nip = nip;
	}

	public void setPesel(String pesel) {
		this.pesel = pesel;
	}
}
