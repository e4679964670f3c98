package p01.exe.ejie.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import p01.exe.ejie.exceptions.EjieException;

/**
 * Esta clase realiza un recorrido recursivo de los directorios y
 * subdirectorios a partir de un directorio inicial y devuelve los
 * ficheros o directorios que pasan el filtro pasado como parametro.
 * <br>
 * <br>
 * 
 * El modo de uso es muy sencillo:
 * 
 * <ul>
 * <li> Crear el objeto con el directorio inicial sobre el que realizara la busqueda:
 * <br>
 * <code>
 * DirectoryWalker dw = new DirectoryWalker ('d:\test');
 * </code>
 * <li> Crear un objeto implementando la interfaz java.io.FileFilter para realizar
 *		la criba de los ficheros/directorios:
 *<br>
 * <code>
 * FileFilter textFileFilter = new FileFilter () {
 *		public boolean accept (File file) {
 *			return file.getName().endsWith(".txt");
 *		}
 *	};
 *</code>
 * 
 * <li> Ejecutar el metodo dependiendo del tipo de ficheros que desee listar y recibir
 * 		una coleccion con cada uno de los ficheros/directorios que pasan el filtro.
 *<br>
 * <code>
 * Collection textFiles = dw.getFilesAndDirectories (textFileFilter);
 * </code>
 * </ul>
 */

public class DirectoryWalker {
  
	/**
	 * El directorio, a partir del cual, se inicia el recorrido 
	 */ 
	private final File _startingDirectory;
  
	/**
	 * Crea un nuevo objeto DirectoryWalker, con el directorio inicial 
	 * sobre el que se realizara el recorrido y su consecuente filtrado
	 * de los ficheros encontrados.
	 * 
	 * @param startingDirectory El directorio inicial sobre el que
	 *		se realizara el recorrido
	 * 
	 * @throws NullPointerException si el parametro es nulo.
	 * @throws IllegalArgumentException se produce cuando:
	 * 		El directorio inicial es cadena vacia.
	 * 		La ruta del directorio no existe.
	 * 		La ruta del directorio no es un directorio.
	 */
  
	public DirectoryWalker (String startingDirectory) {
    
		// The empty string gets its own message; otherwise it would only fail later as a path that
		// does not exist.
		if (startingDirectory == null)
			throw new NullPointerException ();
    
		if (startingDirectory.length() == 0)
			throw new IllegalArgumentException (EjieException.composeText (
				"El directorio inicial no puede ser nulo"));
			
		this._startingDirectory = new File (startingDirectory);
    
		// Existence is checked before isDirectory so a missing path gets a distinct message. These
		// checks run only at construction, not again when a walk starts.
		if (!_startingDirectory.exists()) {
			throw new IllegalArgumentException (EjieException.composeText (
				"El directorio " + startingDirectory + " no existe")); 
		}
 
		if (!_startingDirectory.isDirectory()) {
			throw new IllegalArgumentException (EjieException.composeText (
				startingDirectory + " no es un directorio"));
		}
	}
 
 
	/**
	 * Realiza un recorrido recursivo a partir del directorio inicial
	 * desechando todos aquellos ficheros que no pasen el filtro pasado
	 * como parametro y devuelve una Collection con el resto de ficheros.
	 * 
	 * @param fileFilter El filtro que determina que ficheros pertenecen a la 
	 *		coleccion devuelta.
	 * 
	 * @return Collection de objetos java.io.File
	 * 
	 * @throws IOException En caso de que se produzca algun error de entrada/salida.
	 */  
	public Collection getFiles (FileFilter fileFilter) throws IOException {
    	// Only regular files are returned, but every subdirectory is still descended into.
    	return _walk (fileFilter, true, false);
	}
 
	/**
	 * Realiza un recorrido recursivo a partir del directorio inicial
	 * desechando todos aquellos directorios que no pasen el filtro pasado
	 * como parametro y devuelve una Collection con el resto de directorios.
	 * 
	 * @param fileFilter El filtro que determina que directorios pertenecen a la 
	 *		coleccion devuelta.
	 * 
	 * @return Collection de objetos java.io.File
	 * 
	 * @throws IOException En caso de que se produzca algun error de entrada/salida.
	 */
 
