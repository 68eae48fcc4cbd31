package org.im.gui;

import java.io.Serializable;
import java.util.Objects;

/**
 * One user: a name, a phone and whether the user is marked as a recipient. It is stored inside
 * the serialized settings. Users are ordered, and told apart, by name alone.
 */
public class PhoneNumber implements Serializable, Comparable<PhoneNumber> {
	private String name;
	private String phone;
	private boolean receipt;

	public PhoneNumber(String name, String phone) {
		this.name = name;
		this.phone = phone;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public boolean isReceipt() {
		return receipt;
	}

	public void setReceipt(boolean receipt) {
		this.receipt = receipt;
	}

	/**
	 * Throws NullPointerException on a null name, although equals and hashCode accept one.
	 */
	public int compareTo(PhoneNumber other) {
		return name.compareTo(other.name);
	}

	/**
	 * Phone and receipt are ignored, so two users with the same name are equal.
	 */
	public boolean equals(Object o) {
		return o instanceof PhoneNumber && Objects.equals(name, ((PhoneNumber) o).name);
	}

	public int hashCode() {
		return Objects.hashCode(name);
	}
}
