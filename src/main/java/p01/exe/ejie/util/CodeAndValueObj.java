/*
 * A mutable pair that holds a code and a value, both as untyped Objects. The no-argument
 * constructor leaves both null until the setters fill them in.
 */
package p01.exe.ejie.util;

public class CodeAndValueObj
{
  private Object _code;
  private Object _value;
	
  public CodeAndValueObj(){}
  
  public CodeAndValueObj(Object code, Object value)
  {
    this._code = code;
    this._value = value;
  }

  public Object getCode() { return this._code; }
  
  public void setCode(Object code) { this._code = code; }
  
  public Object getValue() { return this._value; }
  
  public void setValue(Object value) { this._value = value; }
}
