/*
 * Builds a guest record for a hotelier service from a catalogue record: it copies names, document
 * number and country, and maps the sex and document type codes to service words. Gson writes each
 * field under the name given in its annotation.
 */
package si.valrinia.next.mobile.android.biro.hotelier.structs;

import com.google.gson.annotations.SerializedName;

import si.valrinia.next.mobile.common.logic.biro.catalogue.StblKG;

public class Guest {

	public Guest(StblKG guestRecord) {

		this.firstName = guestRecord.getIme();
		this.lastName = guestRecord.getPriimek();
		this.sex = convertSexToServiceFormat(String.valueOf(guestRecord.getSpol()));
		this.documentType = convertDocumentTypeToServiceFormat(guestRecord.getVrstaOsebnegaDokumenta());
		this.documentNumber = guestRecord.getStevilkaOsebnegaDokumenta();
		this.country = guestRecord.getDrzava();
		// The pattern pads the day but not the month, so a birth date of 5 March 1990 becomes
		// "05.3.1990".
		this.dateOfBirth =  guestRecord.getDatumRojstva().toString("dd.M.yyyy");
	}

	private String convertDocumentTypeToServiceFormat(String vrstaOsebnegaDokumenta) {

		switch (vrstaOsebnegaDokumenta) {
			case "I" :
			case "ID":
				return "IdentityCard";
			case "P":
				return "Passport";
			default:
				return "";
		}
	}

	/**
	 * The sex value arrives as text, so "0" maps to Man, "-1" maps to Woman, and any other value
	 * maps to an empty string.
	 */
	private String convertSexToServiceFormat(String sex) {

		switch (sex) {
			case "0":
				return "Man";
			case "-1":
				return "Woman";
		}
		return "";
	}

	@SerializedName("FirstName")
	private String firstName;

	@SerializedName("LastName")
	private String lastName;

	@SerializedName("Sex")
	private String sex;

	@SerializedName("DocumentType")
	private String documentType;

	@SerializedName("DocumentNumber")
	private String documentNumber;

	@SerializedName("Country")
	private String country;

	@SerializedName("DateOfBirth")
	private String dateOfBirth;
}
