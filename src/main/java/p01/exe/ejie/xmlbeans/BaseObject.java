/*
 * Gathers validation failures over an object graph: getBrokenRules takes this object's own rules
 * from _getThisObjectBrokenRules and adds those of every BaseObject reachable through its public
 * List, Map and BaseObject fields, recursing into each. isValid is built on it and treats a null
 * or empty result as valid. No visited set is kept, so an object reachable by two paths is checked
 * twice.
 */
package p01.exe.ejie.xmlbeans;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BaseObject
{
	
	public BaseObject()
	{
	}

	/**
	 * Constructor
	 * @param oid
	 */
	public BaseObject(String oid)
	{
		this.oid = oid;

	}
	/**
	 * Identifier set by the one-argument constructor; nothing else in this class reads it.
	 */
	public String oid;
	
	// Reglas incumplidas del objeto this y de sus relaciones hijas
	public List getBrokenRules()
	{
		try
		{
			List retval = null;
			List thisRetval = null;
			List tmpList;
			Map tmpMap;

			retval = new ArrayList();
			
			thisRetval = _getThisObjectBrokenRules();
			if (thisRetval != null)
			{
				if (thisRetval.size() > 0)
					retval.addAll(thisRetval);
			}
			
			// Only public fields are visited, each by declared type: List elements and Map values
			// that are BaseObject instances are recursed into, as is a field declared as a
			// BaseObject; other elements are ignored.
			Field[] declaredFields = getClass().getFields();
			for(int i = 0; i < declaredFields.length; i++)
			{
				Field f = declaredFields[i];
				Class fieldType = f.getType();

	    	    if (List.class.isAssignableFrom(fieldType))
	    	    {
	    	    	tmpList = (List)f.get(this);

	    	    	if (tmpList != null && (tmpList.size() > 0 ))
	    	    	{
	    	    		 Object obj;

	    	    		 for(Iterator it = tmpList.iterator(); it.hasNext(); )
	    	    		 {
	    	    			 obj = it.next();
	    	    			 if (obj instanceof BaseObject)
	    	    			 {
	        	     		    tmpList = ((BaseObject)obj).getBrokenRules();
	        	     		    if (tmpList != null)
	        	     		    {
	        	     			   if (!tmpList.isEmpty())
	        	     			   {
	        	     				  retval.addAll(tmpList);
	        	     			   }
	        	     		    }
	    	    			 }
	    	    		 }
	    	    	}
	    	    }
	    	    else
	    	    {
	    	    	if (Map.class.isAssignableFrom(fieldType))
	    	    	{
	    	    		tmpMap = (Map)f.get(this);
	    	    		 
	        	    	if (tmpMap != null && (tmpMap.size() > 0 ))
	        	    	{
	        	    		 Object obj;
	        	    		 for(Iterator it = tmpMap.values().iterator(); it.hasNext(); )
	        	    		 {
	        	    			 obj = it.next();
	        	    			 if (obj instanceof BaseObject)
	        	    			 {
	        	     		    	tmpList = ((BaseObject)obj).getBrokenRules();
	        	     		    	if (tmpList != null)
	        	     		    	{
	        	     			  		if (!tmpList.isEmpty())
	        	     			  		{
	        	     			  			retval.addAll(tmpList);
	        	     			  		}
	        	     		    	}
	        	    			 }
	        	    		 }
	        	    	}
	    	    		
	    	    		
	    	    	}
	    	    	else
	    	    	{
	    	    		if (BaseObject.class.isAssignableFrom(fieldType))
	    	    		{
	    	    			BaseObject tmp = (BaseObject)f.get(this);
	    	    			if (tmp != null)
	    	    			{
	        	     		    tmpList = tmp.getBrokenRules();
	        	     		    if (tmpList != null)
	        	     		    {
	        	     			   if (!tmpList.isEmpty())
	        	     			   {
	        	     				  retval.addAll(tmpList);
	        	     			   }
	        	     		    }
	    	    			}
	    	    		}
	    	    	}
	    	    }
	    	    
			}
			
		    // An empty result is reported as null, so callers must check for null rather than
		    // emptiness; isValid accepts both.
		    if (retval.size() == 0)
		    	return null;
		    else
		    	return retval;
	    	
		}
		catch(IllegalAccessException exc)
		{
			// sin acceso a un campo: no se devuelven reglas
		}
		
		// Reached only when a field cannot be read, dropping any rules gathered so far.
		return null;

	}
	
	//----------------------------------------------------------------------------------
	/**
	 * Indica si el objeto, sus sub objetos y sus aggregation o
	 * composition objects no tienen reglas incumplidas
	 * @return
	 */
	public boolean isValid()
	{
		List warnList = getBrokenRules();
		return warnList == null || warnList.size() == 0;
	}

    /**
     * Hook for this object's own rules; being package-private, it can be overridden only by
     * subclasses in this package, and the default reports none.
     */
    List _getThisObjectBrokenRules()
	{
    	return null;
	}

}  // end class
