/*
 * Exercises AbstractExecQueue by giving it a service method that prints each object it is handed,
 * then building a queue with arguments 0 and 5, pushing fifty strings and calling flush. Any
 * exception from construction, pushing or flushing is caught and printed, so main ends normally
 * rather than with a stack trace.
 */
package p01.exe.ejie.util;

/** Clase de prueba para hacer pruebas sobre <code>AbstractExecQueue</code>. */
public class TestExecQueue extends AbstractExecQueue
{
  public TestExecQueue()
  {
    super();
  }

  public TestExecQueue(int aInitialSize, int aMaximumSize)
  {
    super(aInitialSize, aMaximumSize);
  }

  /**
   * The argument is cast to String before it is appended, so any non-String object reaching this
   * method throws ClassCastException; main pushes only strings.
   */
  public void service(Object aObject)
  {
    System.out.println(new StringBuffer(">>>>>>>>Sirviendo a ").append((String)aObject).toString());
  }

  public static void main(String[] args)
  {
    try
    {
      // Both values go straight to the superclass constructor as aInitialSize and aMaximumSize;
      // the fifty pushes that follow are ten times the value given as aMaximumSize.
      TestExecQueue queue = new TestExecQueue(0,5);

      queue.push("Objeto 1");
      queue.push("Objeto 2");
      queue.push("Objeto 3");
      queue.push("Objeto 4");
      queue.push("Objeto 5");
      queue.push("Objeto 6");
      queue.push("Objeto 7");
      queue.push("Objeto 8");
      queue.push("Objeto 9");
      queue.push("Objeto 10");
      queue.push("Objeto 11");
      queue.push("Objeto 12");
      queue.push("Objeto 13");
      queue.push("Objeto 14");
      queue.push("Objeto 15");
      queue.push("Objeto 16");
      queue.push("Objeto 17");
      queue.push("Objeto 18");
      queue.push("Objeto 19");
      queue.push("Objeto 20");
      queue.push("Objeto 21");
      queue.push("Objeto 22");
      queue.push("Objeto 23");
      queue.push("Objeto 24");
      queue.push("Objeto 25");
      queue.push("Objeto 26");
      queue.push("Objeto 27");
      queue.push("Objeto 28");
      queue.push("Objeto 29");
      queue.push("Objeto 30");
      queue.push("Objeto 31");
      queue.push("Objeto 32");
      queue.push("Objeto 33");
      queue.push("Objeto 34");
      queue.push("Objeto 35");
      queue.push("Objeto 36");
      queue.push("Objeto 37");
      queue.push("Objeto 38");
      queue.push("Objeto 39");
      queue.push("Objeto 40");
      queue.push("Objeto 41");
      queue.push("Objeto 42");
      queue.push("Objeto 43");
      queue.push("Objeto 44");
      queue.push("Objeto 45");
      queue.push("Objeto 46");
      queue.push("Objeto 47");
      queue.push("Objeto 48");
      queue.push("Objeto 49");
      queue.push("Objeto 50");
      queue.flush();

    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer("EXCEPTION!!!!: ").append(e.toString()).toString());
    }
  }
}
