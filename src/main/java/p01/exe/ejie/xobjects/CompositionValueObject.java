/*
 * Value object whose merge keeps the current oid when the two oids differ.
 */
package p01.exe.ejie.xobjects;

public class CompositionValueObject extends AbstractValueObject {}
