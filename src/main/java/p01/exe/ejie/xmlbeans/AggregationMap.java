/*
 * StateMap marker type that merge and the XML dump recognise by name.
 */
package p01.exe.ejie.xmlbeans;

import java.util.Map;

import p01.exe.ejie.util.StateMap;

public class AggregationMap extends StateMap implements Map {
}
