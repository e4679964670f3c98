/*
 * Stand-in for WebLogic's Oracle JDBC driver (weblogic.jdbc20.oci.Driver, URL jdbc20:weblogic:oracle).
 * No Oracle server runs here: it opens H2 in Oracle mode on the database named by the connection's
 * "server" property (an H2 database name, with H2 settings after ';' if wanted, such as an INIT
 * script) and passes
 * everything straight to H2, except what H2 lacks:
 *  - getClob/getBlob on the rows of a "SELECT col FROM table WHERE ... FOR UPDATE" return an
 *    OracleClob/OracleBlob whose output stream overwrites the LOB from its start and stores it in
 *    the row (found by H2's _ROWID_) when closed, as Oracle's locators do;
 *  - prepareCall("BEGIN DBMS_LOB.TRIM(?,n); END;") returns an OracleCallableStatement that cuts
 *    the bound LOB's column to n;
 *  - Oracle's TO_DATE (a value may be shorter than its mask), EMPTY_CLOB() and EMPTY_BLOB() are
 *    created as H2 aliases.
 */
package weblogic.jdbc20.oci;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import weblogic.jdbc.common.OracleCallableStatement;
import weblogic.jdbc20.common.OracleBlob;
import weblogic.jdbc20.common.OracleClob;

