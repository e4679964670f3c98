/*
 * Stand-in for WebLogic's weblogic.jdbc20.common.OracleBlob (the BLOB that WebLogic's Oracle driver
 * hands out), with the member the project calls. weblogic.jdbc20.oci.Driver implements it over H2.
 */
package weblogic.jdbc20.common;

import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

public interface OracleBlob extends Blob {
	/** Writes into the BLOB from its first byte on; closing the stream stores it in the row. */
	OutputStream getBinaryOutputStream() throws SQLException;
}
