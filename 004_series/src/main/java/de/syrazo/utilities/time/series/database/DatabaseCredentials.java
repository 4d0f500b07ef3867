package de.syrazo.utilities.time.series.database;

import org.apache.commons.lang3.Validate;

/**
 * A holder for database credentials used to configure this database.
 * 
 */
public final class DatabaseCredentials {
	
	/**
	 * The name of the JDBC driver.
	 */
	private final String driverClassName;
	
	/**
	 * The database connection URL.
	 */
	private final String databaseURL;
	
	/**
	 * The username to use when connecting to the database.
	 */
	private final String username;
	
	/**
	 * The password to use when connecting to the database.
	 */
	private final String password;
	
	/**
	 * Creates a credential instance with all relevant database parameters. None
	 * of them must be null. Otherwise {@link NullPointerException} will be thrown.
	 * 
	 * @param driverClass
	 *            the full name of the JDBC driver class
	 * @param url
	 *            the database connection URL
	 * @param name
	 *            the username for accessing the database
	 * @param pass
	 *            the password for accessing the database
	 */
	public DatabaseCredentials(final String driverClass, final String url, final String name, final String pass) {
		// The parameters are checked in order, and the first null aborts with a
		// NullPointerException naming that parameter. Empty strings are accepted.
		this.driverClassName = Validate.notNull(driverClass, "driverClass must not be null");
		this.databaseURL = Validate.notNull(url, "url must not be null");
		this.username = Validate.notNull(name, "name must not be null");
		this.password = Validate.notNull(pass, "pass must not be null");
	}
	
	/**
	 * Returns the full name of the JDBC driver class.
	 * @return the driver class name
	 */
	public String getDriverClassName() {
		// Only the class name is held here; this class does not load the driver.
		return this.driverClassName;
	}
	
	/**
	 * Returns the database connection URL.
	 * @return the URL
	 */
	public String getDatabaseURL() {
		return this.databaseURL;
	}
	
	/**
	 * The user name used when connection.
	 * @return the user name
	 */
	public String getUsername() {
		return this.username;
	}
	
	/**
	 * Returns the password used when connecting.
	 * @return the password
	 */
	public String getPassword() {
		return this.password;
	}
}
