package p01.exe.ejie.ejie;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import p01.exe.ejie.net.HttpClient;
import p01.exe.ejie.util.DateUtils;
import p01.exe.ejie.util.SysLog;
import p01.exe.ejie.xmlproperties.XMLProperties;

/**
 * Esta clase encapsula el acceso a la aplicacion de Libro de Registro.<BR><BR>
 */

public class LibroRegistro
{
	/**
	 * Date pattern used to parse the second field of the service reply; it is read once from the
	 * p01 XML configuration when the class loads.
	 */
	private final static String MASCARA_FECHAS = XMLProperties.get("p01","libroRegistro/formatoFechas");
	/**
	 * Default service address, also read once at class load; every instance built with the no-arg
	 * constructor posts here.
	 */
	private final static String URL_LIBRO_REGISTRO = XMLProperties.get("p01","libroRegistro/url");
	
	/**
	 * Direction codes sent as sentidoLibro; _apuntar compares them ignoring case.
	 */
	private final static String SENTIDO_ENTRADA = "E";
	private final static String SENTIDO_SALIDA = "S";
	
	private final static String ENTORNO_EXTERNO = "E";
	private final static String ENTORNO_INTERNO = "I";
	
	/**
	 * Per-instance target URL, starting as the configured default.
	 */
	private String _url = URL_LIBRO_REGISTRO;
	
	/**
	 * Definicion del apunte del libro de registro
	 */
	public class Apunte
	{
		/**
		 * Numero del registro
		 */
		public String numeroRegistro;
		
		/**
		 * Fecha del registro
		 */
		public Date fechaRegistro; 		
	}

	/**
	 * Constructor que utiliza la URL por defecto (definida en URL_LIBRO_REGISTRO)
	 */
	public LibroRegistro()
	{
		
	}
	
	/**
	 * Constructor especificando la URL del libro de registro
	 */
	public LibroRegistro(String url)
	{
		// A null URL keeps the configured default, so _url is not left null.
		if (url != null)
		{
			_url = url;
		}
	}
	
	
	/**
	 * Crea una nueva entrada interna al libro de registro
	 * 
	 */
	public Apunte nuevaEntradaInterna(String codigoAplicacion,
										String modelo, 
										String unidadOrganizativa, 
										String observaciones) throws LibroRegistroException 
	{
		 
		// Internal entries send no interlocutor name or town, so _apuntar then requires a
		// non-empty organisational unit.
		return _apuntar(modelo,SENTIDO_ENTRADA,ENTORNO_INTERNO, null, null, unidadOrganizativa, observaciones, codigoAplicacion);
		
	}
	
	/**
	 * Crea una nueva salida interna al libro de registro
	 * 
	 */
	public Apunte nuevaSalidaInterna(String codigoAplicacion,
										String modelo, 
										String unidadOrganizativa, 
										String observaciones) throws LibroRegistroException 
	{
		
		// Same as an internal entry but with direction S.
		return _apuntar(modelo, SENTIDO_SALIDA, ENTORNO_INTERNO,null, null, unidadOrganizativa, observaciones, codigoAplicacion);
	}
	
	
	/**
	 * Crea una nueva salida externa al libro de registro
	 * 
	 */
	public Apunte nuevaSalidaExterna(String codigoAplicacion,
										String modelo, 
										String nombreEmpresa, 
										String poblacionInterlocutor, 
										String observaciones) throws LibroRegistroException 
	{
		
		// External calls pass no organisational unit; _apuntar rejects an empty company name or
		// town after trimming.
		return _apuntar(modelo, SENTIDO_SALIDA, ENTORNO_EXTERNO,nombreEmpresa, poblacionInterlocutor, null, observaciones, codigoAplicacion);
	}
	
