/*
 * Base for value objects whose state lives in public fields and is handled through reflection over
 * getClass().getFields(), so only public fields, inherited ones such as oid included, take part in
 * lookup, equality, copying, merging and the debug dump. merge walks those fields and, by declared
 * type name, sends dependent-object fields to mergeChangesInDependentObject and dependent-map
 * fields to mergeChangesInMap, both of which call merge again on nested value objects; every other
 * field is overwritten. _getXMLDebugInfo uses the same type-name split to build a nested XMLNode
 * tree that printXMLDebugInfo renders as text.
 */
package p01.exe.ejie.xmlbeans;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.util.StateMap;
import p01.exe.ejie.xmlbuilder.XMLNode;

public abstract class AbstractValueObject 
{
	/**
	 * Object identifier; being public, it is visited by every reflective loop below, so copyData,
	 * merge and equals treat it like any other field.
	 */
	public String oid;
	
	public AbstractValueObject()
    {
		oid = null;
    }
   
	public AbstractValueObject(String oid)
    {
		this();
		this.oid = oid;
    }
	
	/**
	 * Copy constructor: copies every non-null public field of obj into the new instance through
	 * copyData; a null obj or an incompatible type is rethrown as IllegalArgumentException
	 * carrying the composed message text.
	 */
	public AbstractValueObject(AbstractValueObject obj)
	{
		try
		{
			copyData(obj);
		}
		catch(XMLBeanException ex)
		{
			throw new IllegalArgumentException(EjieException.composeText(ex.toString()));
		}
	}
	
	
	/**
	 * Returns the public field named field as a String and never null: a null value becomes an
	 * empty string, and a missing field, denied access or a non-String value each yield an error
	 * text instead of an exception. For example, gS("oid") on an object whose oid is null returns
	 * "".
	 */
	public String gS(String field)
	{
		String retval = null;
		try
		{
		    retval = (String)((getClass().getField(field)).get(this));
		    
		}
		catch(IllegalAccessException exc1)
		{
			retval = "No se puede acceder al campo "+field;
		}
		catch(NoSuchFieldException exc2)
		{
			retval = "No existe el campo "+field;
		}
		catch(Exception exc)
		{
			retval = "Error al acceder al campo "+exc.toString();
		}
		
		if (retval == null)
			retval = "";		
		
		return retval;
		
	}
	
	/**
	 * Null-aware equality used by equals: two nulls are equal, exactly one null is unequal,
	 * otherwise the first value's equals decides. Each call first writes a trace line with both
	 * class names and values to standard output.
	 */
	protected static boolean areEqual(Object obj1, Object obj2)
	{
		System.out.println("\t>>>"+
				(obj1 != null ? obj1.getClass().getName() : "Obj1 NULL" )+
				" equals "+
				(obj2 != null ? obj2.getClass().getName() : "Obj2 NULL" )+
				":>>>"+
				obj1+
				":"+
				obj2+
				"\r\n");
		
		if ((obj1 == null) && (obj2 != null))
			return false;
		if ((obj1 != null) && (obj2 == null))
			return false;
		if ((obj1 == null) && (obj2 == null))
			return true;

		return obj1.equals(obj2);
	}
	
	/**
	 * Compares the public fields of this class, read from both objects, and stops at the first
	 * mismatch. An obj lacking one of those fields makes Field.get throw IllegalArgumentException
	 * and the result is false, while an obj of a subclass is compared on this class's fields only.
	 */
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		
		boolean retval = true;
		
		try
		{
			Field[] declaredFields = getClass().getFields();
			for(int i = 0; i < declaredFields.length; i++)
			{
				Field f = declaredFields[i];

				System.out.println("Comparando el campo: "+f.getName());
				
				retval = areEqual(f.get(this), f.get(obj));
				
				if (retval == false)
					break;    // Corta antes, no sigue con el resto de campos
			}

		}
		catch (IllegalArgumentException e)
		{
			// El objeto recibido no tiene los campos de esta clase
			
			return false;
		}
		catch(IllegalAccessException exc)
		{
			// se devuelve el resultado obtenido hasta el momento
		}

