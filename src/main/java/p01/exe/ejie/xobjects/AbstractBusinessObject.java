/*
 * Loads and saves a business object's value object together with its related value objects,
 * finding the relations by reflection over the value object's public fields. load stores the oid,
 * asks the subclass for the main record through doSelectClass, then fills each value-object or map
 * field by calling a finder on the matching business object. save uses the value object's isNew,
 * isModified and isDeleted flags to choose among the abstract insert, update and delete hooks,
 * then walks the same fields to write dependents. Subclasses do all storage through the abstract
 * do* methods, while oid and vo are the shared state that load and setData prepare for save.
 */
package p01.exe.ejie.xobjects;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import p01.exe.ejie.util.StateMap;
import p01.exe.ejie.util.StringUtils;
import p01.exe.ejie.util.SysLog;

public abstract class AbstractBusinessObject {
  /**
   * Current state of the object; stays null until the value-object constructor, setData or load
   * assigns it, and save dereferences it.
   */
  protected AbstractValueObject vo;
  protected String oid;
  protected boolean isLoaded=false;
public AbstractBusinessObject() {
} 
/**
 * Reads vo.oid directly, so a null argument throws NullPointerException.
 */
public AbstractBusinessObject(AbstractValueObject vo){
  this();
  this.vo=vo;
  this.oid=vo.oid;
}

/**
 * The first call adopts the given value object, and later calls merge it into the held one. oid
 * always takes the incoming value. An object already marked deleted rejects changes.
 */
public void setData(AbstractValueObject vo) throws XObjectException{
  if (this.vo!=null && this.vo.isDeleted)
    throw new XObjectException("El registro ha sido marcado para borrar, no se puede modificar");
  if (this.vo==null) {
    this.oid=vo.oid;
		this.vo=vo;
	}
  else {
    oid=vo.oid;
		this.vo.merge(vo);
	}	
}
public AbstractValueObject getData(){
  return this.vo;
}

/**
 * A null oid returns false and leaves all state untouched. Otherwise oid is stored before _doLoad
 * because the finders read this.oid. vo is overwritten even when nothing is found, leaving it
 * null.
 */
public boolean load(String oid) throws XObjectException{
  SysLog.logLine(SysLog.DEBUG,"p01","xobjects","Cargando objeto");
  if (oid==null) return false;
  this.oid=oid;
  vo=_doLoad();
  if (vo==null)
    return false;
   else {
    // A loaded record already exists in storage, so clearing isNew makes a later save update it
    // instead of inserting it.
    vo.isNew=false;
    return true;
   }
}
/**
 * Requires vo to be set, since the debug print and _doSave both read it.
 */
public void save() throws XObjectException{
  SysLog.logLine(SysLog.DEBUG,"p01","xobjects","Guardando objeto:\r\n"+AbstractValueObject.printXMLDebugInfo(vo));
  _doSave();
}
public List findAll() throws XObjectException{
  return doFindAll();
}
public abstract AbstractValueObject doSelectClass() throws XObjectException;
public abstract void doDeleteClass() throws XObjectException;
public abstract void doUpdateClass(AbstractValueObject vo) throws XObjectException;
public abstract void doInsertClass(AbstractValueObject vo) throws XObjectException;

public abstract void doUnLinkAggregationDepObj(String relationType,String oid) throws XObjectException;
public abstract void doLinkAggregationDepObj(String relationType,String oid) throws XObjectException;
public abstract void doUpdateAggregationDepObjLink(String relationType,String oid) throws XObjectException;
public abstract void doDeleteCompositionDepObj(String relationType,String oid) throws XObjectException;
public abstract void doInsertCompositionDepObj(String relationType,AbstractValueObject vo) throws XObjectException;
public abstract void doUpdateCompositionDepObj(String relationType,AbstractValueObject vo) throws XObjectException;

public abstract List doFindAll() throws XObjectException;

