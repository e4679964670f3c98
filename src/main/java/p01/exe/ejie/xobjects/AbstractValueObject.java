/*
 * Builds trees of value objects whose children sit in fields or in maps of children, and does all
 * of its work by reflection over the public fields of each runtime class. copyData copies those
 * fields one to one, merge folds another object of the same class into this one, and
 * getBrokenRules and _getXMLDebugInfo walk the same fields to gather rule violations or to build
 * an XML debug tree. The protected state flags stay outside every reflective pass, while the
 * public oid takes part in all of them. The Class objects used for type tests are cached in static
 * fields that loadClassByName fills on first use.
 */
package p01.exe.ejie.xobjects;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.util.StateMap;
import p01.exe.ejie.util.SysLog;
import p01.exe.ejie.xmlbuilder.XMLNode;

/*
    Esta clase es para formar arboles de objetos con nodos y hojas de diferente
    tipo
    
    Los Value Objects son:
        - AbstractValueObject (clase base abstracta)
        - AggregationValueObject
        - CompositionValueObject

    Los Mapas implementan la interface Map de java:
        - AggregationMap
        - CompositionMap
*/

public abstract class AbstractValueObject {

    /**
     * Public, so getFields() includes it: it is copied by copyData, overwritten or kept by merge,
     * and compared by equals. merge matches it without regard to case.
     */
    public String oid=null;

    /**
     * Protected, so getFields() never returns it and no copy, merge, equals or XML pass reads it;
     * merge only accepts a null-oid object with a non-null oid from data while this stays true.
     */
    protected boolean isNew=true;
    /**
     * Set to true by every merge that does not throw, even one where no field was changed.
     */
    protected boolean isModified=false;
    /**
     * Once true, any later merge on this object throws, including a nested merge reached from a
     * parent.
     */
    protected boolean isDeleted=false;

    
    public AbstractValueObject(){

        isNew = true;
        isModified=false;
        isDeleted=false;

    }

    public AbstractValueObject(String oid){

        this();
        this.oid=oid;

    }

    /**
     * The copy throws XObjectException when d is null or when d's class is neither this class nor
     * a subclass of it.
     */
    public AbstractValueObject(AbstractValueObject d) throws XObjectException{
        
        this();
        copyData(d);
        
    }

    
    /**
     * Reads the public field named f by reflection and casts it to String. Failures do not throw;
     * a message text comes back in place of the value.
     */
    public String gS(String f){

        String k=null;

        try{
            k = (String)this.getClass().getField(f).get(this);
        }catch(IllegalAccessException iae){

            k="No se puede acceder al campo "+f;

        }catch(NoSuchFieldException nsfe){

            k="No existe el campo "+f;

        }catch(Exception e){
            
            // Also reached when the field exists but is not a String, because the failed cast
            // lands in this catch.
            k="Error al acceder al campo "+e.toString();

        }

        // A field that exists but holds null yields an empty string.
        if(k==null)return "";

        return k;

    }
    

    /* 
        Copia todos los campos publicos del objeto dado en este,
        incluido el oid.
    */
    protected void copyData(AbstractValueObject data) throws XObjectException{
    		
        if(data==null) throw new XObjectException("El objeto de entrada es nulo");

        // data may be of this class or of a subclass; for example a base instance can copy from a
        // subclass instance, but a subclass instance given a base instance throws here.
        if( !this.getClass().isAssignableFrom(data.getClass()) ){

            throw new XObjectException(

                "No se pueden copiar los datos de un "+data.getClass().getName()+
                " a un "+this.getClass().getName()

            );
        }

        try{

    				// Only the public fields of this runtime class are read, so oid is copied and
    				// the state flags are not.
    				Field[] allFields = this.getClass().getFields();

    	        for(int i=0;i<allFields.length;i++){

                Field itemField = allFields[i];

                Object thisFieldValue = itemField.get(this);
                Object otherFieldValue = itemField.get(data);

                // Plain assignment of each value, so nested objects and maps end up shared by both
                // objects.
                itemField.set( this, otherFieldValue );
                
    	        }

            SysLog.logLine(SysLog.DEBUG,"p01","xobjects","Se ha copiado el estado del objeto desde otro");

    				return;


        }catch(IllegalArgumentException ia){

            throw new XObjectException(
                "No se pueden copiar datos de un objeto de distinto tipo: "+
                this.getClass().getName()+ "/"+data.getClass().getName()+"\r\n"+
                ia.toString()

            );

        }catch(IllegalAccessException iae){

            throw new XObjectException("Acceso la variable miembro denegado: "+iae.toString());

        }

    }


