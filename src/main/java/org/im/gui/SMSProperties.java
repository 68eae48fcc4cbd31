/*
 * Keeps all settings and the user list in one serialized SMSPropertiesInternal object, stored in
 * "smsapp.properties" in the working directory. The generic getProperty and setProperty calls map
 * a key to a bean property found by introspection. For example, PROXY_HOST "proxyHost" resolves to
 * getProxyHost and setProxyHost. init must run first, since the user methods dereference the
 * loaded object. Every change except clearUsers rewrites the file at once.
 */
package org.im.gui;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

public class SMSProperties {
	public static final String USE_PROXY = "proxySet";
	public static final String PROXY_HOST = "proxyHost";
	public static final String PROXY_PORT = "proxyPort";
	public static final String USE_PROXY_AUTH = "proxyPasswdUsed";
	public static final String PROXY_USER = "proxyUser";
	public static final String PROXY_PASSWORD = "proxyPasswd";
	/**
	 * Each key constant must equal a property name of SMSPropertiesInternal, or getProperty
	 * returns null and setProperty changes nothing.
	 */
	public static final String DEFAULT_SENDER_CLASSNAME = "defultSender";
	static final String SMS_APP_PROPERTIES_FILE_NAME = "smsapp.properties";


	static SMSPropertiesInternal internalProperties;
	/**
	 * Filled by init; the property lookups below scan it linearly by name.
	 */
	static PropertyDescriptor[] internalPropsDescriptor;

	/**
	 * A missing file is first created and written with a default object, so the read that follows
	 * always has something to deserialize. Any read or introspection failure becomes a
	 * PropertiesException that carries only the message.
	 */
	public static void init() throws PropertiesException {
		File f = new File(SMS_APP_PROPERTIES_FILE_NAME);
		if (!f.exists()) {
			try {
				if (!f.createNewFile()) {
					throw new PropertiesException("Can't create properties file");
				}
				storeProperties();
			} catch (IOException e) {
				throw new PropertiesException(e.getMessage());
			}
		}

		try {
			ObjectInputStream os = new ObjectInputStream(new FileInputStream(f));
			try {
				internalProperties = (SMSPropertiesInternal) os.readObject();
			} finally {
				os.close();
			}
			internalPropsDescriptor = Introspector.getBeanInfo(SMSPropertiesInternal.class).getPropertyDescriptors();
		} catch (Exception e) {
			throw new PropertiesException(e.getMessage());
		}
	}

