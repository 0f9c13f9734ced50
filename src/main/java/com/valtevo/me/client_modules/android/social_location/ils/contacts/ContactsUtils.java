/*
 * Reads postal addresses and phone numbers from the Android contacts provider.
 * getContactPickerPostalIntent opens a picker over postal-address rows; the data URI it yields is
 * then queried by getFormattedAddressFromContact or getAddressFromContact, and the latter calls
 * getPhoneNumberFromContact with the same URI, which opens its own cursor. Every cursor opened
 * here is closed in a finally block, early returns included.
 */
package com.valtevo.me.client_modules.android.social_location.ils.contacts;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.valtevo.me.client_modules.android.social_location.ils.map.ITitledAddress;
import com.valtevo.me.client_modules.android.social_location.ils.map.TitledAddress;

public class ContactsUtils
{
	/**
	 * The picker lists postal-address data rows, so the returned URI points at one such row rather
	 * than at a whole contact.
	 */
	public static Intent getContactPickerPostalIntent()
	{
		final Uri contentFilterUri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
		return new Intent(Intent.ACTION_PICK, contentFilterUri);
	}

	/**
	 * Returns the FORMATTED_ADDRESS column of the first row, or null when the query has no rows;
	 * getColumnIndexOrThrow throws IllegalArgumentException if that column is absent.
	 */
	public static String getFormattedAddressFromContact(Activity activity, Uri contactData)
	{
		Cursor cursor = activity.getContentResolver().query(contactData, null, null, null, null);

		try
		{
			if (cursor.moveToFirst())
			{
				return (cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)));
			}
		}
		finally
		{
			cursor.close();
		}
		return null;
	}

	/**
	 * Maps the first row's postal columns onto a TitledAddress and adds a phone number found
	 * through a second query; returns null when there is no row.
	 */
	public static ITitledAddress getAddressFromContact(Activity activity, Uri contactData)
	{
		Cursor cursor = activity.getContentResolver().query(contactData, null, null, null, null);

		try
		{
			TitledAddress address = new TitledAddress();
			if (cursor.moveToFirst())
			{
				address.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME_PRIMARY)));
				address.setCityName(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.CITY)));
				address.setAddressLine(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.STREET)));
				address.setZipCode(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)));
				address.setCountyString(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)));
				address.setDisplayAddress(cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)));
				address.setPhoneNumber(getPhoneNumberFromContact(activity, contactData));
			}
			else
			{
				return null;
			}
			return address;
		}
		finally
		{

			cursor.close();
		}

	}

	/**
	 * Takes CONTACT_ID from the first row of contactData, then scans that contact's phone rows and
	 * returns the first number of type home, work, company main, main, mobile or work mobile;
	 * other types such as fax or pager are skipped. Returns null when contactData has no row or no
	 * accepted number exists.
	 */
	public static String getPhoneNumberFromContact(Activity activity, Uri contactData)
	{
		Cursor cursor = activity.getContentResolver().query(contactData, null, null, null, null);

		try
		{
			String number = null;
			if (!cursor.moveToNext())
			{
				return null;
			}
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

			Cursor phones = null;
			try
			{
				// Exceptions from this query or the scan are printed and swallowed, leaving number
				// as it stood, so the method still returns a value.
				phones = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
				// take the first number of an accepted type
				readPhones:
				while (phones.moveToNext())
				{
					int type = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
					System.out.println("type: " + type);

					switch (type)
					{
						case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
						case ContactsContract.CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
						case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
						case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
						case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:

							number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							// The labelled break leaves the while loop; a plain break would only
							// leave the switch, and a later accepted row would overwrite the
							// number.
							break readPhones;
					}
				}

			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				if (phones != null)
				{
					phones.close();
				}
			}
			Log.i("Ils", "read phone number: " + number);

			return number;

		}
		finally
		{
			cursor.close();
		}

	}
}
