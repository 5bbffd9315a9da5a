/*
 * Opens a new JDBC connection for each call, using the fixed URL and credentials below. It runs
 * one statement on that connection and closes it through try-with-resources. CONN relaxes the
 * StrictMode thread policy first, so the network calls are allowed on whichever thread calls it.
 */
package atc.alcopro.android;

import android.os.StrictMode;
import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class Sqlconnection 
{
	String classs = "com.mysql.jdbc.Driver";
	 String url = "jdbc:mysql://203.0.113.10:3306/kamailio";
	 String un = "<DB_USER>";
	 String password = "<DB_PASSWORD>";

	 public java.sql.Connection CONN()
	 {
		  // permitAll disables StrictMode's checks for this thread, including its rejection of
		  // network access on the main thread.
		  StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

		  StrictMode.setThreadPolicy(policy);

		  java.sql.Connection con = null;

		  try
		  {
			  Class.forName(classs);
			  con = DriverManager.getConnection(url,un,password);
			  con = DriverManager.getConnection(null);

		  }

		  catch (SQLException se)

		  {
			  Log.e("ERRO", se.getMessage());
		  }


		  catch (ClassNotFoundException e)

		  {
			  Log.e("ERRO", e.getMessage());

		  }

		  catch (Exception e)

		  {
			  Log.e("ERRO", e.getMessage());

		  }
		  // Null when the driver class cannot be loaded or the first connection attempt fails;
		  // each error is logged.
		  return con;
	}

	boolean Query(String query)
	{
		boolean fgReturn = false;
		Connection con = CONN();
		// With no connection the method returns false instead of throwing.
		if (con == null)
			return fgReturn;
		// The connection is closed when this block ends, whether or not the update succeeded.
		try (con)
		{
			Statement stmt = con.createStatement();
			stmt.executeUpdate(query);
			fgReturn = true;
		}

		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return fgReturn;
	}



	/**
	 * Appends each column of each row to listName in row order, keeping whatever the list already
	 * held. If the connection is null, it returns false.
	 */
	boolean SelectQuery(String query, List<String> listName)
	{
		boolean fgReturn = false;
		Connection conn = CONN();//Method to get the connection
		if (conn == null)
			return fgReturn;

		try (conn)
		{
			{
				Statement stmt;
				stmt = conn.createStatement();
				ResultSet res = stmt.executeQuery(query);

				ResultSetMetaData rsmd = res.getMetaData();

				int iColumns = rsmd.getColumnCount();

				while (res.next())
				{
					for (int i = 0; i < iColumns; i++)
					{
						listName.add(res.getString(i + 1));
					}
				}

				fgReturn = true;
			}
		}

		catch (SQLException e)
		{
			e.printStackTrace();
		}

		return fgReturn;
	}
}