		return retval;
	}
    
    /**
     * Copies each public field of this class from obj, skipping null source values so existing
     * values survive: with this.oid "A" and obj.oid null, oid stays "A". obj must carry every
     * field read here, in practice the same class or a subclass, otherwise Field.get throws
     * IllegalArgumentException, which becomes an XMLBeanException.
     */
    protected void copyData(AbstractValueObject obj) throws XMLBeanException
    {
    	if (obj == null)
    		throw new XMLBeanException(EjieException.composeText("El objeto de entrada es nulo"));

    	try
    	{
    		Field[] declaredFields = getClass().getFields();
    		Object valor;

    		for(int i = 0; i < declaredFields.length; i++)
    		{
        	    Field f = declaredFields[i];
        	    valor = f.get(this); // esto sobra porque nunca se usa
        	    valor = f.get(obj);

        	    // Solo copiamos si el valor del objeto obj NO es nulo
        	    if (valor != null)
        	    {
           	        f.set(this, valor);
        	    }
    		}
   	
    	}
    	catch (IllegalArgumentException ex1)
    	{
    	    throw new XMLBeanException(EjieException.composeText("No se pueden copiar datos de un objeto de distinto tipo: "+getClass().getName()+
    	    		"/"+obj.getClass().getName()+"\r\n"+ex1.toString()));
    	}
    	catch(IllegalAccessException ex)
    	{
    	    throw new XMLBeanException(EjieException.composeText("Acceso la variable miembro denegado: "+ex.toString()));
    	}
    			
    }
    
    /**
     * Overwrites this object with obj's state field by field, except that dependent objects and
     * dependent maps are reconciled instead of replaced. Plain fields take obj's value even when
     * it is null, unlike copyData. Both objects must have the same class name, compared ignoring
     * case, so a subclass instance is rejected before any field changes.
     */
    protected void merge(AbstractValueObject obj) throws XMLBeanException
    {
    	if (obj == null)
    		throw new XMLBeanException(EjieException.composeText("El objeto de entrada es nulo"));
   
    	if (!obj.getClass().getName().equalsIgnoreCase(getClass().getName()))
        {
    		throw new XMLBeanException(EjieException.composeText("No se pueden importar los datos de un "+obj.getClass().getName()+" a un "+getClass().getName()));
        }
    	
   	    try
    	{
    		Field[] declaredFields = getClass().getFields();
    		Object valor1;
    		Object valor2;
    		String nombreClase;
    		
    		for(int i = 0; i < declaredFields.length; i++)
    		{
        	    Field f = declaredFields[i];
        	    
        	    // The branch depends on the field's declared type name, not the runtime value, so
        	    // a field declared as AbstractDependentObject or StateMap falls through to plain
        	    // assignment.
        	    nombreClase = (f.getType()).getName();
        	    
        	    valor1 = f.get(this);
        	    valor2 = f.get(obj);
        	    
           	    // caso importe de AbstractDepObj (CASO 1)
        	    if ((nombreClase.equalsIgnoreCase("p01.exe.ejie.xmlbeans.AggregationObject")) ||
        	        (nombreClase.equalsIgnoreCase("p01.exe.ejie.xmlbeans.CompositionObject")))
        	    {
        	    	// The result may be a fresh instance, a wrapper marked deleted or null, so it
        	    	// is written back into the field.
        	    	valor1 = mergeChangesInDependentObject((AbstractDependentObject)valor1, (AbstractDependentObject)valor2);
        	    	f.set(this, valor1);
        	    }
        	    else if ((nombreClase.equalsIgnoreCase("p01.exe.ejie.xmlbeans.AggregationMap")) ||
    	                 (nombreClase.equalsIgnoreCase("p01.exe.ejie.xmlbeans.CompositionMap")))
        	    {
        	    	valor1 = mergeChangesInMap((StateMap)valor1, (StateMap)valor2);
        	    	f.set(this, valor1);
        	    }
        	    else  // caso de otros objetos basicos (CASO 2): se toma el valor recibido
        	    {
     	    	    f.set(this, valor2);
        	    }
        	    
    		} // end looop sobre fields
   	
    	}
    	catch (IllegalArgumentException ex1)
    	{
    	    throw new XMLBeanException(EjieException.composeText("No se pueden mezclar objetos de distinto tipo: "+getClass().getName()+
    	    		"/"+obj.getClass().getName()+"\r\n"+ex1.toString()));
    	}
    	catch(IllegalAccessException ex)
    	{
    	    throw new XMLBeanException(EjieException.composeText("Acceso la variable miembro denegado: "+ex.toString()));
    	}
    			
    }
    
	/**
	 * Reconciles one dependent-object field. Only the old side present: it is kept and flagged
	 * isDeleted. Only the new side present: a fresh instance of the new side's class takes its oid
	 * and obj and is flagged isNew. Both present: oids are compared ignoring case, and the wrapped
	 * values are merged, the incoming one adopted, or the pair rejected when just one oid is null.
	 * Both null: null is returned.
	 */
	private AbstractDependentObject mergeChangesInDependentObject(
			AbstractDependentObject sourceObj,
			AbstractDependentObject param) throws XMLBeanException 
	{
		
		// An aggregation and a composition are never mixed; a null on either side passes this
		// check because instanceof is false for null.
		if (((sourceObj instanceof AggregationObject) && (param instanceof CompositionObject)) ||
		    ((sourceObj instanceof CompositionObject) && (param instanceof AggregationObject)))
		{
			// esta validacion igual habria que quitarla al ser del mismo linaje
			throw new XMLBeanException(EjieException.composeText("Los objetos dependientes a mezclar son de distinto tipo"));
		}
		
		AbstractValueObject valOb0;
		AbstractValueObject valOb1;
		
		if (sourceObj == null || param == null)
		{
			if (sourceObj != null && param == null)
			{
				sourceObj.isDeleted = true;
			}
			else
			{
				if (sourceObj == null && param != null)
				{
					try 
					{
						// Requires an accessible no-argument constructor on the incoming class;
						// AggregationObject and CompositionObject both declare one.
						sourceObj = (AbstractDependentObject)param.getClass().newInstance();
					}
					catch (InstantiationException e) 
					{
						throw new XMLBeanException(EjieException.composeText("Error al clonar un objeto: No se puede instanciar: "+e.toString()));
					}
					catch (IllegalAccessException e) 
					{
						throw new XMLBeanException(EjieException.composeText("Error al clonar un objeto: No se puede acceder al constructor: "+e.toString()));
					}
					
					sourceObj.oid = param.oid;
					sourceObj.obj = param.obj;
					sourceObj.isNew = true;
				}
				else
				{
					if (sourceObj instanceof CompositionObject)
					{
						throw new XMLBeanException(EjieException.composeText("Cuando la relacion de dependencia es COMPOSITION, deben llegar los datos del hijo"));
					}
				}
			}
		}
		else
		{
			// ninguno de los dos es nulo
			
			valOb0 = (AbstractValueObject)sourceObj.obj;
			valOb1 = (AbstractValueObject)param.obj;
	
			// Two null oids let the incoming value replace the old one; exactly one null oid is
			// rejected.
			if (sourceObj.oid == null || param.oid == null)
			{
				if (sourceObj.oid == null && param.oid == null)
				{
					// ambos OIDs son nulos: se toma el objeto recibido
					sourceObj.obj = param.obj;
				}
				else
				{
					// uno de los OIDs es nulo, pero el otro NO
					throw new XMLBeanException(EjieException.composeText("El objeto dependiente no es valido"));
				}
			}
			else
			{
				// se que ambos OID no son nulos. Comparo igualdad
				if (sourceObj.oid.equalsIgnoreCase(param.oid))
				{
					// llegan datos para ambos... fusiono
					if (valOb0 != null && valOb1 != null)
						valOb0.merge(valOb1);
					else if (valOb0 == null)
					{
						// Same oid but no old value: the incoming value is adopted; if only the
						// incoming value is null, the old one is kept.
						sourceObj.obj = param.obj;
					}
				}
				else
				{
					// no coincide el oid: se sustituye por el recibido
					sourceObj.oid = param.oid;
					// A different oid replaces the dependent's identity and value at once, without
					// setting isDeleted or isNew.
					sourceObj.obj = param.obj;
				}	
			}
		}
		
		return sourceObj;
	}

	/**
	 * Reconciles a dependent map so it ends with exactly the incoming keys: keys missing from
	 * param are removed, keys on both sides have their values merged when both are non-null, and
	 * keys only in param are added through putNew. Old keys {a, b} and incoming {b, c} end as {b,
	 * c}, with b merged and c added. A null param empties the map with removeAll, a null source is
	 * replaced by a new map of the incoming kind, and both null return null.
	 */
	private StateMap mergeChangesInMap(StateMap sourceObj, StateMap param) throws XMLBeanException 
	{
		if (sourceObj != null && param != null)
		{
			String key;
			AbstractValueObject valOb0;
			AbstractValueObject valOb1;
			
			// me recorro las claves de sourceObj, buscandolas en el otro map
			// si no las encuentro alli: las borro del sourceObj

			for(Iterator it = sourceObj.keySet().iterator(); it.hasNext(); )
			{
				key = (String)it.next();
				if (!param.containsKey(key))
				{
					// no ha llegado en param: lo borro
					it.remove();
				}
				else
				{
					// Merging works in place, so the map entry keeps pointing at the old object,
					// now updated.
					valOb0 = (AbstractValueObject)sourceObj.get(key);
					valOb1 = (AbstractValueObject)param.get(key);
					
					// Si ambos objetos existen: mergeo valores, los campos al menos
					if (valOb0 != null && valOb1 != null)
						valOb0.merge(valOb1);
					else
					{
						// si alguno es nulo el map no se modifica
						valOb0 = valOb1;
					}
				}				
			}
			
			// Me recorro param. Las claves que no estan en source: las aniado
			
			for(Iterator it = param.keySet().iterator(); it.hasNext(); )
			{
				key = (String)it.next();
				if (!sourceObj.containsKey(key))
				{
					sourceObj.putNew(key, param.get(key));
				}
			}
		}
		else
		{
			if (sourceObj != null && param == null)
			{
				// no llega ninguna clave: se borran todas
				
				sourceObj.removeAll();
				
			}
			else
			{
				if (sourceObj == null && param != null)
				{
					// ninguna antes, y ahora me mandan elementos para añadir al map
					if (param instanceof AggregationMap)
                        sourceObj = new AggregationMap();
					else if (param instanceof CompositionMap)
							sourceObj = new CompositionMap();

					// todos los elementos recibidos son nuevos
					for(Iterator it2 = param.keySet().iterator(); it2.hasNext(); )
					{
						String key  = (String)it2.next();
						sourceObj.putNew(key, param.get(key));
					}
				}
			}
		}
		return sourceObj;
	}

	public static String printXMLDebugInfo(AbstractValueObject vo)
	{
		return _getXMLDebugInfo(vo, "valueObject").toString();
	}
	
	/**
	 * Builds one XMLNode named tag for vo with one child per non-null public field: dependent
	 * objects become dependentObject nodes with type and name attributes and the wrapped value
	 * nested as object; dependent maps become dependentMap nodes split into deletedObjects,
	 * oldObjects and newObjects sections; any other field becomes a text node and must hold a
	 * String.
	 */
	public static XMLNode _getXMLDebugInfo(AbstractValueObject vo, String tag)
	{
		XMLNode node = new XMLNode(tag);
		
		try
		{
			Field[] declaredFields = vo.getClass().getFields();
			Object valor;
			String nombreClase;
			String nombreField;
			
			for(int i = 0; i < declaredFields.length; i++)
			{
				Field f = declaredFields[i];

	    	    nombreClase = (f.getType()).getName();
	    	    nombreField = f.getName();
	    	    valor = f.get(vo);
	    	    if (valor != null)
	    	    {
	        	    if (nombreClase.equalsIgnoreCase("p01.exe.ejie.xmlbeans.AggregationObject") || 
	        	        nombreClase.equalsIgnoreCase("p01.exe.ejie.xmlbeans.CompositionObject"))
	        	    {
	        	    	
	        	    	XMLNode depOb = new XMLNode("dependentObject");
	        	    	if (nombreClase.equalsIgnoreCase("p01.exe.ejie.xmlbeans.AggregationObject"))
	        	    		depOb.addAttribute("type", "Aggregation");
	        	    	else
	    	    			if (nombreClase.equalsIgnoreCase("p01.exe.ejie.xmlbeans.CompositionObject"))
	        	    			depOb.addAttribute("type", "Composition");
	        	    	depOb.addAttribute("name", nombreField);
	        	    	
	        	    	AbstractDependentObject ado = (AbstractDependentObject)valor;
	        	    	if (ado != null)
	        	    	{
	                    	if (ado.obj != null)
		        			{
	                    		depOb.addSubNode(_getXMLDebugInfo((AbstractValueObject)ado.obj, "object"));
		        			}
	        	    	}
	        	    	
	        	    	node.addSubNode(depOb);
	        	    	
	        	    }
	        	    else if (nombreClase.equalsIgnoreCase("p01.exe.ejie.xmlbeans.AggregationMap") || 
		        	         nombreClase.equalsIgnoreCase("p01.exe.ejie.xmlbeans.CompositionMap"))
		        	    {
			        	XMLNode xmlMap = new XMLNode("dependentMap");
		        	    if (nombreClase.equalsIgnoreCase("p01.exe.ejie.xmlbeans.AggregationMap"))
		        	    	xmlMap.addAttribute("type", "Aggregation");
		        	    else
		    	    			if (nombreClase.equalsIgnoreCase("p01.exe.ejie.xmlbeans.CompositionMap"))
		    	    				xmlMap.addAttribute("type", "Composition");
		        	    	
		        	    xmlMap.addAttribute("name", nombreField);
		        	    	
		        		StateMap map = (StateMap)valor;

	                    // A section is emitted only when the map reports entries of that kind, and
	                    // each entry is read as a Map.Entry whose value is a value object.
	                    if (map.hasDeletedObjects())
	                    {
	                    	XMLNode xmlMap2 = new XMLNode("deletedObjects");
	                    	AbstractValueObject ob;

	                    	for(Iterator it = map.deletedObjects().iterator(); it.hasNext(); )
	                    	{
	                    		ob = (AbstractValueObject)(((Map.Entry)it.next()).getValue());
	                    		if (ob != null)
	                    			xmlMap2.addSubNode(_getXMLDebugInfo(ob, "object"));
	                    	}
	                    	
	        	    		xmlMap.addSubNode(xmlMap2);
	                    }
	                	
	                    if (map.hasNotNewObjects())
	                    {
	                    	XMLNode xmlMap2 = new XMLNode("oldObjects");
	                    	AbstractValueObject ob;
	                    	
	                    	for(Iterator it = map.notNewObjects().iterator(); it.hasNext(); )
	                    	{
	                    		ob = (AbstractValueObject)(((Map.Entry)it.next()).getValue());
	                    		if (ob != null)
    	                			xmlMap2.addSubNode(_getXMLDebugInfo(ob, "object"));
	                    	}
	                    	
	                    	xmlMap.addSubNode(xmlMap2);
	                    }
	            	
	                    if (map.hasNewObjects())
	                    {
	                    	XMLNode xmlMap2 = new XMLNode("newObjects");
	                    	AbstractValueObject ob;
	                    	
		                    for(Iterator it = map.newObjects().iterator(); it.hasNext(); )
		                    {
		                    	ob = (AbstractValueObject)(((Map.Entry)it.next()).getValue());
	                    		if (ob != null)
    	                			xmlMap2.addSubNode(_getXMLDebugInfo(ob, "object"));
		                    }

	                    	xmlMap.addSubNode(xmlMap2);
	                    }
        	        	
	                	node.addSubNode(xmlMap);
		        	    }
	                    else
	        	    	{
	        	    		// resto de campos: se vuelcan como texto
	        	    		if (valor != null)
		        	    		node.addSubNode(new XMLNode(nombreField, (String)valor));
	        	    	}
	    	    }
			}
		}
		catch(IllegalAccessException exc)
		{
			// se devuelve lo obtenido hasta el momento
		}
		
		return node;
	}

}
