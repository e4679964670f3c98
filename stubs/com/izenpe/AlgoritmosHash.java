/*
 * Replacement for Izenpe's com.izenpe.AlgoritmosHash (not served by any registry), with the members
 * p01.exe.ejie.digitalsignature.SignatureMarshaller calls: the name of a hash algorithm.
 */
package com.izenpe;

public class AlgoritmosHash {
	private String algorithm;

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getAlgorithm() {
		return algorithm;
	}
}
