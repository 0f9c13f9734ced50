/*
 * Pairs a service's long id with an int type; both are fixed at construction.
 */
package com.valtevo.trax.shared.content.personal;

/**
 * A service (channel subscription) of the user: its id and its type.
 */
public class PersonalService {

	private final long id;
	private final int type;

	public PersonalService(long id, int type) {
		this.id = id;
		this.type = type;
	}

	public long getId() {
		return id;
	}
}