	/**
	 * Crea una nueva entrada externa al libro de registro
	 * 
	 */
	public Apunte nuevaEntradaExterna(String codigoAplicacion,
										String modelo, 
										String nombreEmpresa, 
										String poblacionInterlocutor, 
										String observaciones) throws LibroRegistroException 
	{
		
		// The company name travels to the service under the parameter nombreEmpresa, although
		// _apuntar names it nombreInterlocutor.
		return _apuntar(modelo, SENTIDO_ENTRADA, ENTORNO_EXTERNO,nombreEmpresa, poblacionInterlocutor, null, observaciones, codigoAplicacion);
	}	
	
	/**
	 * FUNCION GENERICA DE APUNTE
	 * 
	 */
	private Apunte _apuntar(String modelo,
							String sentido, 
							String entorno,
							String nombreInterlocutor, 
							String poblacionInterlocutor, 
							String unidadOrganizativa, 
							String observaciones,
							String codigoAplicacion) throws LibroRegistroException 
	{
		// Logs every argument, nulls included, before any validation, so rejected calls still
		// leave a trace.
		SysLog.logLine(SysLog.INFO, "p01", "ejie", "\r\n\r\n\r\nApuntando en el libro de registro ('"+_url+"') :\r\n\t"+
													"-Modelo: "+modelo+"\r\n\t"+
													"-Sentido: "+sentido+"\r\n\t"+
													"-Entorno: "+entorno+"\r\n\t"+
													"-Nombre Interlocutor: "+nombreInterlocutor+"\r\n\t"+
													"-Población Interlocutor: "+poblacionInterlocutor+"\r\n\t"+
													"-Unidad Organizativa: "+unidadOrganizativa+"\r\n\t"+
													"-Observaciones: "+observaciones+"\r\n\t"+
													"-Codigo Aplicación: "+codigoAplicacion);
		
		// Comprobar si los datos son correctos y recortarlos
		String modeloRecortado = new String();
		// Checks run in the order model, direction, environment; the first that fails throws and
		// nothing is sent.
		if ((modelo == null) || (modelo.length()==0))
		{
			throw new LibroRegistroException("No se ha podido realizar el apunte en el Libro de Registro: El modelo no es valido");
		}
				
		if ((sentido == null) || (sentido.length()==0))
		{
			throw new LibroRegistroException("No se ha podido realizar el apunte en el Libro de Registro: El sentido no es valido, solo puede ser "+SENTIDO_ENTRADA+"=Entrada o "+SENTIDO_SALIDA+"=Salida");
		}
		
		// The comparison ignores case, so e or s passes and is forwarded to the service as given,
		// not upper-cased.
		if ((!sentido.equalsIgnoreCase(SENTIDO_ENTRADA)) && (!sentido.equalsIgnoreCase(SENTIDO_SALIDA))) 
		{
			throw new LibroRegistroException("No se ha podido realizar el apunte en el Libro de Registro: El sentido no es valido, solo puede ser "+SENTIDO_ENTRADA+"=Entrada o "+SENTIDO_SALIDA+"=Salida");
		}
		
		if ((entorno == null) || (entorno.length()==0))
		{
			throw new LibroRegistroException("No se ha podido realizar el apunte en el Libro de Registro: El entorno no es valido, solo puede ser "+ENTORNO_EXTERNO+"=Externo o "+ENTORNO_INTERNO+"=Interno");
		}
		
		if ((!entorno.equalsIgnoreCase(ENTORNO_EXTERNO)) && (!entorno.equalsIgnoreCase(ENTORNO_INTERNO)))
		{
			throw new LibroRegistroException("No se ha podido realizar el apunte en el Libro de Registro: El entorno no es valido, solo puede ser "+ENTORNO_EXTERNO+"=Externo o "+ENTORNO_INTERNO+"=Interno");
		}

		// Los datos de mas de 80 caracteres se recortan
		modeloRecortado = modelo.trim();
		
		// Long values are cut after trimming: a name or town of 100 characters keeps its first 79,
		// the organisational unit keeps 80, and observations over 240 keep 239.
		if (nombreInterlocutor != null)
		{
			nombreInterlocutor = nombreInterlocutor.trim();
			if (nombreInterlocutor.length() > 80)
			{
				nombreInterlocutor = nombreInterlocutor.substring(0,79);
			}
		}
		if (poblacionInterlocutor != null)
		{
			poblacionInterlocutor = poblacionInterlocutor.trim();
			if (poblacionInterlocutor.length() > 80)
			{
				poblacionInterlocutor = poblacionInterlocutor.substring(0,79);
			}
		}
		
		if (unidadOrganizativa != null)
		{
			unidadOrganizativa = unidadOrganizativa.trim();
			if (unidadOrganizativa.length() > 80)
			{
				unidadOrganizativa = unidadOrganizativa.substring(0,80);
			}
		}
							
		// Las observaciones de mas de 240 caracteres se recortan a 239
		if (observaciones != null)
		{
			// Trimming comes before the length check, so surrounding blanks do not count toward
			// the 240 limit.
			observaciones = observaciones.trim();
			if (observaciones.length() > 240)
			{
				observaciones = observaciones.substring(0,239);
			}
		}
		
		// A LibroRegistroException thrown inside this block is not caught by the two handlers
		// below and reaches the caller unchanged.
		try
		{
			// construir el mapa de parametros necesario para invocar al servicio web
			Map parametros = new HashMap();
			
				parametros.put("modelo",modeloRecortado.trim());
				parametros.put("sentidoLibro",sentido);
				parametros.put("entornoLibro",entorno);
				// The environment checks sit here, after trimming, so a value of only spaces
				// becomes empty and is rejected. An external entry never sends uo, and an internal
				// one never sends nombreEmpresa or poblacionInterlocutor.
				if (entorno.equalsIgnoreCase(ENTORNO_EXTERNO))
				{
					if ((nombreInterlocutor == null) || (nombreInterlocutor.length()==0))
					{
						throw new LibroRegistroException("No se ha podido realizar el apunte en el Libro de Registro: Cuando el apunte es externo hay que proporcionar un nombre de interlocutor no nulo");
					}
					if ((poblacionInterlocutor == null) || (poblacionInterlocutor.length()==0))
					{
						throw new LibroRegistroException("No se ha podido realizar el apunte en el Libro de Registro: Cuando el apunte es externo hay que proporcionar una poblacion de interlocutor no nula");
					}
					
					parametros.put("nombreEmpresa",nombreInterlocutor.trim());
					parametros.put("poblacionInterlocutor",poblacionInterlocutor.trim());
				}
				else if (entorno.equalsIgnoreCase(ENTORNO_INTERNO))
				{
					if ((unidadOrganizativa == null) || (unidadOrganizativa.length()==0))
					{
						throw new LibroRegistroException("No se ha podido realizar el apunte en el Libro de Registro: Cuando el apunte es interno hay que proporcionar una unidad organizativa no nula");
					}
				
					parametros.put("uo",unidadOrganizativa.trim());
				}
			
		
			// Observations are optional; when they are null the parameter is left out of the
			// request rather than sent empty.
			if (observaciones != null) 
			{
				parametros.put("observaciones",observaciones.trim());
			}
			
			// The request goes to _url, which may be the constructor argument rather than the
			// configured default.
			HttpClient cliente = new HttpClient(_url, parametros);

			String respuestaHTTP = null;
			
			// Leer la respuesta del libro de registro
			BufferedReader rs = new BufferedReader(new InputStreamReader(cliente.sendPostHttpCall()));

			// Obtener la primera linea no vacia de resultados
			do
			{
				// Blank lines are skipped: two empty lines followed by ' 57@x ' yield '57@x'. If
				// the stream ends first, respuestaHTTP stays null.
				respuestaHTTP = rs.readLine();
				if (respuestaHTTP != null) respuestaHTTP = respuestaHTTP.trim();
			}
			while ((respuestaHTTP != null) && (respuestaHTTP.length()==0));

			// liberar la conexion con el libro de registro
			rs.close();
			
			SysLog.logLine(SysLog.INFO, "p01", "ejie", "\r\nRespuesta recibida de la aplicación de Libro de Registro: '"+respuestaHTTP+"'");
			
			String infoRespuesta[] = new String[2];
			// A null reply is tokenised as an empty string, so it falls to the format error below
			// instead of failing here. StringTokenizer drops empty tokens, so '@B' or 'A@' gives
			// one token and is rejected.
			StringTokenizer stResp = new StringTokenizer(respuestaHTTP == null ? "" : respuestaHTTP,"@");
			
			
			// Si la respuesta esta correcta, tendra el formato NumeroRegistro@Fecha, si no sera un error del Libro de Registro
			// En cualquier caso, después de @ será la fecha/validaciones del error
			if (stResp.countTokens() >= 2)
			{
				// Only the first two tokens are used; in A@B@C the C part is ignored.
				infoRespuesta[0] = stResp.nextToken();
				infoRespuesta[1] = stResp.nextToken();
		
				// Rellenar la respuesta
				Apunte miApunte = new Apunte();
				
				// Apunte is an inner class, so it is created bound to this LibroRegistro instance.
				miApunte.numeroRegistro = infoRespuesta[0];
				// If parsing with MASCARA_FECHAS yields null, the reply is taken as a service
				// error and both fields go into the message, the second as the error code.
				miApunte.fechaRegistro = DateUtils.getDateFromFormatedString(infoRespuesta[1], MASCARA_FECHAS);
				if (miApunte.fechaRegistro == null)
				{
					throw new LibroRegistroException("No se ha podido realizar el apunte en el Libro de Registro: Se ha producido un error al hacer el apunte: Codigo Error = "+infoRespuesta[1]+": "+infoRespuesta[0]);
				}
				return(miApunte);
			}
			else
			{
				// Si no tiene ese formato, la respuesta no es valida
				throw new LibroRegistroException("No se ha podido realizar el apunte en el Libro de Registro: Formato incorrecto de la respuesta obtenida al hacer el apunte: "+respuestaHTTP);
			}
		}
		catch(MalformedURLException e) 
		{
			// MalformedURLException is a subclass of IOException, so this handler has to stay
			// before the IOException one; both wrap the cause in LibroRegistroException.
			throw new LibroRegistroException("Error en la url: '"+_url+"' del Libro de Registro:\r\n\t"+ e.toString(),e );
		}
		catch(IOException e) 
		{
			throw new LibroRegistroException("Error al leer la respuesta del Libro de Registro:\r\n\t"+ e.toString(),e );
		}
	}	
	
	
	// PRUEBAS*********************PRUEBAS**************************PRUEBAS***********************************************************	
	// PRUEBAS*********************PRUEBAS**************************PRUEBAS***********************************************************
	// PRUEBAS*********************PRUEBAS**************************PRUEBAS***********************************************************
	
