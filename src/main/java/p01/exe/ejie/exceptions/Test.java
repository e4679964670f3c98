/*
 * Manual run that builds an RPCException with code 12, prints each rendering of EjieException in
 * turn under labelled rules, and then exits.
 */
package p01.exe.ejie.exceptions;

import java.io.IOException;

import p01.exe.ejie.rpcdispatcher.RPCException;
import p01.exe.ejie.util.CallStack;
import p01.exe.ejie.util.CallStackWriter;

public class Test
{
	public static void main(String[] args)
	{
		// RPCException is assigned to EjieException, so it extends it, and the output below comes
		// from the methods it inherits or overrides.
		EjieException ejieEx = new RPCException(12,"hola!!!!\r\n Capullin");
		System.out.println("exception_________________________________________");
		ejieEx.printStackTrace();
		System.out.println("callStack_________________________________________");
		CallStackWriter csw = new CallStackWriter(CallStack.getCallStack());
		csw.printStackTrace();
		System.out.println("html______________________________________________");
		System.out.println(ejieEx.toHtml());
		System.out.println("DetailedMessage___________________________________");
		System.out.println(ejieEx.getDetailedMessage());
		System.out.println("String____________________________________________");
		System.out.println(ejieEx.toString());
		System.out.println("XML_______________________________________________");
		System.out.println(ejieEx.toXML());
		System.out.println("IOException_______________________________________");
		// composeText produces the getMessage() layout, used here as the message of a standard
		// IOException.
		Throwable ex = new IOException(EjieException.composeText(12,"El texto de la excepcion"));
		System.out.println(ex.toString());

		// Ends the process explicitly with status 0 once all forms are printed.
		System.exit(0);
	}
}
