package com.veldevan.mzoneformanager.entities;

import java.util.UUID;

/**
 * Basic user account details; the last-modified time stays as raw text.
 */
public class User {

	public UUID Id;
	public String FirstName;
	public String LastName;
	public String Email;
	public String Description;
	public String UtcLastModified;
}
