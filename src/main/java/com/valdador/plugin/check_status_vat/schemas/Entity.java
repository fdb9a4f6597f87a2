/*
 * A mutable bean describing one registered subject: identifiers, VAT status text, address, three
 * groups of related persons, registration details, account numbers and a virtual-account flag.
 * Each getter returns its field as stored and each setter replaces it, with no checks or
 * conversion.
 */
package com.valdador.plugin.check_status_vat.schemas;

public class Entity {
	private String name;
	private String nip;
	private String statusVat;
	private String regon;
	private String pesel;
	private String krs;
	private String workingAddress;
	/**
	 * The three EntityPerson arrays stay null until set, so callers must handle null as well as
	 * empty.
	 */
	private EntityPerson[] representatives;
	private EntityPerson[] authorizedClerks;
	private EntityPerson[] partners;
	/**
	 * Dates and the removal basis are kept as raw strings; nothing here parses or validates them.
	 */
	private String registrationLegalDate;
	private String removalBasis;
	private String[] accountNumbers;
	/**
	 * Boxed Boolean, so null (never set) is distinct from false.
	 */
	private Boolean hasVirtualAccounts;

	public String getName() {
		return name;
	}

	public String getNip() {
		return nip;
	}

	public String getStatusVat() {
		return statusVat;
	}

	public String getRegon() {
		return regon;
	}

	public String getPesel() {
		return pesel;
	}

	public String getKrs() {
		return krs;
	}

	public String getWorkingAddress() {
		return workingAddress;
	}

	public EntityPerson[] getRepresentatives() {
		return representatives;
	}

	public EntityPerson[] getAuthorizedClerks() {
		return authorizedClerks;
	}

	public EntityPerson[] getPartners() {
		return partners;
	}

	public String getRegistrationLegalDate() {
		return registrationLegalDate;
	}

	public String getRemovalBasis() {
		return removalBasis;
	}

	public String[] getAccountNumbers() {
		return accountNumbers;
	}

	public Boolean getHasVirtualAccounts() {
		return hasVirtualAccounts;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNip(String nip) {
		this.nip = nip;
	}

	public void setStatusVat(String statusVat) {
		this.statusVat = statusVat;
	}

	public void setRegon(String regon) {
		this.regon = regon;
	}

	public void setPesel(String pesel) {
		this.pesel = pesel;
	}

	public void setKrs(String krs) {
		this.krs = krs;
	}

	public void setWorkingAddress(String workingAddress) {
		this.workingAddress = workingAddress;
	}

	/**
	 * Stores the caller's array reference itself, so later changes to that array show through
	 * getRepresentatives; the other array setters behave the same way.
	 */
	public void setRepresentatives(EntityPerson[] representatives) {
		this.representatives = representatives;
	}

	public void setAuthorizedClerks(EntityPerson[] authorizedClerks) {
		this.authorizedClerks = authorizedClerks;
	}

	public void setPartners(EntityPerson[] partners) {
		this.partners = partners;
	}

	public void setRegistrationLegalDate(String registrationLegalDate) {
		this.registrationLegalDate = registrationLegalDate;
	}

	public void setRemovalBasis(String removalBasis) {
		this.removalBasis = removalBasis;
	}

	public void setAccountNumbers(String[] accountNumbers) {
		this.accountNumbers = accountNumbers;
	}

	public void setHasVirtualAccounts(Boolean hasVirtualAccounts) {
		this.hasVirtualAccounts = hasVirtualAccounts;
	}
}
