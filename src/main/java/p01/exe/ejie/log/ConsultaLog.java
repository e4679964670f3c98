package p01.exe.ejie.log;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import p01.exe.ejie.exceptions.EjieException;
import p01.exe.ejie.sql.SQLHelpper;
import p01.exe.ejie.xmlbeans.XMLBeansSQLHelpper;

/**
 * Reads access counts from the LOGS table and sums them per component, period, application or
 * category. Every public query opens its own connection and closes it before returning.
 */
public class ConsultaLog implements IConsultaLog {

  private DateManager dateManager;
  /**
   * Loaded once per instance, before the constructor body runs. Every connection this class opens
   * uses these properties.
   */
  private Properties _p01BDProperties 
  = SQLHelpper.obtainConnectionProperties("p01", "p01DataBase");

  /**
   * Constructor
   */
  public ConsultaLog() {
    // Splits a date range into the month, week, year or day periods used by the grouped queries.
    this.dateManager = new DateManager();
  }
  
      
  /****************************************************************/
  /****************** M E T O D O S  P R I V A D O S *************/
  /***************************************************************/
  private Connection _getDataSourceConnection()
  throws SQLException {
    // Opens a new connection on every call. The caller owns it and must close it, as each query
    // method does in its finally block.
    Connection connection;

    new XMLBeansSQLHelpper();
    connection = SQLHelpper.getConnection(_p01BDProperties);

    return(connection);
  } 
  
  /**
   * Devuelve log total entre Fecha Inicio y Fecha Fin para un 
   * componenteOid concreto 
   */
  public LogElement _getLogBetweenDates(Componente comp,Date _fecInicio,
                                        Date _fecFin) 
  throws SQLException{
     String sql;
     // The pattern has no time fields, so any hour in the Date arguments is dropped before the
     // query sees them. Only the month, day and four-digit year are bound.
     DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
     String date1,date2;
     LogElement log= null;
     
     // An aggregate with no GROUP BY returns exactly one row even when no log row matches, with a
     // NULL sum in that case. Both date bounds are inclusive.
     sql ="SELECT SUM(ACCESOS) FROM LOGS L " +
     		"WHERE L.COMPONENTEOID =  ? " +
     		"AND FECHA >= TO_Date(? , 'MM/DD/YYYY HH:MI:SS AM') " +
     		"AND FECHA <= TO_Date(? , 'MM/DD/YYYY HH:MI:SS AM') ";

     Connection connection = null;
     PreparedStatement pstmt = null;
     ResultSet rset = null;

     try {
       
       // Formatting happens before the connection is opened, so a null date fails without touching
       // the database.
       date1 = formatter.format(_fecInicio);
       date2 = formatter.format(_fecFin);
       
       connection = this._getDataSourceConnection();
       pstmt = connection.prepareStatement(sql);   
       // A null comp fails here with a NullPointerException. The catch below turns it into an
       // SQLException.
       pstmt.setString(1,comp.uid);
       pstmt.setString(2, date1);
       pstmt.setString(3, date2);                  
       
       rset = pstmt.executeQuery(); 
       // This branch always runs because of the single aggregate row. getInt maps a NULL sum to 0,
       // so a period with no logs yields an element with 0 accesses rather than null.
       if (rset.next()) {
         log = new LogElement();
         // Parsing the formatted string gives back midnight of that day in the JVM default time
         // zone, not the caller's original Date.
         log.setFechaInicio(formatter.parse(date1));
         log.setFechaFin(formatter.parse(date2));
         log.setComponente(comp);
         System.out.println(comp.nombre+" accesos:"+rset.getInt(1));
         log.setAccesos(rset.getInt(1));
       }

     } catch (Exception e) {
       // Catches every Exception, including ParseException and runtime errors, and rethrows it as
       // SQLException with the SQL text. Only the message text is kept, not the original exception
       // object.
       throw new SQLException(EjieException.composeText("SQL="
                                                        + sql + " - " 
                                                        + e.toString()));
     } finally {      
       // Closes in reverse order of opening. If a close fails, its exception replaces any
       // exception already thrown from the try block.
       try {

         if (rset != null) {
           rset.close();
         }
         
         if (pstmt != null) {
           pstmt.close();
         }
         
         if (connection != null) {
           connection.close();
         }

       } catch (SQLException e) {
         throw new SQLException(EjieException.composeText(e.toString()));
       }
     }
     
     return log;
   } 
    

 
  /**
   * Devuelve log total entre Fecha Inicio y Fecha Fin desagregado por
   * Mes para un componenteOid concreto
   */
  public List _getLogsBetweenDatesGroupedByMonth(Componente componente,
                                                 Date _fecInicio,
                                                 Date _fecFin) 
   throws SQLException{
     // Returns one element per period, in the order DateManager lists them. An empty period list
     // gives an empty list.
     List logs = new ArrayList();
     List lista =  dateManager.getMonthList(_fecInicio, _fecFin);
     Date[] fechas;
      
     LogElement log;
     
     for (int i=0; i< lista.size();i++){
       fechas = (Date[])lista.get(i);
       // Each period opens its own connection and runs its own query, so n periods cost n round
       // trips.
       log = _getLogBetweenDates(componente,fechas[0],fechas[1]);
       logs.add(log);
       }
     return logs;
   }  
   
