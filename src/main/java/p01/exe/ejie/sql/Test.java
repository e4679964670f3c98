/*
 * Builds connection properties from two fixed arguments, opens an SQLHelpper on them, prepares a
 * parameterized SELECT bound to a fixed value, and prints a message when getRows returns null; any
 * exception is printed.
 */
package p01.exe.ejie.sql;

import java.util.Properties;

public class Test
{
	public static void main(String[] args)
	{
		Properties props =
		    SQLHelpper.obtainConnectionProperties("p12","pasarelaPagos");
		try
		{

			SQLHelpper sqlH = new SQLHelpper(props);
			SQLHelpper.StatementWrapper stW =
			    sqlH.createStatement("SELECT EMISOR01,REFERE01,IDENTI01,IMPORT01,SUFIJO01,MEDPAG01,ESTADO01,ESIPCA01 FROM P1201T00 " +
			                         "WHERE PAGOID01 = ?");
			stW.setString(1,"asas");
			if (sqlH.getRows(stW) == null) System.out.println("--------->No rows");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
