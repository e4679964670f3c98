package p01.exe.ejie.servlet;

import javax.servlet.http.HttpServletRequest;

/**
 * Servlet para experimentar con diferentes tipos de serializers.<br>
 * Procesa el parametro "txt" de la request.
 */
public class SerializerTestServlet extends AbstractSerializerServlet {

  @Override
  protected Object getObjectToProcess(HttpServletRequest request) {
    return request.getParameter("txt");
  }
}
