/*
 * Stand-in for WebLogic's weblogic.jdbc20.common.OracleClob (the CLOB that WebLogic's Oracle driver
 * hands out), with the member the project calls. weblogic.jdbc20.oci.Driver implements it over H2.
 */
package weblogic.jdbc20.common;

import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

public interface OracleClob extends Clob {
	/** Writes into the CLOB from its first character on; closing the writer stores it in the row. */
	Writer getCharacterOutputStream() throws SQLException;
}