  /**
   * Devuelve log total entre Fecha Inicio y Fecha Fin desagregado por
   * Semana para un componenteOid concreto
   */
  public List _getLogsBetweenDatesGroupedByWeek(Componente componente,
                                                Date _fecInicio,
                                                Date _fecFin) 
   throws SQLException{
     List logs = new ArrayList();
     List lista =  dateManager.getWeekList(_fecInicio, _fecFin);
     Date[] semanas;
      
     LogElement log;
     
     for (int i=0; i< lista.size();i++){
       semanas = (Date[])lista.get(i);
       // Prints both bounds of every week to standard output.
       System.out.println("Coger logs entre "+semanas[0]+" y "+semanas[1]);
       log = _getLogBetweenDates(componente,semanas[0],semanas[1]);
       logs.add(log);
       }
     return logs;
   }  
   
  /**
   * Devuelve log total entre Fecha Inicio y Fecha Fin desagregado por
   * Año para un componenteOid concreto
   */
  public List _getLogsBetweenDatesGroupedByYear(Componente componente,
                                                Date _fecInicio,
                                                Date _fecFin) 
   throws SQLException{
     List logs = new ArrayList();
     List lista =  dateManager.getYearList(_fecInicio, _fecFin);
     Date[] fechas;
      
     LogElement log;
     
     for (int i=0; i< lista.size();i++){
       fechas = (Date[])lista.get(i);
       log = _getLogBetweenDates(componente,fechas[0],fechas[1]);
       logs.add(log);
       }
     return logs;
   }  
   