  private AbstractValueObject _doLoad() throws XObjectException{
    AbstractValueObject clazz=null;
    AbstractBusinessObject bOClazz=null;
    try {
      clazz=doSelectClass();
      if (clazz==null) return null;

      // classForName turns a missing class into NoClassDefFoundError, an unchecked error, instead
      // of a checked exception.
      final Class classAbstractVO = classForName("p01.exe.ejie.xobjects.AbstractValueObject");
      final Class classStateMap = classForName("p01.exe.ejie.util.StateMap");
      final Class classAggregationMap = classForName("p01.exe.ejie.xobjects.AggregationMap");	
      final Class classCompositionMap = classForName("p01.exe.ejie.xobjects.CompositionMap");		
      // getFields returns only public fields, inherited ones included, so non-public relations are
      // never loaded or saved.
      Field[] vars=clazz.getClass().getFields();

      for (int i=0;i<vars.length;i++){
        final Field var=vars[i];
        final String varName=var.getName();
        final String varTypeName=var.getType().getName();
        Object varValue=var.get(clazz);
        
        if (classAbstractVO.isAssignableFrom(var.getType())){
          bOClazz=_getAssociatedBussinesObject(var);
          String foundoid=(String)_findByOIDofParent(this,bOClazz);
          if (foundoid!=null){
            // load replaces the related business object's vo, which is then copied into the field.
            bOClazz.load(foundoid);
            var.set(clazz,bOClazz.vo);
          }
        }
        else if (var.getType().isAssignableFrom(classStateMap)){
          bOClazz=_getAssociatedBussinesObject(var);
          List lOid=(List)_findByOIDofParent(this,bOClazz);
          if (lOid!=null){
            StateMap sMap=null;
            // The map kind is chosen from the declared field type.
            if (var.getType().isAssignableFrom(classAggregationMap))
              sMap=new AggregationMap();
              else 
              if (var.getType().isAssignableFrom(classCompositionMap))
                sMap=new CompositionMap();
            Iterator it=lOid.iterator();
            while (it.hasNext()) {
              String voOid=(String)it.next();
              // One business object is reused for every oid. getData is read right after each
              // load, so each entry takes the value object that load just produced.
              bOClazz.load(voOid);
              sMap.put(voOid,bOClazz.getData());
            }
            if (sMap!=null) 
              sMap.setAllNotNew();
            if (sMap!=null) 
              var.set(clazz,sMap);
          }
        }
      }
      return clazz;
    }
    catch (IllegalArgumentException e) {
      throw new XObjectException(e.toString());
    }
    catch (IllegalAccessException e) {
      throw new XObjectException("Acceso la variable miembro denegado: "+e.toString());
    }
  }
  /**
   * Derives the business class by dropping the "VO" suffix from the field's type name. For
   * example, a field of type a.b.OrderVO yields a.b.Order, created through its no-argument
   * constructor.
   */
  private AbstractBusinessObject _getAssociatedBussinesObject(Field var) throws XObjectException{
    String className=null;
    try {
      className=var.getType().getName();
      if (className.endsWith("VO")){
        className=className.substring(0,className.length()-2);
        Class aboClass=Class.forName(className);
        return (AbstractBusinessObject)aboClass.newInstance();
      }
      else {
        throw new XObjectException("El nombre de la clase ValueObject debe terminar en 'VO' y el nombre de la clase de negocio NO debe tener sufijo");
      }
    }
    catch (IllegalAccessException e){
      throw new XObjectException("No se puede acceder a la clase '"+className+"'");
    }
    catch (InstantiationException e){
      throw new XObjectException("No se puede instanciar la clase '"+className+"'");
    }
    catch (ClassNotFoundException e){
      throw new XObjectException("No se puede encontrar la clase '"+className+"'");
    }
  }
  /**
   * The finder name comes from the parent's simple class name: a parent class Invoice gives
   * findByInvoice(String) on the related object. The argument is this.oid. The caller casts the
   * result to String for single fields and to List for map fields.
   */
  private Object _findByOIDofParent(AbstractBusinessObject parent,AbstractBusinessObject relationBO) throws XObjectException {
    String methodName=null;
    final Class classS = classForName("java.lang.String");    
    Class[] args = {classS}; 
    Object[] passedArgs={this.oid};
    try {
      methodName="findBy"+StringUtils.capitalizeFirstLetter(parent.getClass().getSimpleName());
      Method methodFindBy=relationBO.getClass().getMethod(methodName,args);
      return methodFindBy.invoke(relationBO,passedArgs);
    }
    catch (NoSuchMethodException e){
      throw new XObjectException("El objeto de negocio '"+relationBO.getClass().getName()+"' debe implementar el metodo '"+methodName+"': "+e.toString());
    }
    catch (InvocationTargetException e){
      throw new XObjectException("El metodo finder '"+methodName+"' de la clase '"+relationBO.getClass().getName()+"' ha lanzado una excepcion:\r\n"+e.toString());
    }
    catch (IllegalAccessException e){
      throw new XObjectException("No se puede acceder al metodo finder '"+methodName+"': "+e.toString());
    }
  }    
  