    /*
        Mezcla en este objeto los datos de otro de la misma clase.
        Los elementos de los mapas que no vienen en el otro se eliminan
        y los subobjetos que faltan en el otro se marcan como borrados.
    */

    protected void merge(AbstractValueObject data) throws XObjectException{

        if(isDeleted) throw new XObjectException("El registro ha sido marcado para borrar, no se puede modificar");

        if(data==null) throw new XObjectException("El objeto de entrada para actualizar el actual es nulo");

        // las clases deben ser la misma        
        if(!this.getClass().getName().equals( data.getClass().getName() )){

            throw new XObjectException(
                "No se pueden copiar los datos de un "+data.getClass().getName()+
                " a un "+this.getClass().getName()
            );

        }

        // Cases: this null with data non-null is merged only while this is new; both null are
        // merged; this non-null with data null merges nothing. For example a new object with oid
        // null takes every field, the oid included, from data with oid "7".
        if(this.oid==null || data.oid==null){

            if(this.oid==null && data.oid!=null && this.isNew){

                _mergeFields(data);

            }else if(this.oid==null && data.oid==null){

                _mergeFields(data);

            }
            
        }else{

            // Case-insensitive match, so oids "A1" and "a1" count as the same object.
            if(this.oid.equalsIgnoreCase(data.oid)){

                _mergeFields( data );

            }else{

                // los objetos de composicion toman el oid del actual
                if (data instanceof CompositionValueObject ){

                    // Changes the oid of the argument, so the field copy below keeps this object's
                    // oid; any other value object takes data's oid through that same copy.
                    data.oid=this.oid;

                }

                _mergeFields( data );

            }
        }

        // Reached in every non-throwing case, also when no branch above ran a merge.
        this.isModified=true;

    }