  /**
   * Devuelve log total entre Fecha Inicio y Fecha Fin desagregado por
   * Dia para un componenteOid concreto
   */
  public List _getLogsBetweenDatesGroupedByDay(Componente componente,
                                                Date _fecInicio,
                                                Date _fecFin) 
   throws SQLException{
     List logs = new ArrayList();
     List lista =  dateManager.getDayList(_fecInicio, _fecFin);
     Date[] fechas;
      
     LogElement log;
     
     for (int i=0; i< lista.size();i++){
       fechas = (Date[])lista.get(i);
       log = _getLogBetweenDates(componente,fechas[0],fechas[1]);
       logs.add(log);
       }
     return logs;
   } 
  /**
   * Devuelve una lista con los codigos de componente pertenecientes
   * a una aplicacion 
   */
  public List getComponentesAplic(String codAplic) 
   throws SQLException{
  
     String sql;
     
     // Keeps only components with Estado 1 that never appear as a child in SUBCOMPONENTES. If any
     // OIDHIJO is NULL, the NOT IN test is never true and the list comes back empty.
     sql ="SELECT C.OID FROM  COMPONENTES C" +
     		" WHERE C.CODAPLIC = ?" +
     		" AND C.Estado = 1" +
     		" AND C.OID NOT IN (SELECT OIDHIJO FROM SUBCOMPONENTES) ";


    List compsAplic = new ArrayList();

     Connection connection = null;
     PreparedStatement pstmt = null;
     ResultSet rset = null;

     try {
       
       connection = this._getDataSourceConnection();
       pstmt = connection.prepareStatement(sql);   
       pstmt.setString(1,codAplic);
       
       
       rset = pstmt.executeQuery(); 
       while (rset.next()) {
         compsAplic.add(rset.getString(1));
       }

     } catch (SQLException e) {
       throw new SQLException(EjieException.composeText("SQL="
                                                        + sql + " - "
                                                        + e.toString()));
     } finally {      
       try {

         if (rset != null) {
           rset.close();
         }
         
         if (pstmt != null) {
           pstmt.close();
         }
         
         if (connection != null) {
           connection.close();
         }

       } catch (SQLException e) {
         throw new SQLException(EjieException.composeText(e.toString()));
       }
     }
 
    // The list is always an ArrayList here, so the cast cannot fail.
    return (ArrayList) compsAplic;
   }
   
   
  /**
   * Devuelve una lista con los codigos de componente pertenecientes
   * a una aplicacion por Categoria
   */
  public List getComponentesAplicByCat(String codAplic, String categoria) 
   throws SQLException{
  
     String sql;
     
     // Same filter as getComponentesAplic, with an extra match on Categoria.
     sql ="SELECT C.OID FROM  COMPONENTES C" +
         " WHERE C.CODAPLIC = ?" +
         " AND C.Categoria = ?" +
         " AND C.Estado = 1" +
         " AND C.OID NOT IN (SELECT OIDHIJO FROM SUBCOMPONENTES) ";


     List ret = new ArrayList();

     Connection connection = null;
     PreparedStatement pstmt = null;
     ResultSet rset = null;

     try {
       
       connection = this._getDataSourceConnection();
       pstmt = connection.prepareStatement(sql);   
       pstmt.setString(1,codAplic);
       pstmt.setString(2,categoria);
       
       rset = pstmt.executeQuery(); 
       while (rset.next()) {
         ret.add(rset.getString(1));
       }

     } catch (SQLException e) {
       throw new SQLException(EjieException.composeText("SQL="
                                                        + sql + " - "
                                                        + e.toString()));
     } finally {      
       try {

         if (rset != null) {
           rset.close();
         }
         
         if (pstmt != null) {
           pstmt.close();
         }
         
         if (connection != null) {
           connection.close();
         }

       } catch (SQLException e) {
         throw new SQLException(EjieException.composeText(e.toString()));
       }
     }
 
    return (ArrayList) ret;
   }  
   
   
  /**
   * Devuelve una lista con los codigos de componente pertenecientes
   * a una aplicacion y con un determinado estado
   */
  public List getComponentesAplicByState(String codAplic,String estado) 
   throws SQLException{
  
     String sql;
     
     // Unlike the other component lists, Estado is not fixed to 1 here. The caller passes it as a
     // numeric string.
     sql ="SELECT C.OID FROM  COMPONENTES C" +
         " WHERE C.CODAPLIC = ?" +
         " AND C.Estado = ?" +
         " AND C.OID NOT IN (SELECT OIDHIJO FROM SUBCOMPONENTES) ";


     List ret = new ArrayList();

     Connection connection = null;
     PreparedStatement pstmt = null;
     ResultSet rset = null;

     try {
       
       connection = this._getDataSourceConnection();
       pstmt = connection.prepareStatement(sql);   
       pstmt.setString(1,codAplic);
       // A non-numeric estado throws NumberFormatException. The catch only handles SQLException,
       // so this one reaches the caller unwrapped. The finally block still closes the statement
       // and connection.
       pstmt.setInt(2,Integer.parseInt(estado));
       
       rset = pstmt.executeQuery(); 
       while (rset.next()) {
         ret.add(rset.getString(1));
       }

     } catch (SQLException e) {
       throw new SQLException(EjieException.composeText("SQL="
                                                        + sql + " - "
                                                        + e.toString()));
     } finally {      
       try {

         if (rset != null) {
           rset.close();
         }
         
         if (pstmt != null) {
           pstmt.close();
         }
         
         if (connection != null) {
           connection.close();
         }

       } catch (SQLException e) {
         throw new SQLException(EjieException.composeText(e.toString()));
       }
     }
 
    return (ArrayList) ret;
   }  
   
   
  /**
   * Devuelve una lista con los codigos de componente hijos 
   * de un componente concreto.
   */
  public List getSubComponentesAplic(String codAplic, String codComp) 
   throws SQLException{
  
     String sql;
     
     // The parent lookup is a scalar subquery. If more than one active component matches codAplic
     // and codComp, the database rejects it. If none matches, the list is empty. Children
     // themselves are not filtered by Estado.
     sql ="Select  S.OIDHIJO " +
     		" FROM Subcomponentes S" +
     		" WHERE S.OIDPADRE = " +
     		   "(Select OID from  Componentes C " +
     		   "where C.CodAplic = ? " +
     		   "and C.CodComp= ? and C.Estado = 1)";

    List comps = new ArrayList();

     Connection connection = null;
     PreparedStatement pstmt = null;
     ResultSet rset = null;

     try {
       
       connection = this._getDataSourceConnection();
       pstmt = connection.prepareStatement(sql);   
       pstmt.setString(1,codAplic);
       pstmt.setString(2, codComp);
       
       rset = pstmt.executeQuery(); 
       while (rset.next()) {
         comps.add(rset.getString(1));
       }

     } catch (SQLException e) {
       throw new SQLException(EjieException.composeText("SQL="
                                                        + sql + " - "
                                                        + e.toString()));
     } finally {      
       try {

         if (rset != null) {
           rset.close();
         }
         
         if (pstmt != null) {
           pstmt.close();
         }
         
         if (connection != null) {
           connection.close();
         }

       } catch (SQLException e) {
         throw new SQLException(EjieException.composeText(e.toString()));
       }
     }
 
    return (ArrayList) comps;
   } 

