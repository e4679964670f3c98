/*
 * Stand-in for WebLogic's weblogic.jdbc.common.OracleCallableStatement. The project only uses it
 * for "BEGIN DBMS_LOB.TRIM(?,n); END;" (setClob/setBlob and execute); weblogic.jdbc20.oci.Driver
 * returns one that cuts the bound LOB's column to n.
 */
package weblogic.jdbc.common;

import java.sql.CallableStatement;

public interface OracleCallableStatement extends CallableStatement {
}