	/**
	 * Writes the whole object, replacing the file; before init it writes fresh defaults.
	 */
	public static void storeProperties() throws IOException {
		File f = new File(SMS_APP_PROPERTIES_FILE_NAME);
		if (internalProperties == null) {
			internalProperties = new SMSPropertiesInternal();
		}
		ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(f));
		try {
			os.writeObject(internalProperties);
		} finally {
			os.close();
		}
	}

	/**
	 * Returns null before init, for an unknown key, or when the getter call fails. Boolean
	 * settings come back boxed as Boolean.
	 */
	public static Object getProperty(String key) {
		if (internalProperties == null) {
			return null;
		}

		for (int i = 0; i < internalPropsDescriptor.length; i++) {
			PropertyDescriptor descriptor = internalPropsDescriptor[i];
			if (descriptor.getName().equals(key)) {
				try {
					return descriptor.getReadMethod().invoke(internalProperties, null);
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Does nothing before init. An unknown key changes nothing but still saves the file, and a
	 * null value for a boolean property makes invoke throw, which is wrapped in
	 * PropertiesException.
	 */
	public static void setProperty(String key, Object value) throws PropertiesException {
		try {
			if (internalProperties == null) {
				return;
			}

			for (int i = 0; i < internalPropsDescriptor.length; i++) {
				PropertyDescriptor descriptor = internalPropsDescriptor[i];
				if (descriptor.getName().equals(key)) {
					descriptor.getWriteMethod().invoke(internalProperties, value);
					break;
				}
			}
			storeProperties();
		} catch (Exception e) {
			throw new PropertiesException(e.getMessage());
		}
	}

	/**
	 * setProperty already saves, so the extra store writes the same state again; this only clears
	 * properties that accept null.
	 */
	public static void removeProperty(String propertyName) throws IOException, PropertiesException {
		setProperty(propertyName, null);
		storeProperties();
	}

	public static void addUser(String name, String phone) throws IOException {
		if (internalProperties.users == null) {
			internalProperties.users = new Vector<PhoneNumber>();
		}
		addUser(new PhoneNumber(name, phone));
	}

	/**
	 * A number that equals one already in the list is not added again, but the file is saved
	 * either way.
	 */
	public static void addUser(PhoneNumber number) throws IOException {
		if (internalProperties.users == null) {
			internalProperties.users = new Vector<PhoneNumber>();
		}

		if (!internalProperties.users.contains(number)) {
			internalProperties.users.add(number);
		}
		storeProperties();
	}

	/**
	 * Removal matches a probe built from the name and an empty phone, so it depends on how
	 * PhoneNumber.equals compares them.
	 */
	public static void deleteUser(String name) throws IOException {
		if (internalProperties.users == null) {
			return;
		}
		internalProperties.users.remove(new PhoneNumber(name, ""));
		storeProperties();
	}

	/**
	 * Sorts a copy and makes it the stored list, keeping the same PhoneNumber objects, so receipt
	 * flags set through the table survive. Elements must be mutually Comparable for Arrays.sort.
	 */
	public static Vector getUsers() {
		if (internalProperties.users == null) {
			internalProperties.users = new Vector();
		}
		Object[] ar = internalProperties.users.toArray();
		Arrays.sort(ar);
		Vector res = new Vector(ar.length);
		for (int i = 0; i < ar.length; i++) {
			res.add(ar[i]);
		}
		internalProperties.users = res;
		return internalProperties.users;
	}

	/**
	 * Empties the list in memory only; nothing is saved until the next store.
	 */
	public static void clearUsers() {
		if (internalProperties.users == null) {
			internalProperties.users = new Vector<PhoneNumber>();
		}
		internalProperties.users.clear();
	}

	/**
	 * Bean holding the persisted settings. users has no getter or setter, so introspection does
	 * not expose it and it is reached directly by field.
	 */
	static class SMSPropertiesInternal implements Serializable {

		boolean proxySet;
		String proxyHost;
		String proxyPort;
		String defultSender;
		boolean proxyPasswdUsed;
		String proxyUser;
		String proxyPasswd;
		Vector users;

		public boolean isProxySet() {
			return proxySet;
		}

		public void setProxySet(boolean proxySet) {
			this.proxySet = proxySet;
		}

		public String getProxyHost() {
			return proxyHost;
		}

		public void setProxyHost(String proxyHost) {
			this.proxyHost = proxyHost;
		}

		public String getProxyPort() {
			return proxyPort;
		}

		public void setProxyPort(String proxyPort) {
			this.proxyPort = proxyPort;
		}

		public boolean isProxyPasswdUsed() {
			return proxyPasswdUsed;
		}

		public void setProxyPasswdUsed(boolean proxyPasswdUsed) {
			this.proxyPasswdUsed = proxyPasswdUsed;
		}

		public String getProxyUser() {
			return proxyUser;
		}

		public void setProxyUser(String proxyUser) {
			this.proxyUser = proxyUser;
		}

		public String getProxyPasswd() {
			return proxyPasswd;
		}

		public void setProxyPasswd(String proxyPasswd) {
			this.proxyPasswd = proxyPasswd;
		}

		public String getDefultSender() {
			return defultSender;
		}

		public void setDefultSender(String defultSender) {
			this.defultSender = defultSender;
		}
	}
}