  /**
   * Devuelve el log de un componente dada una aplicacion y un codigo de 
   * componente 
   * 
   */
  public List getLog(String codAplic, String codComp, Date fecInicio, 
                     Date fecFin)
  throws SQLException{
     
     List log;
     // Returns the raw log rows, one element per row, with no summing. Both date bounds are
     // inclusive.
     String sql ="SELECT * FROM LOGS " +
         "WHERE COMPONENTEOID = ?" +
         "AND FECHA >= TO_Date(? , 'MM/DD/YYYY HH:MI:SS AM')" +
         "AND FECHA <= TO_Date(? , 'MM/DD/YYYY HH:MI:SS AM')";

     log = new ArrayList();
     
     DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
     
     Connection connection = null;
     PreparedStatement pstmt = null;
     ResultSet rset = null;
     
     try {
       
       // The component is loaded before any connection is opened. A failure inside load is wrapped
       // by the catch Exception below.
       ComponentePersist cp = new ComponentePersist();
       cp.load(codAplic,codComp);
       Componente comp = cp.componente;
       
       connection = this._getDataSourceConnection();
       pstmt = connection.prepareStatement(sql);   
       pstmt.setString(1,comp.getUID());
       pstmt.setString(2,formatter.format(fecInicio));
       pstmt.setString(3,formatter.format(fecFin));
       
       rset = pstmt.executeQuery();
       LogElement lel = null;
       while (rset.next()) {         
         lel = new LogElement();
         lel.setUID(rset.getString("OID"));
         // getDate returns a date with no time of day. Only the start date is filled; FechaFin is
         // left unset on these elements.
         lel.setFechaInicio(rset.getDate("Fecha"));
         lel.setAccesos(rset.getInt("Accesos"));
         lel.setComponente(comp);
         log.add(lel);  
       }
         
     } catch (Exception e) {
       throw new SQLException(EjieException.composeText("SQL="
                                                        + sql + " - " 
                                                        + e.toString()));
     } finally {      
       try {

         if (rset != null) {
           rset.close();
         }
         
         if (pstmt != null) {
           pstmt.close();
         }
         
         if (connection != null) {
           connection.close();
         }

       } catch (SQLException e) {
         throw new SQLException(EjieException.composeText(e.toString()));
       }
     }
       
     return  (ArrayList) log;
  }
  
 
  /**
   * Devuelve un mapa cuya clave sera el uid de un componente y su valor 
   * sera una lista de elementos log desagregados por mes
   * 
   */
  public Map getLogsBetweenDatesGroupedByMonth(String codAplic,
                                               Date fecInicio,
                                               Date fecFin)
   throws SQLException{
     
     // One map entry per active top-level component. With 10 components over 12 months, this is 1
     // list query, 10 component loads and 120 sum queries, each on its own connection.
     Map logs = new HashMap();
     
     // Component OIDs come back as Strings and become the map keys.
     List comp = this.getComponentesAplic(codAplic);

     String uid;
     List l;
     
     ComponentePersist cp;
     Componente c;
     
     for (int i=0; i < comp.size(); i++){
       uid = (String)comp.get(i);

       cp = new ComponentePersist();
       cp.load(uid);
       c = cp.componente;
       
       l = this._getLogsBetweenDatesGroupedByMonth(c,fecInicio,fecFin);
       // HashMap gives no key order. Callers that need a stable order must sort the keys.
       logs.put(uid,l);
     }
     
     return logs;
  } 
  
  
  /**
   * Devuelve un mapa cuya clave sera el uid de un componente y su valor 
   * sera una lista de elementos log desagregados por mes
   * Para las aplicaciones que pertenezcan a una CATEGORIA dada.
   * 
   */
  public Map getLogsBetweenDatesGroupedByMonthAndCat(String codAplic,
                                                     Date fecInicio,
                                                     Date fecFin,String categoria)
   throws SQLException{
     
     // Same as the monthly version, limited to components of the given category.
     Map logs = new HashMap();
     
     List comp = this.getComponentesAplicByCat(codAplic,categoria);

     String uid;
     List l;
     
     ComponentePersist cp;
     Componente c;
     
     for (int i=0; i < comp.size(); i++){
       uid = (String)comp.get(i);

       cp = new ComponentePersist();
       cp.load(uid);
       c = cp.componente;
       
       l = this._getLogsBetweenDatesGroupedByMonth(c,fecInicio,fecFin);
       logs.put(uid,l);
     }
     
     return logs;
  } 
  
