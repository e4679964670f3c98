/*
 * Aggregation kind of StateMap, which merge and the XML dump tell apart by its type.
 */
package p01.exe.ejie.xobjects;

import java.util.Map;

import p01.exe.ejie.util.StateMap;

public class AggregationMap extends StateMap implements Map {}
