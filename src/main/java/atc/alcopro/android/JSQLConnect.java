/*
 * Lazily created singleton that runs MySQL queries over JDBC using connection details from a
 * JDBCON object. It keeps two static connections: jSqlDB serves SelectQuery, Query and SelectBLOB,
 * and jSqlDB2 serves PresenceQuery and PresenceQuery2. Each is opened on first use, or when it is
 * found closed, and then stored for reuse. Every query method returns false without touching the
 * network while JAlcoAndroidActivity.isInternetAvailable is false. On an SQLException a method
 * prints it and returns false.
 */
package atc.alcopro.android;

import com.mysql.jdbc.Driver;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class JSQLConnect 
{
	/**
	 * Created by the first GetInstance call and returned by every later one.
	 */
	private static JSQLConnect jSQLConnect = null;
	/**
	 * Public and static, so every caller shares the same two connections.
	 */
	public static Connection jSqlDB, jSqlDB2;
	
	/**
	 * Driver loading and registration failures are only printed; they surface later when
	 * getConnection fails.
	 */
	private JSQLConnect()
	{
		try 
		{
			Class.forName("com.mysql.jdbc.Driver").newInstance();
		} 
		
		catch (InstantiationException e) 
		{			
			e.printStackTrace();
		} 
		
		catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		} 
		
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		
		try 
		{
			DriverManager.registerDriver(new Driver());
		}  
		
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		
	}
	
	public static JSQLConnect GetInstance()
	{
		if (jSQLConnect == null)
		{
			jSQLConnect = new JSQLConnect();				
		}
		
		return jSQLConnect;
	}
	
	Connection GetConnection()
	{
		return jSqlDB;
	}
	
	Connection GetConnection2()
	{
		return jSqlDB2;
	}
	
	/**
	 * Appends every column of every row to listName in row order without clearing it. For example,
	 * 3 rows of 2 columns add 6 strings: r1c1, r1c2, r2c1, and so on. If an exception occurs
	 * partway, rows already read stay in the list.
	 */
	boolean SelectQuery(JDBCON objDB,String query, List<String> listName, String... jParams)
	{
		if ((JAlcoAndroidActivity.isInternetAvailable))
		{
			boolean fgReturn = false;
		    Connection con = GetConnection();
		    
		    try 
		    {
		      if ((con == null) || (con.isClosed()))    
		      {
		    	  con = DriverManager.getConnection("jdbc:mysql://" + objDB.jHost + ":3306/" +  objDB.jDB, objDB.jUser, objDB.jPassword);
			      jSqlDB = con;  
		      }
		      
		      if (!con.isClosed())    
		      {
		        PreparedStatement stmt = con.prepareStatement(query);
		        // JDBC parameter indexes start at 1, so jParams[0] binds to the first '?'.
		        for (int i = 0; i < jParams.length; i++)
		          stmt.setString(i + 1, jParams[i]);
		        ResultSet res = stmt.executeQuery();
		        ResultSetMetaData rsmd = res.getMetaData();
		        
		        int iColumns = rsmd.getColumnCount();
		        
		        while (res.next()) 
		        {
		          for (int i = 0; i < iColumns; i++) 
		          {
		            listName.add(res.getString(i + 1));
		          }	          
		        }
		        stmt.close();
		        
		        fgReturn = true;
		      }	      
		    }
		    
		    catch (SQLException e)
		    {
		      e.printStackTrace();
		    }
		    
		    return fgReturn;   		
		}
		
	    else
	    {
	    	return false;
	    }
	}
	
	
	/**
	 * Binds jParams to the '?' placeholders and runs an update. It returns true even when no rows
	 * were changed.
	 */
	boolean Query(JDBCON objDB,String query, String... jParams)
	{
		if ((JAlcoAndroidActivity.isInternetAvailable))
		{
			boolean fgReturn = false;
		    Connection con = GetConnection();
		    try 
		    {
		      if ((con == null) || (con.isClosed())) 
		      {
		    	  con = DriverManager.getConnection("jdbc:mysql://" + objDB.jHost + ":3306/" +  objDB.jDB, objDB.jUser, objDB.jPassword);
			      jSqlDB = con;  
		      }
		      
		      if (!con.isClosed())
		      {
		        PreparedStatement stmt = con.prepareStatement(query);
		        for (int i = 0; i < jParams.length; i++)
		          stmt.setString(i + 1, jParams[i]);
		        stmt.executeUpdate();
		        stmt.close();
		        fgReturn = true;
		      }
		    }
		    
		    catch (SQLException e)
		    {
		      e.printStackTrace();
		    }
		    
		    return fgReturn;  
		}
		
	    else
	    {
	    	return false;
	    }
	}
	
	/**
	 * Writes one BLOB from the first result row to strPath, then syncs the stored modification
	 * date. The column layout depends on the query text. With "imagesize", column 1 is the byte
	 * count, column 2 is the stored date if "datetimemodified" is present, and the BLOB is column
	 * 3. Otherwise column 1 is the date and the byte count stays 0.
	 */
	boolean SelectBLOB(JDBCON objDB,String query, String strPath)
	{
		if ((JAlcoAndroidActivity.isInternetAvailable))
		{
			boolean fgReturn = false;
		    Connection con = GetConnection();
		    try 
		    {
		      if ((con == null) || (con.isClosed())) 
		      {
		    	  con = DriverManager.getConnection("jdbc:mysql://" + objDB.jHost + ":3306/" +  objDB.jDB, objDB.jUser, objDB.jPassword);
			      jSqlDB = con;  
		      }
		      
		      if (!con.isClosed())
		      {
		        Statement stmt = con.createStatement();
		        
		        ResultSet rs = stmt.executeQuery(query);		      
		        // Move to the first row before reading columns
		        rs.next();
	
		        int blobLength = 0;
		        String strDateFile = null;
		        if(query.contains("imagesize"))
		        {
		        	blobLength = rs.getInt(1);
		        	if(query.contains("datetimemodified"))
		        		strDateFile = rs.getString(2);
		        }
		        else
		        {
		        	strDateFile = rs.getString(1);
		        }
		        
	            // Creates or truncates the file at strPath; try-with-resources closes it on every
	            // path out of this block.
	            try (FileOutputStream out = new FileOutputStream(strPath))
			    {
					if(query.contains("datetimemodified"))
					{
						byte[] byteImage = new byte[blobLength];
						
						try 
						{
							// readFully blocks until blobLength bytes arrive and throws if the
							// stream ends sooner. The method then returns false and leaves the
							// file written up to that point.
							new DataInputStream(rs.getBinaryStream(3)).readFully(byteImage,0,blobLength);
						} 
						
						catch (IOException e) 
						{
							e.printStackTrace();
							return fgReturn;
						}
						 					
				        try 
						{
							out.write(byteImage,0,blobLength);
						} 
						
				        catch (IOException e)
						{
							e.printStackTrace();
							return fgReturn;
						}
						
					}
					else
					{
						byte[] byteImage = new byte[blobLength];
						
						try 
						{
							new DataInputStream(rs.getBinaryStream(2)).readFully(byteImage,0,blobLength);
						} 
						
						catch (IOException e) 
						{
							e.printStackTrace();
							return fgReturn;
						}
						 					
				        try 
						{
							out.write(byteImage,0,blobLength);
						} 
						
				        catch (IOException e)
						{
							e.printStackTrace();
							return fgReturn;
						}
					}
			        
			        File file = new File(strPath);
			       // java.sql.Date.toString yields yyyy-mm-dd, so only the day of the new file's
			       // modification time is compared with the stored string.
			       Date dateFile = new Date(file.lastModified());
			       String strNewDateFile = dateFile.toString();
			       
			       
			       if(!strNewDateFile.equals(strDateFile))
			       {
			    	   String strFileParts[] = strPath.split("/");
			    	   // The row identity is the file name before its first dot. For example,
			    	   // "/sdcard/img/42.jpg" gives "42.jpg" and then "42".
			    	   String strIdent = strFileParts[strFileParts.length - 1];
			    	   strIdent = strIdent.split("\\.")[0];
			    	   PreparedStatement update = con.prepareStatement("UPDATE userImage SET datetimemodified = ? where identity = ?");
			    	   update.setString(1, strNewDateFile);
			    	   update.setString(2, strIdent);
			    	   update.executeUpdate();
			    	   update.close();
			       }
			       stmt.close();
			        
			       fgReturn = true;      
				} 
	            
	            catch (IOException e)
				{
					// Reached when the output file cannot be opened or closed; the method then
					// returns false.
					e.printStackTrace();
				}
		      }
		    }
		    
		    catch (SQLException e)
		    {
		      e.printStackTrace();
		    }
		    
		    return fgReturn;    
		}
		
		else
		{
			return false;
		}
	}
	
	
	
	/**
	 * Runs the query text as given, with no parameter binding, on the second connection. It
	 * appends each row's columns to listName in row order.
	 */
	boolean PresenceQuery(JDBCON objDB,String query, List<String> listName)
	{
		if ((JAlcoAndroidActivity.isInternetAvailable))
		{
			boolean fgReturn = false;
		    Connection con = GetConnection2();
		    
		    try 
		    {
		    	if ((con == null) || (con.isClosed()))  
		    	{
		    	  con = DriverManager.getConnection("jdbc:mysql://" + objDB.jHost + ":3306/" +  objDB.jDB, objDB.jUser, objDB.jPassword);
			      jSqlDB2 = con;
		    	}
		    	
		      if (!con.isClosed())    
		      {
		        Statement stmt = con.createStatement();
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
		        stmt.close();
		        
		        fgReturn = true;
		      }	      
		    }
		    
		    catch (SQLException e)
		    {
		      e.printStackTrace();
		    }
		    
		    return fgReturn;   
		}
		
		else
		{
			return false;
		}
	}
	
	/**
	 * Runs an update statement on the second connection and returns true once it completes,
	 * whatever the row count.
	 */
	boolean PresenceQuery2(JDBCON objDB,String query)
	{
		if ((JAlcoAndroidActivity.isInternetAvailable))
		{
			boolean fgReturn = false;
		    Connection con = GetConnection2();
		    
		    try 
		    {
		      if ((con == null) || (con.isClosed()))  
		      {
		    	  con = DriverManager.getConnection("jdbc:mysql://" + objDB.jHost + ":3306/" +  objDB.jDB, objDB.jUser, objDB.jPassword);
			      jSqlDB2 = con;  
		      }
		      
		      if (!con.isClosed())    
		      {
		        Statement stmt = con.createStatement();
		        stmt.executeUpdate(query);
		        stmt.close();
		        fgReturn = true;
		      }	      
		    }
		    
		    catch (SQLException e)
		    {
		      e.printStackTrace();
		    }
		    
		    return fgReturn;   
		}
		
		else
		{
			return false;
		}
	}	
}
