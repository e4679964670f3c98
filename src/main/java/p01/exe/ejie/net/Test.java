/*
 * Fetches a page from a local server with an HttpRequest and copies the response, one character at
 * a time, into a file on disk; any error is printed and the program then exits.
 */
package p01.exe.ejie.net;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Test
{
	
	private static String _fileSeparator = System.getProperty("file.separator");
	
	public static void main(String[] args)
	{
		try
		{
			BaseNetRequest request = new HttpRequest(
			  "http://localhost:7002/index.html");
			
			request.setTimeout(20);
			InputStream is = request.send();
			

			File file = new File("d:/temp/iies.html");
			InputStreamReader inputStreamReader = new InputStreamReader(is);
			FileWriter fileWriter = 
			  new FileWriter(file);
			int i=0;
			// read() returns -1 at end of stream; the reader and the writer both use the
			// platform's default encoding.
			while((i = inputStreamReader.read()) != -1)
			{
				
				fileWriter.write(i);
				
			}
			fileWriter.close();
			
		}
		catch(Throwable e)
		{
			System.out.println(e.toString());
			e.printStackTrace();
			
		}
		
		// Runs even after an error, so the exit status is always 0.
		System.exit(0);
	}
}
