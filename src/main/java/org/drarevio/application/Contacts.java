/*
 * Plain holder pairing a person's name with a phone number; either may stay null, depending on the
 * constructor used.
 */
package org.drarevio.application;

public class Contacts {

	private String person_number, person_name;

	/**
	 * Leaves the name null.
	 */
	public Contacts(String person_number) {
		this.person_number = person_number;
	}

	public Contacts(String person_name, String person_number) {
		this.person_name = person_name;
		this.person_number = person_number;
	}

	public Contacts() {
	}

	public void setperson_number(String desc) {
		this.person_number = desc;
	}

	public String getperson_number() {
		return this.person_number;
	}
	public void setperson_name(String desc) {
		this.person_name = desc;
	}

	public String getperson_name() {
		return this.person_name;
	}

}
