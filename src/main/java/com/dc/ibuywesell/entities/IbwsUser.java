/*
 * Holds a user's names, email, id, phone and password as public strings that start empty rather
 * than null; toString prints all of them except the password.
 */
package com.dc.ibuywesell.entities;

public class IbwsUser {

	public String mFirstName = "";
	public String mLastName = "";
	public String mEmail = "";
	public String mUserId = "";
	public String mPhoneNr = "";
	public String mPassword="";  

	@Override
	public String toString(){
		return "mFirstName= "+mFirstName
				+" mLastName= "+mLastName
				+" mEmail= "+mEmail
				+" mPhoneNr= "+mPhoneNr
				+" mUserId= "+mUserId;
	}

}
