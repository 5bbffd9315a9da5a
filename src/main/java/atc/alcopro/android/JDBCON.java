/*
 * Plain holder for database connection settings: host, database, user, password.
 */
package atc.alcopro.android;

public class JDBCON {

	public String jHost;
	public String jDB;
	public String jUser;
	public String jPassword;
}
