/*
 * Value object that the XML dump marks with the aggregation association type.
 */
package p01.exe.ejie.xobjects;

public class AggregationValueObject extends AbstractValueObject {}
