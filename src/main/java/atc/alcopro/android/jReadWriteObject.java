/*
 * Defines serializable record types and a helper that stores a list of JConnectionInfo objects in
 * a file and reads it back. writeToFile writes each object to one ObjectOutputStream in list
 * order. readFromFile reads objects until EOFException, which marks the normal end of the file.
 * Errors are printed to stderr and never thrown, so a failed read returns whatever was read before
 * the failure, possibly an empty list.
 */
package atc.alcopro.android;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class jReadWriteObject implements Serializable
{
	public class ProductRecord implements Serializable 
	{
		int productCode;
		String composition;
		
		public ProductRecord( int productCode, String composition ) 
		{	   
	    	this.productCode = productCode;
	    	this.composition = composition;
		}
	}
	
	/**
	 * An inner, non-static class: serializing it also serializes its enclosing jReadWriteObject
	 * instance, which is why the outer class must be Serializable.
	 */
	public class JConnectionInfo implements Serializable
	{
		String jConnName;
		String jIP;
		String jPort;
		String jUserName;
		String JPassword;	
		String jUploadPath;
		
	}
	
	//Class To Store The Connection Info
	public class ConnectionFileStream 
	{
		public void writeToFile(  List<JConnectionInfo> connectionList, String fileName )
		{	  		
			ObjectOutputStream output = null;	                 
			
			try
			{
				output = new ObjectOutputStream( new FileOutputStream( fileName  ) );
				// Objects are written in list order, and readFromFile returns them in the same
				// order.
				for(JConnectionInfo o : connectionList)
				{
					output.writeObject(o);
				}
			}
		    
			catch  ( IOException ioException )  
			{
				System.err.println( "Error opening file." );
			} 
			
			catch ( NoSuchElementException elementException ) 
			{
				System.err.println( "Invalid input." );
			} 
			
			finally 
			{
				try 
				{
					// Closing also flushes buffered object data; without it the file may be
					// incomplete.
					if ( output != null ) 
						output.close();
		   		} 
		   		
		   		catch ( IOException ioException ) 
		   		{
		   			System.err.println( "Error closing file." );
		   		}	   
			}
		}	
		
	 	public List<JConnectionInfo> readFromFile( String fileName )
	 	{
	 		ObjectInputStream input = null;	        
		        
	        // Returned even when opening or reading fails, so callers get an empty list instead of
	        // null.
	        List<JConnectionInfo> ConnInfo = new ArrayList<JConnectionInfo>();
	        
	        try 
	        {
	        	input = new ObjectInputStream( new FileInputStream( fileName ) );
	        	// The loop only ends through an exception, and an EOFException is the expected way
	        	// out.
	        	while( true )  
	        	{
	        		 ConnInfo.add( (JConnectionInfo)input.readObject() );	               
	        	}
	        }
	        	  
	        catch ( EOFException endOfFileException ) 
	        {
	        	 	        	
	        }
	        	        
	        catch ( ClassNotFoundException classNotFoundException ) 
	        {
	             // Reading stops here, but objects read before the failure are still returned.
	             System.err.println( "Object creation failed." );
	        }
	        
	        catch ( IOException ex ) 
	        {
	            System.err.println( "Error opening file." );
	        }
	        
	        finally 
	        {
	            try 
	            {
	               if ( input != null ) 
	            	   	input.close();
	            }
	            
	            catch ( IOException ioException ) 
	            {
	               System.err.println( "Error closing file." );
	            }
	               
	         } //  end finally
	        
	        return ConnInfo;
	 	} 
	}	
}