public class Driver implements java.sql.Driver {
	private static final String PREFIX = "jdbc20:weblogic:oracle";
	private static final Pattern FOR_UPDATE = Pattern.compile("(?is)\\s*SELECT\\s+(\\w+)\\s+FROM\\s+(\\w+)\\s+(WHERE.*)FOR\\s+UPDATE\\s*");
	private static final Pattern TRIM = Pattern.compile("(?is)\\s*BEGIN\\s+DBMS_LOB\\.TRIM\\(\\s*\\?\\s*,\\s*(\\d+)\\s*\\)\\s*;\\s*END\\s*;\\s*");

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		String server = info.getProperty("server");
		if (server == null || server.length() == 0) throw new SQLException("weblogic.jdbc20.oci.Driver: falta la propiedad server");
		Properties h2 = new Properties();
		if (info.getProperty("user") != null) h2.setProperty("user", info.getProperty("user"));
		if (info.getProperty("password") != null) h2.setProperty("password", info.getProperty("password"));
		// The Oracle functions exist before the connection's own settings (an INIT script) run
		Connection conx;
		try (Connection funciones = new org.h2.Driver().connect("jdbc:h2:" + server.replaceAll("(?i);INIT=[^;]*", "") + ";MODE=Oracle;BUILTIN_ALIAS_OVERRIDE=TRUE", h2);
				Statement st = funciones.createStatement()) {
			st.execute("CREATE ALIAS IF NOT EXISTS TO_DATE FOR \"" + Driver.class.getName() + ".toDate\"");
			st.execute("CREATE ALIAS IF NOT EXISTS EMPTY_CLOB FOR \"" + Driver.class.getName() + ".emptyClob\"");
			st.execute("CREATE ALIAS IF NOT EXISTS EMPTY_BLOB FOR \"" + Driver.class.getName() + ".emptyBlob\"");
			conx = new org.h2.Driver().connect("jdbc:h2:" + server + ";MODE=Oracle;BUILTIN_ALIAS_OVERRIDE=TRUE", h2);
		}
		return (Connection) wrap(Connection.class, conx, (proxy, m, args) -> {
			if (m.getName().equals("prepareStatement") && args.length == 1) {
				Matcher sel = FOR_UPDATE.matcher((String) args[0]);
				if (sel.matches()) {
					String sql = "SELECT " + sel.group(1) + ", _ROWID_ FROM " + sel.group(2) + " " + sel.group(3) + "FOR UPDATE";
					return lockedRows(conx.prepareStatement(sql), conx, sel.group(2), sel.group(1));
				}
			}
			if (m.getName().equals("prepareCall") && args.length == 1) {
				Matcher trim = TRIM.matcher((String) args[0]);
				if (trim.matches()) return trimCall(conx, Long.parseLong(trim.group(1)));
			}
			return m.invoke(conx, args);
		});
	}

	/** The statement of a FOR UPDATE select: its rows hand out writable LOBs. */
	private static PreparedStatement lockedRows(PreparedStatement stmt, Connection conx, String table, String column) {
		return (PreparedStatement) wrap(PreparedStatement.class, stmt, (proxy, m, args) -> {
			Object result = m.invoke(stmt, args);
			if (!(result instanceof ResultSet)) return result;
			ResultSet rs = (ResultSet) result;
			return wrap(ResultSet.class, rs, (p, getter, a) -> {
				boolean clob = getter.getName().equals("getClob");
				if (!clob && !getter.getName().equals("getBlob")) return getter.invoke(rs, a);
				return getter.invoke(rs, a) == null ? null : new Lob(conx, table, column, rs.getLong(2), clob).proxy();
			});
		});
	}

	/** A LOB of one row: what its stream writes overwrites the start of the stored value. */
	private static class Lob implements InvocationHandler {
		final Connection conx;
		final String table, column;
		final long rowId;
		final boolean clob;
		Object value;

		Lob(Connection conx, String table, String column, long rowId, boolean clob) {
			this.conx = conx;
			this.table = table;
			this.column = column;
			this.rowId = rowId;
			this.clob = clob;
		}

		Object proxy() throws SQLException {
			value = current();
			return Proxy.newProxyInstance(Driver.class.getClassLoader(),
					new Class[] { clob ? OracleClob.class : OracleBlob.class }, this);
		}

		public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws Throwable {
			if (m.getName().equals("getCharacterOutputStream") && args == null) return writer();
			if (m.getName().equals("getBinaryOutputStream") && args == null) return output();
			if (m.getName().equals("toString")) return table + "." + column + "#" + rowId;
			try {
				return m.invoke(value, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		}

		Object current() throws SQLException {
			try (PreparedStatement st = conx.prepareStatement("SELECT " + column + " FROM " + table + " WHERE _ROWID_ = ?")) {
				st.setLong(1, rowId);
				try (ResultSet rs = st.executeQuery()) {
					rs.next();
					return clob ? rs.getClob(1) : rs.getBlob(1);
				}
			}
		}

		String text() throws SQLException {
			Clob c = (Clob) current();
			return c == null ? "" : c.getSubString(1, (int) c.length());
		}

		byte[] bytes() throws SQLException {
			Blob b = (Blob) current();
			return b == null ? new byte[0] : b.getBytes(1, (int) b.length());
		}

		void store(Object value) throws SQLException {
			try (PreparedStatement st = conx.prepareStatement("UPDATE " + table + " SET " + column + " = ? WHERE _ROWID_ = ?")) {
				if (clob) st.setString(1, (String) value);
				else st.setBytes(1, (byte[]) value);
				st.setLong(2, rowId);
				st.executeUpdate();
			}
		}

		Writer writer() {
			return new java.io.StringWriter() {
				public void close() throws IOException {
					try {
						String old = text(), written = toString();
						store(written + (old.length() > written.length() ? old.substring(written.length()) : ""));
					} catch (SQLException e) {
						throw new IOException(e);
					}
				}
			};
		}

		OutputStream output() {
			return new ByteArrayOutputStream() {
				public void close() throws IOException {
					try {
						byte[] old = bytes();
						if (old.length > count) write(old, count, old.length - count);
						store(toByteArray());
					} catch (SQLException e) {
						throw new IOException(e);
					}
				}
			};
		}

		void trim(long length) throws SQLException {
			if (clob) {
				String text = text();
				store(text.substring(0, (int) Math.min(length, text.length())));
			} else {
				byte[] bytes = bytes();
				store(java.util.Arrays.copyOf(bytes, (int) Math.min(length, bytes.length)));
			}
		}
	}

	/** BEGIN DBMS_LOB.TRIM(?,n); END; over the LOB bound as parameter 1. */
	private static CallableStatement trimCall(Connection conx, long length) {
		Lob[] bound = new Lob[1];
		return (CallableStatement) Proxy.newProxyInstance(Driver.class.getClassLoader(),
				new Class[] { OracleCallableStatement.class }, (p, m, args) -> {
					switch (m.getName()) {
					case "setClob":
					case "setBlob":
						bound[0] = (Lob) Proxy.getInvocationHandler(args[1]);
						return null;
					case "execute":
						bound[0].trim(length);
						return false;
					case "close":
						return null;
					default:
						throw new SQLFeatureNotSupportedException("DBMS_LOB.TRIM: " + m.getName());
					}
				});
	}

	private static Object wrap(Class<?> type, Object target, InvocationHandler handler) {
		return Proxy.newProxyInstance(Driver.class.getClassLoader(), new Class[] { type }, (p, m, args) -> {
			try {
				return handler.invoke(p, m, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	/** Oracle's TO_DATE: the value may stop before the end of the mask. */
	public static Timestamp toDate(String value, String mask) {
		if (value == null) return null;
		String pattern = mask.toUpperCase().replace("HH24", "HH").replace("HH", "hh").replace("MI", "mm")
				.replace("SS", "ss").replace("DD", "dd").replace("YYYY", "yyyy").replace("AM", "a").replace("PM", "a");
		if (mask.toUpperCase().contains("HH24")) pattern = pattern.replace("hh", "HH");
		for (String p = pattern; p.length() > 0; p = p.substring(0, Math.max(0, p.lastIndexOf(' ')))) {
			ParsePosition pos = new ParsePosition(0);
			Date d = new SimpleDateFormat(p).parse(value.trim(), pos);
			if (d != null && pos.getIndex() == value.trim().length()) return new Timestamp(d.getTime());
			if (p.lastIndexOf(' ') < 0) break;
		}
		throw new IllegalArgumentException("TO_DATE: '" + value + "' no cumple la mascara '" + mask + "'");
	}

	/** An empty CLOB, not NULL (in Oracle mode H2 turns an empty string into NULL). */
	public static Clob emptyClob(Connection conx) throws SQLException {
		return conx.createClob();
	}

	public static byte[] emptyBlob() {
		return new byte[0];
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
