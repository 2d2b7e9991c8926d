/*
 * Holds a user's profile and preferences: contact details, security group, distance and fluid unit
 * ids, UTC and daylight-saving offsets, currency and language.
 */
package com.veldevan.mzoneformanager.entities;

import java.util.UUID;

import org.joda.time.DateTime;

public class UserSettings {

	public UUID Id;
	public String UserName;
	public UUID SecurityGroupId;
	public String FirstName;
	public String LastName;
	public String Email;
	public String PhoneOffice;
	public String PhoneMobile;
	public String PhoneHome;
	public String Description;
	public String PasswordHint;
	public UUID UnitOfMeasureDistanceId;
	public UUID UnitOfMeasureFluidId;
	public int UtcOffset;
	public int UtcDaylightSavingOffset;
	public DateTime UtcDaylightSavingStart;
	public DateTime UtcDaylightSavingEnd;
	public String CurrencySymbol;
	public String CurrencyCode;
	public String LanguageCode;
}