    /**
     * For each public field the action depends on its declared type: value-object fields are
     * merged recursively, StateMap fields are merged key by key, and every other field is
     * overwritten with data's value.
     */
    private void _mergeFields( AbstractValueObject data) throws XObjectException{

        try{
            Field[] allFields = this.getClass().getFields();

	    	for(int i=0;i<allFields.length;i++){

	                Field itemField = allFields[i];
	
	                SysLog.logLine(SysLog.DEBUG,"p01","xobjects","Mezclando el miembro '"+itemField.getName()+"'");
	
	                Object thisFieldValue = itemField.get(this);
	                Object otherFieldValue = itemField.get(data);	
	            
	                // The cached Class object is filled on first use, and the test covers fields
	                // declared as AbstractValueObject or any subclass of it.
	                if( (this.abstractValueObjectClass==null? (this.abstractValueObjectClass=loadClassByName("p01.exe.ejie.xobjects.AbstractValueObject")):this.abstractValueObjectClass).isAssignableFrom(itemField.getType()) ){


                        // If only data has the child, a new instance of the declared type is
                        // filled by merge. If only this side has it, the child is kept and flagged
                        // deleted, not removed. If both have it, data's child is merged into ours.
                        if(thisFieldValue==null && otherFieldValue!=null){

                            // The instance is built from the field's declared type, which must be
                            // concrete with an accessible no-argument constructor, otherwise an
                            // XObjectException is thrown. The fresh instance is new with a null
                            // oid, so the merge that follows always copies data's fields, but it
                            // throws if data's child has a different runtime class.
                            AbstractValueObject newPojo = (AbstractValueObject)itemField.getType().newInstance();
                            itemField.set(this, newPojo);
                            newPojo.merge( (AbstractValueObject)otherFieldValue );

                        }else if(thisFieldValue!=null && otherFieldValue==null){

                            ((AbstractValueObject)thisFieldValue).isDeleted=true;

                        }else if(thisFieldValue!=null){

                            ((AbstractValueObject)thisFieldValue).merge( (AbstractValueObject)otherFieldValue );

                        }

	            }else if( (this.stateMapClass==null? (this.stateMapClass=loadClassByName("p01.exe.ejie.util.StateMap")):this.stateMapClass).isAssignableFrom(itemField.getType()) ){

	
	                // The field is set to the map returned, which may be a newly built map, the
	                // same map changed in place, or null.
	                itemField.set( this, _mergeChangesInMap( (StateMap)thisFieldValue, (StateMap)otherFieldValue ) );

	            }else{

                // Overwritten even when data's value is null.
                itemField.set( this, otherFieldValue );                

                }
	           }

	    		return;

        }catch(IllegalArgumentException ia){

            throw new XObjectException(
                EjieException.composeText(
                    "No se pueden mezclar objetos de distinto tipo: "+
                    this.getClass().getName()+ "/"+data.getClass().getName()+"\r\n"+
                    ia.toString()
                )
            );

        }catch(InstantiationException iae){
            throw new XObjectException("Error al clonar un objeto: No se puede instanciar: "+iae.toString());
        }catch(IllegalAccessException iae){

            throw new XObjectException(
                EjieException.composeText(
                    "Acceso la variable miembro denegado: "+iae.toString()
                )
            );
        }

    }


    /**
     * Both present: keys missing from otherMap are removed, shared keys with two non-null values
     * are merged, and keys only in otherMap are added with putNew. For example current {a,b} and
     * other {b,c} leaves b merged and c added, with a removed. Values are cast to
     * AbstractValueObject, so both maps must hold only value objects or null.
     */
    private StateMap _mergeChangesInMap(StateMap currMap,StateMap otherMap) throws XObjectException{

        if(currMap!=null && otherMap!=null){

        Iterator k = currMap.keySet().iterator();
        while( k.hasNext() ){

            String itemKey =(String) k.next();
    
                if(!otherMap.containsKey(itemKey)){
                    // Removal goes through the key-set iterator so the loop can go on over the
                    // remaining keys.
                    k.remove();
                    continue;
                }

                AbstractValueObject thisObj = (AbstractValueObject)currMap.get(itemKey);
                AbstractValueObject otherObj = (AbstractValueObject)otherMap.get(itemKey);

                if(thisObj!=null && otherObj!=null) {

                    thisObj.merge(otherObj);

                }else{

                    thisObj=otherObj;

                }

            }

            // This runs after the removal pass, so every key found only in otherMap is a new
            // entry.
            for( String newKey : (Set<String>) otherMap.keySet()){

                if(!currMap.containsKey(newKey)){
                    // se ha aniadido un elemento nuevo.
                    currMap.putNew(newKey,otherMap.get(newKey));

                }

            }

        }else if(currMap!=null && otherMap==null){

            // No entries in data, so every current entry is removed and the same map is returned.
            currMap.removeAll();

        }else if(currMap==null && otherMap!=null){    
            // The new map is of the same kind as otherMap; for any other StateMap subclass currMap
            // stays null here.
            if(otherMap instanceof AggregationMap){

                    currMap = new AggregationMap();

            } else if(otherMap instanceof CompositionMap) {

                    currMap = new CompositionMap();

            }

            for(String newKey : (Set<String>) otherMap.keySet()){
                currMap.putNew(newKey,otherMap.get(newKey));
            }

        }

        return currMap;        

    }


