package p01.exe.ejie.servlet;

import java.io.File;

/**
 * A file renaming policy that give a unique name to an uploaded file
 * by appending a version number before the file extension.  Uses a
 * brute-force approach.
 * 
 */
public class DefaultFileRenamePolicy implements FileRenamePolicy {
	
    public File rename(File f) {
      if (!f.exists()) {
		  return f;
	  }

      String name = f.getName();
      String body = null;
      String ext = null;

      int dot = name.lastIndexOf(".");
      if (dot != -1) {
        body = name.substring(0, dot);
        ext = name.substring(dot); // includes '.'
      }
      else {
        body = name;
        ext = "";
      }
      int count = 0;
      while (f.exists() && count < 9999) {
        count++;
        name = body + count + ext;
        f = new File(f.getParent(), name);
      }
      return f;
    }
}