  private void _doSave() throws XObjectException{
    try {
      // The object's own insert or update runs before its dependents are written. When the object
      // is neither new nor modified, no write of its own is made, but dependents are still saved.
      if(!(vo.isDeleted)){
        if (vo.isNew){
          doInsertClass(vo);
        }
        else if (vo.isModified){
          doUpdateClass(vo);
        }
        final Class classAbstractVO = classForName("p01.exe.ejie.xobjects.AbstractValueObject");
        final Class classStateMap = classForName("p01.exe.ejie.util.StateMap");
        Field[] vars=vo.getClass().getFields();
        for (int i=0;i<vars.length;i++){
          final Field var=vars[i];
          Object varValue=var.get(vo);
          final String varName=var.getType().getName();
          final String varRelationName=var.getName();
          if (classAbstractVO.isAssignableFrom(var.getType())){
             _saveDependent(varRelationName,(AbstractValueObject)varValue);
          }
          else if (classStateMap.isAssignableFrom(var.getType())){
             _saveMap(varRelationName,(StateMap)varValue);
          }
        }
        // After a successful insert, later saves take the update path.
        vo.isNew=false;
      }
      else if (vo.isDeleted){ //Borramos Set Entre Objetos
        // A deleted object removes only its own record here; dependent fields are not walked.
        doDeleteClass();
        // After deletion the object counts as new again, so saving it once more inserts it.
        vo.isNew=true; //relación deberá ser Insert
      }
      // Both branches clear the delete and modify flags, so a second save with no changes writes
      // nothing of its own.
      this.vo.isDeleted=false;
      this.vo.isModified=false;
    }
    catch (IllegalArgumentException e) {
      throw new XObjectException(e.toString());
    }
    catch (IllegalAccessException e) {
      throw new XObjectException("Acceso la variable miembro denegado: "+e.toString());
    }
    }
  
  /**
   * Composition dependents are inserted, updated or deleted as whole value objects. Aggregation
   * dependents only have their link added, updated or removed by oid. A null field is skipped.
   */
  private void _saveDependent(String varRelationName,AbstractValueObject relationVO) throws XObjectException{
    if (relationVO==null) return;
    if (relationVO.isNew){
      if (relationVO instanceof CompositionValueObject)
        doInsertCompositionDepObj(varRelationName,relationVO);
      else if (relationVO instanceof AggregationValueObject)
        doLinkAggregationDepObj(varRelationName,relationVO.oid);
    }
    else if (relationVO.isDeleted){
      if (relationVO instanceof CompositionValueObject)
        doDeleteCompositionDepObj(varRelationName,relationVO.oid);
      else if (relationVO instanceof AggregationValueObject)
        doUnLinkAggregationDepObj(varRelationName,relationVO.oid);
      }
    else { //Modified,sino habría sido mergeada
      // Runs for any dependent that is neither new nor deleted, whether or not it changed.
      if (relationVO instanceof CompositionValueObject)
        doUpdateCompositionDepObj(varRelationName,relationVO);
      else if (relationVO instanceof AggregationValueObject)
        doUpdateAggregationDepObjLink(varRelationName,relationVO.oid);
    }
  }
  /**
   * Order is deletions first, then new entries, then updates of existing entries. Aggregation maps
   * pass only the key oid to the hooks, while composition maps pass the value object for inserts
   * and updates.
   */
  private void _saveMap(String varRelationName,StateMap relationMap) throws XObjectException{
    if (relationMap==null) return;
    if (relationMap.hasDeletedObjects()){
      Iterator it=relationMap.deletedObjects().iterator();
      while (it.hasNext()){
        Map.Entry entry=(Map.Entry)it.next();
        if (relationMap instanceof AggregationMap){
          doUnLinkAggregationDepObj(varRelationName,(String)entry.getKey());
        }
        else if (relationMap instanceof CompositionMap){
          doDeleteCompositionDepObj(varRelationName,(String)entry.getKey());
        }
      }
    }
    if (relationMap.hasNewObjects()){
      Iterator it=relationMap.newObjects().iterator();
      while (it.hasNext()){
        Map.Entry entry=(Map.Entry)it.next();
        if (relationMap instanceof AggregationMap){
          doLinkAggregationDepObj(varRelationName,(String)entry.getKey());
        }
        else if (relationMap instanceof CompositionMap){
          doInsertCompositionDepObj(varRelationName,(AbstractValueObject)entry.getValue());
        }
      }
    }
    // Once the map reports itself empty, no update calls are made for existing entries.
    if (relationMap.isEmpty()) return;
    Iterator it=relationMap.notNewObjects().iterator();
    while (it.hasNext()){
      Map.Entry entry=(Map.Entry)it.next();
      if (relationMap instanceof AggregationMap){
        doUpdateAggregationDepObjLink(varRelationName,(String)entry.getKey());
      }
      else if (relationMap instanceof CompositionMap){
        doUpdateCompositionDepObj(varRelationName,(AbstractValueObject)entry.getValue());
      }
    }
  }
	
	/**
	 * Wraps the checked ClassNotFoundException in NoClassDefFoundError so that callers need no
	 * catch clause for the fixed class names they pass.
	 */
	static Class classForName(String name) {
			try {
				return Class.forName(name);
				} catch (ClassNotFoundException ex) {
					throw new NoClassDefFoundError(ex.getMessage());
				}
			}
}
