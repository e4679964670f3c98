package p01.exe.ejie.servlet;

/**
 * Parte de una petición multipart/form-data: un parámetro (ParamPart) o un fichero (FilePart).
 */
public abstract class Part {
  private String name;

  Part(String name) {
    this.name = name;
  }

  /**
   * Devuelve el nombre del campo del formulario.
   */
  public String getName() {
    return name;
  }

  public boolean isParam() {
    return false;
  }

  public boolean isFile() {
    return false;
  }
}
