/*
 * Holds a postal address whose street is kept either as one multi-line street string or as two
 * lines, address1 and address2. The getters convert lazily: getAddress1 and getAddress2 split
 * street when their field is null, and getStreet joins the two lines when street is null.
 * Converted values are written into the fields, so a later setter on the other form is not seen by
 * a getter that already has a value.
 */
package jec.dto;

import java.io.Serializable;

/**
 * <p>Title: ExchangeAddressDTO</p>
 * <p>Description: A class that represents address properties of a user on
 * the Exchange server</p>
 *
 */

public class ExchangeAddressDTO implements Serializable {

	private String street=null;
	private String city=null;
	private String provinceOrState=null;
	private String postcode=null;
	private String countryOrRegion=null;
	private String address1=null;
	private String address2=null;


	public ExchangeAddressDTO() {
	}
	
	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	
	/* If `address1` (or `address2`) are unset, this methods attempts to retrieve 
	   them by breaking up `street`. */
	public String getAddress1() {
		
		if (this.address1 == null) {
			this.splitStreet(this.street);
		}
		return this.address1;
	}

	
	private void splitStreet(String streetText) {

		if (streetText != null) {
			// Splits on any line-break style; e.g. "1 Main St\nFlat 2\nRear" gives address1 "1
			// Main St" and address2 "Flat 2Rear", since the later lines are joined with no
			// separator.
			String[] streetArray = streetText.split("\n|\n\r|\r\n|\r");
			// Starting from "" keeps += from prefixing "null", and it gives a one-line street an
			// address2 of "" instead of null, so getAddress2 does not split again.
			this.address2 = ""; //i.e. don't default to `null`

			if ((streetArray != null) && (streetArray.length > 0)) {
				this.address1 = streetArray[0];

				for (int i = 1; i < streetArray.length; i++) {
					this.address2 += streetArray[i];
				}
			}
		}
	}

	
	public String getAddress2() {

		if (this.address2 == null) {
			this.splitStreet(this.street);
		}
		return this.address2;
	}


	private void joinStreet() {
		
		if (this.address1 != null) {
			this.street = this.address1;
		}

		if (this.address2 != null) {
			
			// A newline goes in only after a non-empty address1; e.g. "A" and "B" give "A\nB",
			// while a null address1 gives just "B".
			if ((this.street != null) && (this.street.length() > 0)) {
				this.street += "\n";
			}
			this.street = (this.street == null) ? this.address2 : this.street + this.address2;
		}
	}	


	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountryOrRegion() {
		return countryOrRegion;
	}

	public void setCountryOrRegion(String countryOrRegion) {
		this.countryOrRegion = countryOrRegion;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getProvinceOrState() {
		return provinceOrState;
	}

	public void setProvinceOrState(String provinceOrState) {
		this.provinceOrState = provinceOrState;
	}



	public String getStreet() {

		if (this.street == null) {
			this.joinStreet();
		}
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}
}
