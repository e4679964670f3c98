/*
 * Stand-in for com.sun.net.ssl.internal.ssl.Provider, the JSSE provider class that JDK 1.4-8
 * shipped and that JDK 9+ no longer has. p01.exe.ejie.net.HttpsRequest loads it by name on a
 * non-WebLogic JVM; today's JDKs register their JSSE provider ("SunJSSE") themselves, so
 * HttpsRequest never adds this one (it only adds it when no "SunJSSE" provider exists).
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {
	public Provider() {
		super("SunJSSE", "17", "Stand-in: the JDK's own SunJSSE provider does the work");
	}
}
