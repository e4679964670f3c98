package p01.exe.ejie.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Collection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class FileUtils {

	private static String _fileSeparator;

	static {
		_fileSeparator = System.getProperty ("file.separator");
	}
	
	/**
	 * Reemplaza findStr por replaceStr en los nombres de los ficheros y directorios
	 * que cuelgan de startingDirectory.
	 * 
	 * @return El numero de ficheros renombrados o -1 si no se renombra ninguno.
	 */
	public int replaceStrInFileNames (
		final String findStr,
		String replaceStr,
		String startingDirectory,
		boolean walkSubdirectories) {
		
		// Matches by substring of the name only, for both files and directories.
		FileFilter fileFilter = new FileFilter () {
		
			public boolean accept (File file) {
			
				if (file.getName().indexOf (findStr) >= 0)
					return true;
				else
					return false;
			}
		};
		
        try {

			// An IllegalArgumentException from an invalid starting directory is not caught here
			// and reaches the caller.
			DirectoryWalker walker = new DirectoryWalker (startingDirectory);
			
			Collection listedFiles = walker.getFilesAndDirectories (fileFilter);
			// Sin subdirectorios solo cuenta lo que cuelga directamente de startingDirectory
			final File inicio = new File (startingDirectory);
			if (!walkSubdirectories && listedFiles != null)
				listedFiles.removeIf (f -> !inicio.equals (((File) f).getParentFile ()));
			
			if (listedFiles != null && !listedFiles.isEmpty()) {
				
				int renamedFiles = 0;
				
				// Del final al principio: los hijos se renombran antes que sus directorios padre
				List list = new ArrayList (listedFiles);
				ListIterator iter = list.listIterator (list.size ());
				
				File file;
				String filePath;
				String fileName;
				String newFilePath;
				String newFileName;
				
				while (iter.hasPrevious ()) {
					
					file = (File) iter.previous ();
					
					filePath = file.getPath ();
					fileName = file.getName ();
					
					//replace str in file name
					newFileName = StringUtils.replaceString (fileName, findStr, replaceStr);
					
					newFilePath = new File (file.getParent (), newFileName).getPath ();
					
					System.out.println (filePath+" renamed to: "+newFilePath);
					
					// renameTo reports failure by returning false, so only successful renames are
					// counted. The result can therefore be 0.
					if (file.renameTo (new File (newFilePath)))
						renamedFiles++;
				}
				
				return renamedFiles;
			}
		}
		catch (IOException ioe) {
			
			ioe.printStackTrace ();
			
			System.out.println (ioe.toString ());
			
			return -1;
		}
        
        // Reached when no entry name contains findStr.
        return -1;
	}
	
	public static void main (String[] args) {
		
        try {
	    	
			FileUtils fu = new FileUtils ();
			
			System.out.println (
				"\r\n\r\nFicheros Renombrados: "+
				fu.replaceStrInFileNames (
					"p12", 
					"p72", 
					"d:\\ejie\\aplic\\p72\\", 
					true));
		}
		catch (Throwable t) {
			System.out.println (t.toString());
			t.printStackTrace ();
		}
	    
		System.exit (0);
	}
}
