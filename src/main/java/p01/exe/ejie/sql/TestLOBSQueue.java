/*
 * Handles each object given to service by casting it to String, passing it with fixed table,
 * column and key arguments to SQLHelpper.updateCLOB, ending the transaction and printing the text.
 */
package p01.exe.ejie.sql;

import java.sql.SQLException;
import java.util.Properties;

import p01.exe.ejie.util.AbstractExecQueue;

public class TestLOBSQueue extends AbstractExecQueue 
{
	/**
	 * Built once when the class loads and shared by every service call, though each call still
	 * opens its own SQLHelpper.
	 */
	private static final Properties conxProps =
	    SQLHelpper.obtainConnectionProperties("p85","stes");


	public TestLOBSQueue ()
	{
		super();
	}
	
	public TestLOBSQueue(int minThreadsInPool,int maxThreadsInPool) 
	{
		super(minThreadsInPool,maxThreadsInPool);
	}

	public void service(Object o)
	{
		try
		{
			SQLHelpper sqlh = new SQLHelpper(conxProps);

			sqlh.updateCLOB("PRUEBA","XML","OID","1",(String)o);
			
			sqlh.endTransaction();

			System.out.println("\t\tEscribiendo: " + (String)o);
		}
		catch (SQLException e)
		{
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}
	
}