  /**
   * Devuelve un mapa cuya clave sera el uid de un componente y su valor 
   * sera una lista de elementos log desagregados por mes, pero solo de 
   * aquellos componentes que pertenezcan a otro componente (composite => hijos)
   * 
   */
  public Map getLogsBetweenDatesGroupedByMonth(String codAplic,
                                               String codComp,
                                               Date fecInicio,
                                               Date fecFin)
  throws SQLException{
     // Only children of the component named by codAplic and codComp are included. The parent's own
     // logs are not.
     Map logs = new HashMap();
     
     // An unknown or inactive parent gives an empty map rather than an error.
     List comp = this.getSubComponentesAplic(codAplic, codComp);

     String uid;
     List l;
     
     ComponentePersist cp;
     Componente componente;
     
     for (int i=0; i < comp.size(); i++){
       uid = (String)comp.get(i);
       
       cp = new ComponentePersist();
       cp.load(uid);
       componente = cp.componente;
       
       l = this._getLogsBetweenDatesGroupedByMonth(componente
                                                   ,fecInicio
                                                   ,fecFin);
       logs.put(uid,l);
     }
     
     return logs;
   }
  
  
  /**
   * Devuelve un mapa cuya clave sera el uid de un componente y su valor 
   * sera una lista de elementos log desagregados por SEMANA
   * 
   */
  public Map getLogsBetweenDatesGroupedByWeek(String codAplic,
                                               Date fecInicio,
                                               Date fecFin)
   throws SQLException{
     
     // One entry per active top-level component, each holding a list of weekly totals.
     Map logs = new HashMap();
     
     List comp = this.getComponentesAplic(codAplic);

     String uid;
     List l;
     
     ComponentePersist cp;
     Componente c;
     
     for (int i=0; i < comp.size(); i++){
       uid = (String)comp.get(i);

       cp = new ComponentePersist();
       cp.load(uid);
       c = cp.componente;
       
       l = this._getLogsBetweenDatesGroupedByWeek(c,fecInicio,fecFin);
       logs.put(uid,l);
     }
     
     return logs;
  }
  
  /**
   * Devuelve un mapa cuya clave sera el uid de un componente y su valor 
   * sera una lista de elementos log desagregados por SEMANA, para todos los
   * componentes de un determinada categoria de aplicacion
   * 
   */
  public Map getLogsBetweenDatesGroupedByWeekAndCat(String codAplic,
                                                    Date fecInicio,
                                                    Date fecFin, String categoria)
   throws SQLException{
     
     Map logs = new HashMap();
     
     // Prints progress to standard output for the category, each uid and each component name.
     System.out.println("Componentes de Categoria:"+categoria);

     List comp = this.getComponentesAplicByCat(codAplic,categoria);

     String uid;
     List l;
     
     ComponentePersist cp;
     Componente c;
     
     for (int i=0; i < comp.size(); i++){
       uid = (String)comp.get(i);
       System.out.println("UID=>"+uid);

       cp = new ComponentePersist();
       System.out.println("Vamos a cargar el componente...");
       cp.load(uid);
       c = cp.componente;
       System.out.println("El Comp es:"+cp.componente.nombre);
       l = this._getLogsBetweenDatesGroupedByWeek(c,fecInicio,fecFin);
       logs.put(uid,l);
     }
     
     return logs;
  }
  
