/*
 * Builds a BrokenRules list, writes it to XML, and parses it back from both a string and an
 * ISO-8859-1 byte stream, checking the count and text and keeping accented characters. It also
 * checks that only rules with numeric codes are accepted and that null input gives an empty list.
 */
package p01.exe.ejie.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Reglas de negocio incumplidas, escritas a XML y leídas de vuelta.
 */
public class BrokenRulesTest {

	@Test
	public void idaYVueltaPorXmlConAcentos() throws Exception {
		BrokenRules reglas = new BrokenRules();
		reglas.add("Falta el año");
		reglas.addBrokenRule(2, "Código erróneo");
		reglas.addBrokenRule(3, "Importe no válido", "Zenbateko okerra, ñ");
		String xml = reglas.toXML();
		// The declared ISO-8859-1 encoding matches the bytes built for the stream variant, so
		// accented letters decode the same both ways.
		String declarado = "<?xml version='1.0' encoding='ISO-8859-1'?>" + xml;
		for (BrokenRules leidas : new BrokenRules[] { new BrokenRules(declarado),
				new BrokenRules(new ByteArrayInputStream(declarado.getBytes(StandardCharsets.ISO_8859_1))) }) {
			assertEquals(3, leidas.size());
			assertEquals(reglas.toString(), leidas.toString());
		}
		// A rule prints as "#code# >> first text :: second text".
		assertEquals("#3# >> Importe no válido :: Zenbateko okerra, ñ", reglas.get(2).toString());
	}

	@Test
	public void soloAdmiteReglasYCodigosNumericos() {
		try {
			// add accepts only rules; an Integer is rejected.
			new BrokenRules().add(Integer.valueOf(1));
			fail();
		} catch (IllegalArgumentException e) {
		}
		try {
			new BrokenRules("<brokenRules><brokenRule code='x'><castellano>a</castellano></brokenRule></brokenRules>");
			fail();
		} catch (IllegalArgumentException e) {
			// A non-numeric code attribute makes parsing fail with this message.
			assertEquals(true, e.getMessage().contains("El código no es numerico"));
		}
		// A null string gives an empty list rather than an error.
		assertEquals(0, new BrokenRules((String) null).size());
	}
}
