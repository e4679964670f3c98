/*
 * Loads a main menu definition from XML via a mapping file, converts it back to XML and prints the
 * result.
 */
package p01.exe.ejie.test;

import java.io.File;

import p01.exe.ejie.mapping.xo.XOMarshaller;
import p01.exe.ejie.mapping.xo.XOMarshallerException;

public class Test {
	public Test() {
	}

	public static void main(String[] args) {
		try {
			XOMarshaller xo = new XOMarshaller(new File(
					"d:\\ejie\\aplic\\p01\\html\\datos\\ejgvMainMenuClassMap.xml"));
			
			// A ClassCastException here is not caught; only XOMarshallerException is handled
			// below.
			EJGVMainMenuDef ejgvMainMenuDef = (EJGVMainMenuDef)xo.getObject(new File("d:\\ejie\\aplic\\p01\\html\\datos\\ejgvMainMenu.xml"));
			String xml = xo.getXML(ejgvMainMenuDef);
			System.out.println(xml);

		} catch (XOMarshallerException ex) {
			System.out.println(ex.toString());
			ex.printStackTrace();
		}
	}

}