  /**
   * Devuelve un mapa cuya clave sera el uid de un componente y su valor 
   * sera una lista de elementos log desagregados por semana, pero solo de 
   * aquellos componentes que pertenezcan a otro componente (composite => hijos)
   * 
   */
  public Map getLogsBetweenDatesGroupedByWeek(String codAplic,
                                               String codComp,
                                               Date fecInicio,
                                               Date fecFin)
  throws SQLException{
     // Weekly totals for the children of one component only.
     Map logs = new HashMap();
     
     List comp = this.getSubComponentesAplic(codAplic, codComp);

     String uid;
     List l;
     
     ComponentePersist cp;
     Componente componente;
     
     for (int i=0; i < comp.size(); i++){
       uid = (String)comp.get(i);
       
       cp = new ComponentePersist();
       cp.load(uid);
       componente = cp.componente;
       
       l = this._getLogsBetweenDatesGroupedByWeek(componente
                                                   ,fecInicio
                                                   ,fecFin);
       logs.put(uid,l);
     }
     
     return logs;
   }
  
  
  /**
   * Devuelve un mapa cuya clave sera el uid de un componente y su valor 
   * sera una lista de elementos log desagregados por AÑO
   * 
   */
  public Map getLogsBetweenDatesGroupedByYear(String codAplic,
                                               Date fecInicio,
                                               Date fecFin)
   throws SQLException{
     
     // One entry per active top-level component, each holding a list of yearly totals.
     Map logs = new HashMap();
     
     List comp = this.getComponentesAplic(codAplic);

     String uid;
     List l;
     
     ComponentePersist cp;
     Componente c;
     
     for (int i=0; i < comp.size(); i++){
       uid = (String)comp.get(i);

       cp = new ComponentePersist();
       cp.load(uid);
       c = cp.componente;
       
       l = this._getLogsBetweenDatesGroupedByYear(c,fecInicio,fecFin);
       logs.put(uid,l);
     }
     
     return logs;
  }
  
  /**
   * Devuelve un mapa cuya clave sera el uid de un componente y su valor 
   * sera una lista de elementos log desagregados por AÑO
   * Componentes de aplicaciones pertenecientes a la categoria dada
   * 
   */
  public Map getLogsBetweenDatesGroupedByYearAndCat(String codAplic,
                                                    Date fecInicio,
                                                    Date fecFin, String categoria)
   throws SQLException{
     
     // Yearly totals limited to components of the given category.
     Map logs = new HashMap();
     
     List comp = this.getComponentesAplicByCat(codAplic,categoria);

     String uid;
     List l;
     
     ComponentePersist cp;
     Componente c;
     
     for (int i=0; i < comp.size(); i++){
       uid = (String)comp.get(i);

       cp = new ComponentePersist();
       cp.load(uid);
       c = cp.componente;
       
       l = this._getLogsBetweenDatesGroupedByYear(c,fecInicio,fecFin);
       logs.put(uid,l);
     }
     
     return logs;
  }
  
  /**
   * Devuelve un mapa cuya clave sera el uid de un componente y su valor 
   * sera una lista de elementos log desagregados por AÑO, pero solo de 
   * aquellos componentes que pertenezcan a otro componente (composite => hijos)
   * 
   */
  public Map getLogsBetweenDatesGroupedByYear(String codAplic,
                                               String codComp,
                                               Date fecInicio,
                                               Date fecFin)
  throws SQLException{
     // Yearly totals for the children of one component only.
     Map logs = new HashMap();
     
     List comp = this.getSubComponentesAplic(codAplic, codComp);

     String uid;
     List l;
     
     ComponentePersist cp;
     Componente componente;
     
     for (int i=0; i < comp.size(); i++){
       uid = (String)comp.get(i);
       
       cp = new ComponentePersist();
       cp.load(uid);
       componente = cp.componente;
       
       l = this._getLogsBetweenDatesGroupedByYear(componente
                                                   ,fecInicio
                                                   ,fecFin);
       logs.put(uid,l);
     }
     
     return logs;
   }
  
  /**
   * Devuelve un mapa cuya clave sera el uid de un componente y su valor 
   * sera una lista de elementos log desagregados por DIA
   * 
   */
  public Map getLogsBetweenDatesGroupedByDay(String codAplic,
                                               Date fecInicio,
                                               Date fecFin)
   throws SQLException{
     
     // One query per component per day, so long ranges multiply round trips quickly. A 365-day
     // range with 5 components runs 1825 sum queries.
     Map logs = new HashMap();
     
     List comp = this.getComponentesAplic(codAplic);

     String uid;
     List l;
     
     ComponentePersist cp;
     Componente c;
     
     for (int i=0; i < comp.size(); i++){
       uid = (String)comp.get(i);

       cp = new ComponentePersist();
       cp.load(uid);
       c = cp.componente;
       
       l = this._getLogsBetweenDatesGroupedByDay(c,fecInicio,fecFin);
       logs.put(uid,l);
     }
     
     return logs;
  }
  
  
  /**
   * Devuelve un mapa cuya clave sera el uid de un componente y su valor 
   * sera una lista de elementos log desagregados por DIA
   * Componentes de aplicaciones pertenecientes a la categoria dada
   * 
   */
  public Map getLogsBetweenDatesGroupedByDayAndCat(String codAplic,
                                                   Date fecInicio,
                                                   Date fecFin, String categoria)
   throws SQLException{
     
     // Daily totals limited to components of the given category.
     Map logs = new HashMap();
     
     List comp = this.getComponentesAplicByCat(codAplic,categoria);

     String uid;
     List l;
     
     ComponentePersist cp;
     Componente c;
     
     for (int i=0; i < comp.size(); i++){
       uid = (String)comp.get(i);

       cp = new ComponentePersist();
       cp.load(uid);
       c = cp.componente;
       
       l = this._getLogsBetweenDatesGroupedByDay(c,fecInicio,fecFin);
       logs.put(uid,l);
     }
     
     return logs;
  }
  