    /**
     * Null-safe equality: two nulls are equal, one null is not, and otherwise o1.equals(o2)
     * decides.
     */
    protected static boolean areEqual(Object o1, Object o2){

    	if(o1==null && o2!=null){
    		return false;
    	}else if(o1!=null && o2==null){	
    		return false;
    	}else if(o1==null && o2==null){
    		return true;
    	}
    	
    	return o1.equals(o2);
    	
    }


    /**
     * Compares the public fields of this class in order, reading each from subject as well, and
     * stops at the first pair that differs. A subject that lacks these fields makes the field read
     * throw IllegalArgumentException and yields false. Every comparison is printed to standard
     * output.
     */
    public boolean equals(Object subject){

        
        if(subject==null) return false;

        boolean eq = true;
        
        try{
            Field[] allFields = this.getClass().getFields();
            for(int i=0;i<allFields.length;i++){
                Field itemField = allFields[i];

                Object thisFieldValue = itemField.get(this);
                Object otherFieldValue = itemField.get(subject);

                // se comparan los valores campo a campo
                eq = areEqual(thisFieldValue,otherFieldValue);
                System.out.println("Field:"+itemField.getName());
                System.out.println("==================");
                System.out.println("thisFieldValue:"+thisFieldValue);
                System.out.println("otherFieldValue:"+otherFieldValue);
                System.out.println(eq);
                
                if(!eq) break; 
                
            }

            return eq;
            
        }catch(IllegalArgumentException ia){
            return false;
        }catch(IllegalAccessException iae){
            return eq;
        }
               
    }

    
    /**
     * Caches of Class objects shared by all instances, filled on first use through
     * loadClassByName.
     */
    static Class listClass;
    static Class mapClass;
    static Class abstractValueObjectClass;
    static Class stateMapClass;
    static Class aggregationMapClass;
    static Class compositionMapClass;
    


    /**
     * Gathers this object's own rules first, then those of value objects found in List fields, in
     * Map values and in value-object fields, in the order getFields() returns them. It returns
     * null rather than an empty list when nothing is broken, and also when a field cannot be read.
     */
    public List getBrokenRules(){

        SysLog.logLine(SysLog.DEBUG,"p01","ejb","Validando el objeto '"+this.getClass().getName()+"'");
        
        try{

    	        List brokenRules = new ArrayList();

    	        List auxbr;

    	        /*
    	        	Primero las broken rules del value objeto actual
    	        */

			    auxbr = this._getThisObjectBrokenRules();
                if(auxbr!=null && auxbr.size()>0){
					brokenRules.addAll( auxbr );
                }

	        // despues las de los value objects contenidos en listas, mapas y campos
	        Field[] allFields = this.getClass().getFields();
    	    for(int i=0;i<allFields.length;i++){

                Field itemField = allFields[i];
                Class type = itemField.getType();

                // This matches fields declared as List or any list class.
                if( (this.listClass==null? (this.listClass=loadClassByName("java.util.List")) : this.listClass).isAssignableFrom(type) ){
                	
                    List listItems = (List)itemField.get(this);
                    if(listItems!=null && listItems.size()>0){

                        Iterator i1= listItems.iterator();
                        while(i1.hasNext()){

                            Object itemObj = i1.next();
                            // Elements that are not value objects are skipped.
                            if(itemObj instanceof AbstractValueObject){

    	                        auxbr = ((AbstractValueObject)itemObj).getBrokenRules();
    	                        if(auxbr!=null && auxbr.size()>0){
    	                            brokenRules.addAll( auxbr );
    	                        }

                            }

                        }
                    }
                	

                }else if( (this.mapClass==null? (this.mapClass=loadClassByName("java.util.Map")):this.mapClass).isAssignableFrom(type) ){

                    Map map  =(Map)itemField.get(this);
                    if(map!=null && map.size()>0){
                        Iterator k=map.values().iterator();
                        while(k.hasNext()){

                            Object itemObj = k.next();    

                            if(itemObj instanceof AbstractValueObject){

                        	        auxbr = ((AbstractValueObject)itemObj).getBrokenRules();
                        	        if(auxbr!=null && auxbr.size()>0){
                        	            brokenRules.addAll( auxbr );
                        	        }
                            }
                        }
                    }
                	

                
                }else if((this.abstractValueObjectClass==null? (this.abstractValueObjectClass=loadClassByName("p01.exe.ejie.xobjects.AbstractValueObject")):this.abstractValueObjectClass).isAssignableFrom(type) ){

                    AbstractValueObject pojoComplicado = (AbstractValueObject)itemField.get(this);
                    if(pojoComplicado!=null){

	                    auxbr = pojoComplicado.getBrokenRules();
	                    if(auxbr!=null && auxbr.size()>0){
	                        brokenRules.addAll( auxbr );
	                    }  


                    }

                }

            }

	        // An empty result is turned into null, which isValid accepts as valid.
	        if(brokenRules.size()==0) return null;

            return brokenRules;

        }catch(IllegalAccessException iae){

            SysLog.logLine(SysLog.EXCEPTION,"p01","ejb","Acceso ilegal a un miembro de la clase: "+iae.toString());

        }

	    return null;

    }


