package p01.exe.ejie.servlet;

import java.io.File;

/**
 * A pluggable policy for renaming files.
 *
 * @see DefaultFileRenamePolicy
 */
public interface FileRenamePolicy {

    public File rename(File f);

}