  /**
   * Devuelve un mapa cuya clave sera el uid de un componente y su valor 
   * sera una lista de elementos log desagregados por DIA, pero solo de 
   * aquellos componentes que pertenezcan a otro componente (composite => hijos)
   * 
   */
  public Map getLogsBetweenDatesGroupedByDay(String codAplic,
                                               String codComp,
                                               Date fecInicio,
                                               Date fecFin)
  throws SQLException{
     // Daily totals for the children of one component only.
     Map logs = new HashMap();
     
     List comp = this.getSubComponentesAplic(codAplic, codComp);

     String uid;
     List l;
     
     ComponentePersist cp;
     Componente componente;
     
     for (int i=0; i < comp.size(); i++){
       uid = (String)comp.get(i);
       
       cp = new ComponentePersist();
       cp.load(uid);
       componente = cp.componente;
       
       l = this._getLogsBetweenDatesGroupedByDay(componente
                                                   ,fecInicio
                                                   ,fecFin);
       logs.put(uid,l);
     }
     
     return logs;
   }
  
  
  /**
   * Devuelve el componente más visitado para una determinada fecha y 
   * una aplicacion concreta de un cliente (codAplic)
   */
  public String getMostVisiteByDay(String codAplic,Date day)
   throws SQLException{
     String sql;
     String compMasVisitado = null;
     
     // The day is bound without a time part, so only rows whose FECHA equals midnight of that day
     // match.
     sql ="SELECT L.ACCESOS, C.CODCOMP " +
         "FROM LOGS L, COMPONENTES C " +
         "WHERE L.COMPONENTEOID = C.OID AND C.CODAPLIC = ? " +
         "AND L.FECHA = TO_Date(? , 'MM/DD/YYYY HH:MI:SS AM') " +
         "ORDER BY L.ACCESOS DESC";
     
     DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
     
     Connection connection = null;
     PreparedStatement pstmt = null;
     ResultSet rset = null;

     try {
       connection = this._getDataSourceConnection();
       pstmt = connection.prepareStatement(sql);   
       pstmt.setString(1,codAplic);
       pstmt.setString(2,formatter.format(day));
       rset = pstmt.executeQuery(); 
       // compMasVisitado stays null when the query returns no row.
       if (rset.next()) {
         compMasVisitado = rset.getString("CODCOMP");
       }
     } catch (SQLException e) {
       throw new SQLException(EjieException.composeText("SQL="
                                                        + sql + " - " 
                                                        + e.toString()));
     } finally {      
       try {

         if (rset != null) {
           rset.close();
         }
         
         if (pstmt != null) {
           pstmt.close();
         }
         
         if (connection != null) {
           connection.close();
         }

       } catch (SQLException e) {
         throw new SQLException(EjieException.composeText(e.toString()));
       }
     }

     return compMasVisitado;  
  }
  
