/*
 * Read-only accessors for one user's contact, status and account fields; extending Parcelable lets
 * implementations travel between Android components inside Intents or Bundles.
 */
package com.branonia.eioboard.da;

import android.os.Parcelable;

/**
 * Accessors for a user's data.
 *
 */
public interface IDAUser extends Parcelable {
	int getAccountSys();
	String getCell();
	String getComment();
	String getCombinedComment();
	int getContactSys();
	String getEmailAddress();
	String getFirstName();
	String getLastName();
	String getFullName();
	int getMobileCarrierSys();
	String getDateReturning();
	int getStatusSys();
	String getDateUpdated();
	int getUserSys();
}//end IDAUser