	public static void main(String[] args) 
	{

		// Runs an external entry and then an internal exit against the configured default URL and
		// prints the number and date of each; the first failure skips the rest.
		try
		{
			LibroRegistro miLibro = new LibroRegistro();
			LibroRegistro.Apunte miApunte = null;
			
			miApunte = miLibro.nuevaEntradaExterna("p01","1356","Ana Ruiz Sanz","Bilbao","Cualquier cosa");
			System.out.println("\r\n\r\nApunte (numero,fecha): "+miApunte.numeroRegistro+","+miApunte.fechaRegistro);
			
			miApunte = miLibro.nuevaSalidaInterna("p01","1356","DOMA","Cualquier cosa");
			System.out.println("\r\n\r\nApunte (numero,fecha): "+miApunte.numeroRegistro+","+miApunte.fechaRegistro);
			
		}
		catch(LibroRegistroException e)
		{
			System.out.println("\r\n\r\nError en el libro!!!!");
			System.out.println(e.toString());
		}
		catch(Exception e)
		{
			System.out.println("\r\n\r\nError desconocido!!!!");
			System.out.println(e.toString());
		}
	}
	// PRUEBAS*********************PRUEBAS**************************PRUEBAS***********************************************************	
	// PRUEBAS*********************PRUEBAS**************************PRUEBAS***********************************************************
	// PRUEBAS*********************PRUEBAS**************************PRUEBAS***********************************************************	
}