  /**
   * Devuelve una lista de componentes con los accesos de cada componente
   * dentro de un componente contenedor dada una fecha de inicio y una
   * fecha de fin.
   * 
   */
  public List getMostVisitedBetweenDate(String codAplic, String codComp, 
      Date fechaInicio, Date fechaFin)
   throws SQLException{
    List ret = new ArrayList();
    
    String sql;
    
    // Rows are limited to the children of the container whose CODAPLIC and CODCOMP match, summed
    // per component OID. Both date bounds are inclusive.
    sql ="SELECT DISTINCT L.COMPONENTEOID,SUM(ACCESOS)" +
     " FROM LOGS L, COMPONENTES C" +
     " WHERE C.CODAPLIC = ?" +
     " AND C.OID IN (SELECT S.OIDHIJO FROM SUBCOMPONENTES S, COMPONENTES P" +
     " WHERE S.OIDPADRE = P.OID AND P.CODAPLIC = C.CODAPLIC AND P.CODCOMP = ?)"+
     " AND FECHA >= TO_Date(? , 'MM/DD/YYYY HH:MI:SS AM')" +
     " AND FECHA <= TO_Date(? , 'MM/DD/YYYY HH:MI:SS AM')" +
     " AND L.COMPONENTEOID =  C.OID" +
     " GROUP BY L.COMPONENTEOID,C.NOMBRE_CAS";
    DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
    
    Connection connection = null;
    PreparedStatement pstmt = null;
    ResultSet rset = null;
    
    try{
      connection = this._getDataSourceConnection();
      pstmt = connection.prepareStatement(sql);   
      pstmt.setString(1,codAplic);
      pstmt.setString(2,codComp);
      pstmt.setString(3, formatter.format(fechaInicio));
      pstmt.setString(4, formatter.format(fechaFin));
      rset = pstmt.executeQuery(); 
      LogElement le = null;
      ComponentePersist cp;
      while (rset.next()) {
        le = new LogElement();
        cp = new ComponentePersist();
        // Each result row triggers a separate component load by OID. Only the component and the
        // access sum are set; the dates are left unset.
        cp.load(rset.getString(1));
        le.setComponente(cp.componente);
        le.setAccesos(rset.getInt(2));
        ret.add(le);
      } 
    }catch (SQLException e) {
    throw new SQLException(EjieException.composeText("SQL="
                                                     + sql + " - " 
                                                     + e.toString()));
    } finally {      
      try {
  
        if (rset != null) {
          rset.close();
        }
        
        if (pstmt != null) {
          pstmt.close();
        }
        
        if (connection != null) {
          connection.close();
        }
  
      } catch (SQLException e) {
        throw new SQLException(EjieException.composeText(e.toString()));
      }
    }
  
    return (ArrayList)ret;
  } 
  
  /**
   * Devuelve una lista de todos los componentes de una aplicacion
   * y el numero total de visitas para cada uno de ellos.
   * 
   */
public List getMostVisitedBetweenDate(String codAplic,
                                      Date fechaInicio, 
                                      Date fechaFin) 
 throws SQLException{
  // There is no ORDER BY, so the list comes back in whatever order the database returns. Callers
  // wanting a ranking must sort by accesos themselves.
  List ret = new ArrayList();
  DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
  
  //Se excluyen los componentes hijos de otros componentes
  String sql ="SELECT DISTINCT L.COMPONENTEOID,SUM(ACCESOS),C.NOMBRE_CAS" +
  " FROM LOGS L, COMPONENTES C" +
  " WHERE C.CODAPLIC = ?" +
  " AND FECHA >= TO_Date(? , 'MM/DD/YYYY HH:MI:SS AM')" +
  " AND FECHA <= TO_Date(? , 'MM/DD/YYYY HH:MI:SS AM')" +
  " AND L.COMPONENTEOID =  C.OID" +
  " AND L.COMPONENTEOID NOT IN (SELECT OIDHIJO FROM SUBCOMPONENTES)" +
  " GROUP BY L.COMPONENTEOID,C.NOMBRE_CAS";

  Connection connection = null;
  PreparedStatement pstmt = null;
  ResultSet rset = null;
  
  try{
    connection = this._getDataSourceConnection();
    pstmt = connection.prepareStatement(sql);   
    pstmt.setString(1,codAplic);
    pstmt.setString(2, formatter.format(fechaInicio));
    pstmt.setString(3, formatter.format(fechaFin));
    rset = pstmt.executeQuery(); 
    LogElement le = null;
    ComponentePersist cp;
    while (rset.next()) {
      le = new LogElement();
      cp = new ComponentePersist();
      // C.NOMBRE_CAS is selected but not read. The name comes from the component loaded here, one
      // extra load per row.
      cp.load(rset.getString(1));
      le.setComponente(cp.componente);
      le.setAccesos(rset.getInt(2));
      ret.add(le);
    }
  }catch (SQLException e) {
  throw new SQLException(EjieException.composeText("SQL="
                                                   + sql + " - " 
                                                   + e.toString()));
  } finally {      
    try {

      if (rset != null) {
        rset.close();
      }
      
      if (pstmt != null) {
        pstmt.close();
      }
      
      if (connection != null) {
        connection.close();
      }

    } catch (SQLException e) {
      throw new SQLException(EjieException.composeText(e.toString()));
    }
  }

  return (ArrayList)ret;
 }
} // End class
