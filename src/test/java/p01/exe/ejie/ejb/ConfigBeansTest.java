/*
 * Runs the configuration entity beans in embedded OpenEJB against the same H2 database that
 * SQLHelpper reaches through p01DataBase. Setup goes in this order: system properties for JNDI and
 * the data sources, then creating the schema through SQLHelpper, then looking up the two remote
 * homes through ServiceLocator. The tests create beans through those homes and check finders, CLOB
 * content, composite keys and ServiceLocator's id round trip. Ids are made unique with nanoTime
 * because the database file outlives each run.
 */
package p01.exe.ejie.ejb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.ObjectNotFoundException;
import javax.naming.Context;

import org.junit.BeforeClass;
import org.junit.Test;

import p01.exe.ejie.ejb.config.ConfigCMP;
import p01.exe.ejie.ejb.config.ConfigCMPHome;
import p01.exe.ejie.ejb.config.ConfigPK;
import p01.exe.ejie.ejb.config.ConfigVO;
import p01.exe.ejie.ejb.config.DependentConfigCMP;
import p01.exe.ejie.ejb.config.DependentConfigCMPHome;
import p01.exe.ejie.ejb.config.DependentConfigPK;
import p01.exe.ejie.ejb.config.DependentConfigVO;
import p01.exe.ejie.sql.SQLHelpper;

/**
 * Los beans de configuración en el contenedor OpenEJB embebido, sobre la base de datos de ejemplo.
 */
public class ConfigBeansTest {
	private static ConfigCMPHome configuraciones;
	private static DependentConfigCMPHome dependientes;
	private static SQLHelpper bd;

	/**
	 * These properties must be set before the first JNDI lookup, because OpenEJB reads them when
	 * the embedded container starts.
	 */
	@BeforeClass
	public static void contenedor() throws Exception {
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		System.setProperty(Context.URL_PKG_PREFIXES, "org.apache.openejb.core.ivm.naming");
		// La misma base de datos, con los mismos ajustes, que la conexión p01DataBase (driver sustituto)
		String url = "jdbc:h2:/datos/p01/bd/p01;AUTO_SERVER=TRUE;MODE=Oracle;BUILTIN_ALIAS_OVERRIDE=TRUE";
		// Both default OpenEJB data sources are declared as H2 DataSource resources with the same
		// URL and user, so the managed and unmanaged connections reach one database.
		for (String recurso : new String[] { "Default JDBC Database", "Default Unmanaged JDBC Database" }) {
			System.setProperty(recurso, "new://Resource?type=DataSource");
			System.setProperty(recurso + ".JdbcDriver", "org.h2.Driver");
			System.setProperty(recurso + ".JdbcUrl", url);
			System.setProperty(recurso + ".UserName", "p01");
			System.setProperty(recurso + ".Password", "p01");
		}
		// The unmanaged resource is kept outside JTA transactions.
		System.setProperty("Default Unmanaged JDBC Database.JtaManaged", "false");
		System.setProperty("openejb.cmp.openjpa.jdbc.SynchronizeMappings", "");
		// Restricts classpath scanning so that only beans under target/classes are deployed.
		System.setProperty("openejb.deployments.classpath.include", ".*target/classes.*");
		bd = new SQLHelpper(SQLHelpper.obtainConnectionProperties("p01", "p01DataBase"));
		// The SQLHelpper query runs before the homes are looked up, so the tables exist when the
		// beans are deployed.
		bd.getRows("SELECT 1 FROM DUAL"); // crea el esquema
		configuraciones = (ConfigCMPHome) ServiceLocator.getInstance().getHome("ConfigCMPRemoteHome", ConfigCMPHome.class);
		dependientes = (DependentConfigCMPHome) ServiceLocator.getInstance().getHome("DependentConfigCMPRemoteHome", DependentConfigCMPHome.class);
	}

	/**
	 * Writes the XML text into the CLOB column of the row whose OID matches, through
	 * SQLHelpper.updateCLOB.
	 */
	private static void xml(String tabla, String oid, String xml) throws Exception {
		bd.updateCLOB(tabla, "XML", "OID", oid, xml);
	}

	@Test
	public void configuraciones() throws Exception {
		String oid = "c" + System.nanoTime();
		ConfigVO vo = new ConfigVO();
		vo.setOid(oid);
		configuraciones.create(vo);
		// The row's XML is first set to an empty CLOB, and only then does xml() write the text.
		SQLHelpper.StatementWrapper clob = bd.createStatement("UPDATE CONFIGURACIONES SET XML = EMPTY_CLOB() WHERE OID = ?");
		clob.setString(1, oid);
		bd.executeStatement(clob);
		// The ñ checks that a non-ASCII character survives the CLOB write and getConfigXML.
		xml("CONFIGURACIONES", oid, "<config>ñ</config>");
		ConfigCMP bean = configuraciones.findByPrimaryKey(new ConfigPK(oid));
		assertEquals(oid, bean.getOid());
		assertEquals("<config>ñ</config>", bean.getConfigXML());
		Set oids = new HashSet();
		for (Object c : configuraciones.findAll()) oids.add(((ConfigCMP) c).getOid());
		assertTrue(oids.contains(oid));
		try {
			// An unknown key must raise ObjectNotFoundException rather than return null.
			configuraciones.findByPrimaryKey(new ConfigPK("noExiste"));
			fail();
		} catch (ObjectNotFoundException e) {
		}
	}

	@Test
	public void dependientesDeDosPadres() throws Exception {
		// One oid under two parents: the key is the oid plus the parent, so both rows can exist.
		String oid = "d" + System.nanoTime(), padre1 = "p1" + oid, padre2 = "p2" + oid;
		for (String padre : new String[] { padre1, padre2 }) {
			DependentConfigVO vo = new DependentConfigVO();
			vo.setOid(oid);
			vo.setOidPadre(padre);
			dependientes.create(vo);
		}
		// Filtering on the second parent must return exactly its one row.
		Collection hijos = dependientes.findByParent(padre2);
		assertEquals(1, hijos.size());
		DependentConfigCMP hijo = (DependentConfigCMP) hijos.iterator().next();
		assertEquals(padre2, hijo.getOidPadre());
		// At least two, not exactly two, because rows from earlier runs stay in the database.
		assertTrue(dependientes.findAll().size() >= 2);
		assertNotEquals(dependientes.findByPrimaryKey(new DependentConfigPK(oid, padre1)).getPrimaryKey(),
				dependientes.findByPrimaryKey(new DependentConfigPK(oid, padre2)).getPrimaryKey());
	}

	@Test
	public void localizadorDeServicios() throws Exception {
		String oid = "l" + System.nanoTime();
		ConfigVO vo = new ConfigVO();
		vo.setOid(oid);
		ConfigCMP bean = configuraciones.create(vo);
		// getId and getService must round-trip to a bean with the same oid and primary key.
		String id = ServiceLocator.getInstance().getId(bean);
		ConfigCMP otro = (ConfigCMP) ServiceLocator.getInstance().getService(id);
		assertEquals(oid, otro.getOid());
		assertEquals(new ConfigPK(oid), otro.getPrimaryKey());
	}
}
