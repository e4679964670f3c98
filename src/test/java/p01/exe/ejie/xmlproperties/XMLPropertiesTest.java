/*
 * Reads the installed /config/p01/p01.properties.xml through XPath-like paths, with @ for
 * attributes and [@name='…'] to select a component, and checks what each getter returns for
 * missing paths and for an application without a file.
 */
package p01.exe.ejie.xmlproperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/**
 * Propiedades leídas del fichero instalado /config/p01/p01.properties.xml.
 */
public class XMLPropertiesTest {

	@Test
	public void leeElFicheroInstalado() {
		assertEquals("/config/p01/p01rpcDispatcher.xml", XMLProperties.getString("p01", "rpcDispatcher/configFilePath"));
		assertEquals(30, XMLProperties.getInt("p01", "sysLog/@level"));
		assertEquals(Arrays.asList("rpcDispatcher"), XMLProperties.getPropertyList("p01", "sysLog/component/@name"));
		// getProperties returns the selected element's values keyed by name, such as level for the
		// component and configFilePath for rpcDispatcher.
		Properties componente = XMLProperties.getProperties("p01", "sysLog/component[@name='rpcDispatcher']");
		assertEquals("30", componente.getProperty("level"));
		Properties rpc = XMLProperties.getProperties("p01", "rpcDispatcher");
		assertEquals("/config/p01/p01rpcDispatcher.xml", rpc.getProperty("configFilePath"));
	}

	@Test
	public void rutasYFicherosQueNoExisten() {
		assertNull(XMLProperties.getString("p01", "noExiste/valor"));
		assertFalse(XMLProperties.getBoolean("p01", "noExiste"));
		assertNull(XMLProperties.getProperties("p01", "noExiste"));
		assertTrue(XMLProperties.getPropertyList("p01", "noExiste").isEmpty());
		assertNull(XMLProperties.getProperty("p01sinfichero", "rpcDispatcher/configFilePath"));
		assertTrue(XMLProperties.getPropertyList("p01sinfichero", "a").isEmpty());
		// A missing path leaves nothing to read as a number, so getInt throws
		// NumberFormatException instead of returning a default.
		try {
			XMLProperties.getInt("p01", "noExiste");
			fail();
		} catch (NumberFormatException e) {
		}
	}
}