    public boolean isValid(){

        List brokenRules = getBrokenRules();

        // Both null and an empty list count as valid.
        if(brokenRules ==null || brokenRules.size()==0) return true;
        return false;
        
    }


    /**
     * Package-private hook that returns no rules here; only subclasses in this package can
     * override it to add their own rules.
     */
    List _getThisObjectBrokenRules(){

        return null;

    }



    /**
     * The root node is named after the runtime class of o1, and its fields are added under it; o1
     * must not be null.
     */
    public static String printXMLDebugInfo(AbstractValueObject o1){

        XMLNode xmlInfo = new XMLNode(o1.getClass().getName());
        AbstractValueObject._getXMLDebugInfo(o1.getClass(),o1,xmlInfo);

        return xmlInfo.toString();

    }




    /**
     * Adds one node per public field of aClass to xmlInfo. Fields holding value objects get a node
     * even when their value is null, map fields get one only when their value is not null, and
     * other fields get an empty node only when their value is not null, without the value itself.
     */
    public static void _getXMLDebugInfo(Class aClass,AbstractValueObject obj,XMLNode xmlInfo){

        try{

            Field[] allFields = aClass.getFields();
            for(int i=0;i<allFields.length;i++){

                Field itemField = allFields[i];


                String typeFName = itemField.getType().getName();
                String itemFName = itemField.getName();

                Object cValue = null;
                // With a null obj every value stays null, so only the value-object fields produce
                // nodes.
                if(obj!=null) cValue = itemField.get(obj);

                if( (abstractValueObjectClass==null? (abstractValueObjectClass=loadClassByName("p01.exe.ejie.xobjects.AbstractValueObject")):abstractValueObjectClass).isAssignableFrom(itemField.getType()) ){

                    XMLNode childXMLInfo = new XMLNode(itemFName);


                    if(cValue!=null){

                        // The attribute follows the runtime class of the value, not the declared
                        // type of the field.
                        if(cValue instanceof AggregationValueObject){

                            childXMLInfo.addAttribute("associationType","aggregation");

                        }else if(cValue instanceof CompositionValueObject){

                            childXMLInfo.addAttribute("associationType","composition");

                        }else if(cValue instanceof AbstractValueObject){

                            childXMLInfo.addAttribute("associationType","valueObject");

                        }else{
                            
                            childXMLInfo.addAttribute("associationType","notEspecified");

                        }

                        // Recurses with the value's runtime class, so fields that only the
                        // subclass declares appear too.
                        AbstractValueObject._getXMLDebugInfo(cValue.getClass(),  ((AbstractValueObject)cValue) , childXMLInfo);

                    }

                    xmlInfo.addSubNode(childXMLInfo);

                } else if(itemField.getType().isAssignableFrom(aggregationMapClass==null? (aggregationMapClass=loadClassByName("p01.exe.ejie.xobjects.AggregationMap")):aggregationMapClass) ||
                          itemField.getType().isAssignableFrom(compositionMapClass==null? (compositionMapClass=loadClassByName("p01.exe.ejie.xobjects.CompositionMap")):compositionMapClass) ){

                    XMLNode childXMLInfo = new XMLNode(itemFName);

                    // A field declared as StateMap or Map also passes this first test and is
                    // marked aggregation; only a field declared exactly as CompositionMap reaches
                    // the composition branch.
                    if(itemField.getType().isAssignableFrom(aggregationMapClass==null? (aggregationMapClass=loadClassByName("p01.exe.ejie.xobjects.AggregationMap")):aggregationMapClass) ){

                        childXMLInfo.addAttribute("associationType", "aggregation");

                    }else if( itemField.getType().isAssignableFrom(compositionMapClass==null? (compositionMapClass=loadClassByName("p01.exe.ejie.xobjects.CompositionMap")):compositionMapClass) ){

                        childXMLInfo.addAttribute("associationType","composition");

                    }

                    if(cValue!=null){

                        StateMap map = ((StateMap)cValue);
                        
                        if(map.hasDeletedObjects()){
                            XMLNode deletedObjs = new XMLNode("deletedObjects");
                            Iterator k = map.deletedObjects().iterator();
                            while(k.hasNext()){            
                                java.util.Map.Entry entry = (java.util.Map.Entry)k.next();
                                AbstractValueObject pojoObj  = (AbstractValueObject) entry.getValue();

                                if(pojoObj!=null){
                                    // Each object's fields go straight into the group node, with
                                    // no wrapper node per object.
                                    AbstractValueObject.  _getXMLDebugInfo( pojoObj.getClass(), pojoObj, deletedObjs);
                                }
                                
                            }
                            childXMLInfo.addSubNode(deletedObjs);
                        
                        }


                        // The groups come out in a fixed order: deleted, then not-new, then new
                        // objects.
                        if(map.hasNotNewObjects()){
                            XMLNode oldObjs = new XMLNode("oldObjects");
                            Iterator k = map.notNewObjects().iterator();
                            while(k.hasNext()){            
                                java.util.Map.Entry entry = (java.util.Map.Entry)k.next();
                                AbstractValueObject pojoObj  = (AbstractValueObject) entry.getValue();

                                if(pojoObj!=null){
                                    AbstractValueObject.  _getXMLDebugInfo( pojoObj.getClass(), pojoObj, oldObjs);
                                }
                            }
                            childXMLInfo.addSubNode(oldObjs);
                        
                        }

                        if(map.hasNewObjects()){
                            XMLNode newObjs = new XMLNode("newObjects");

                            Iterator k = map.newObjects().iterator();
                            while(k.hasNext()){            
                                java.util.Map.Entry entry = (java.util.Map.Entry)k.next();
                                AbstractValueObject pojoObj  = (AbstractValueObject) entry.getValue();

                                if(pojoObj!=null){
                                    AbstractValueObject.  _getXMLDebugInfo( pojoObj.getClass(), pojoObj, newObjs);
                                }
                            }
                            childXMLInfo.addSubNode(newObjs);
                        
                        }


                        xmlInfo.addSubNode(childXMLInfo);
                    
                    }

                } else{
                    if(cValue!=null){
                        xmlInfo.addSubNode(new XMLNode(itemFName));
                    }
                }

            }

        }catch(Exception e){
            // Any failure stops the walk and leaves the nodes built so far in xmlInfo.
            return;
        }

    }    


    /**
     * A missing class becomes NoClassDefFoundError, an unchecked error, so callers need no try
     * block for it.
     */
    static Class loadClassByName(String className){

        try{

            return Class.forName(className);

        }catch(ClassNotFoundException cnfe){

            throw new NoClassDefFoundError(cnfe.getMessage());

        }


    }



}
