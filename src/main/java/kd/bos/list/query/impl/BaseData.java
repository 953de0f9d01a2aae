/*
 * Immutable value object: all three fields are set once in the constructor and only read
 * afterwards, with no checks, so any of them may be null.
 */
package kd.bos.list.query.impl;

/**
 * Id, number and name of one basedata row.
 */
public class BaseData {

	private final Object id;
	private final String number;
	private final String name;

	public BaseData(Object id, String number, String name) {
		this.id = id;
		this.number = number;
		this.name = name;
	}

	public Object getId() {
		return id;
	}

	public String getNumber() {
		return number;
	}

	public String getName() {
		return name;
	}
}
