package p01.exe.ejie.mapping.xo;

/**
 * Mapeo XML - Objetos. Este objetos contiene las descripcion del mapeo XML <> Objetos...
 * <br>XOMarshaller se encarga de transformar los objetos en documentos XML y vice-versa, pero cada vez que esto se hace el XOMarshaller
 * <br>usa un XOMap con la información del mapeo XML <> Objetos
 * 
 */