	public Collection getDirectories (FileFilter fileFilter) throws IOException {
        // The starting directory itself is included if the filter accepts it.
        return _walk (fileFilter, false, true);
	}
    
	/**
	 * Realiza un recorrido recursivo a partir del directorio inicial
	 * desechando todos aquellos ficheros ni directorios que no pasen el filtro pasado
	 * como parametro y devuelve una Collection con el resto de ficheros y directorios.
	 * 
	 * @param fileFilter El filtro que determina que ficheros y directorios pertenecen a la 
	 *		coleccion devuelta.
	 * 
	 * @return Collection de objetos java.io.File
	 * 
	 * @throws IOException En caso de que se produzca algun error de entrada/salida.
	 */
 
    public Collection getFilesAndDirectories (FileFilter fileFilter) throws IOException {
        return _walk (fileFilter, true, true);
	}
    
    /**
     * Metodo privado que es llamado por los metodos de la interfaz publica 
     * para realizar el recorrido propiamente dicho.
     * 
     * @param fileFilter El filtro que determina que ficheros/directorios pertenecen a la 
     *		coleccion devuelta.
     * @param _walkFiles Flag que indica si se desean obtener ficheros.
     * @param _walkDirectories Flag que indica si se desean obtener directorios.
     * 
     * @return Collection de objetos java.io.File
     * 
     * @throws IOException En caso de que se produzca algun error de entrada/salida.
     */
 
	private Collection _walk (FileFilter fileFilter, boolean _walkFiles, boolean _walkDirectories)
	throws IOException {
	    
	    // Result order: the starting directory first (when directories are wanted), then
	    // breadth-first by level. Within a directory the order is whatever listFiles returns,
	    // which is unspecified.
	    Collection elements = new ArrayList ();
	    
	    /**
	     * Incluye el directorio inicial en la lista si es un directorio
	     * y pasa el criterio del filtro.
	     */  
	    if (_walkDirectories && fileFilter.accept (_startingDirectory))
		    elements.add (_startingDirectory);
	    
	    // A LinkedList used as a FIFO queue. get(0) and remove(0) are constant-time on it, and
	    // taking from the head gives breadth-first order.
	    List remainingDirectories = new LinkedList ();

	    /**
	     * Inicia la cola con el directorio inicial a partir del cual se
	     * inicia el recorrido.	    
	     */
	    remainingDirectories.add (_startingDirectory);
	    
	    /**
	     * Algoritmo basado en una cola:
	     * Se va extrayendo el primer directorio de la cola y se almacenan los
	     * subdirectorios encontrados y los ficheros que cumplen los criterios de
	     * filtrado. 
	     */

	    /**
	     * Mientras quede algun directorio por procesar
	     */
	    while (!remainingDirectories.isEmpty()) {
	        
	        //toma el primer directorio de la cola
	        File directory = (File) remainingDirectories.get(0);
	        //lo elimina de la cola
	        remainingDirectories.remove(0);
	        
	        //se obtienen los ficheros y subdirectorios contenido en el directorio
	        File [] directorysFileList = directory.listFiles();
	        // Un directorio que no se puede leer se salta
	        if (directorysFileList == null) continue;

	        //recorre listado de ficheros y directorios 
	        for (int i=0; i<directorysFileList.length; i++) {

	            File file = directorysFileList[i];
	            
	            // When files are not wanted, a file falls through to the isDirectory test, fails
	            // it and is skipped.
	            if (_walkFiles && file.isFile()) {

	                if (fileFilter.accept (file))
	                    elements.add (file);
	            }
	            
	            else if (file.isDirectory()) {
	                
	                /**
	                 * Añade a la cola para su futuro recorrido y
	                 * copia en el Collection de objetos resultantes si 
	                 * se desea directorios y ademas cumple los criterios 
	                 * de filtrado.
	                 */  
				    if (_walkDirectories && fileFilter.accept (file))
				        elements.add (file);
				    
					// Every subdirectory is queued whether or not the filter accepted it, so the
					// contents of rejected directories are still searched.
					remainingDirectories.add (file);
	            }
	        }
	    }
	    
	    return elements;
	}

}
