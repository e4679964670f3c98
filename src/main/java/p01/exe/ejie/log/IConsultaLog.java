package p01.exe.ejie.log;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Read-side queries over logged visits for an application, each bounded by a start and end date.
 */
public interface IConsultaLog {
	/**
	 * Devuelve la lista de elementos de log entre inicio y fin
	 */
	public List getLog(String codAplic,String codComp,
									Date inicio, Date fin) throws SQLException;
	/**
	 * Devuelve la lista de codigos de componente que se apliquen al codigo de aplicacion
	 * y que hayan sido visitados entre inicio y fin como mucho.
	 */ 			
	public List getMostVisitedBetweenDate(String codAplic,String codeComp,
												Date inicio, Date fin) throws SQLException;
	public List getMostVisitedBetweenDate(	String codAplic, Date dateBegin, Date dateEnd) throws SQLException;
	 /**
	  * Looks up a single day, given by dateBegin only, and returns one String rather than a list.
	  */
	 public String getMostVisiteByDay(String codAplic, Date dateBegin) throws SQLException;
}
