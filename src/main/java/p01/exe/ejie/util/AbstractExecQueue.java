package p01.exe.ejie.util;

import java.util.LinkedList;

/**
 * Hands queued items one at a time, in FIFO order, to service() on a single worker thread. The
 * worker starts as soon as the queue is constructed.
 */
public abstract class AbstractExecQueue{
	private int _limiteSup = 30;
	
	private int _limiteInf = 5;
	
  private ExecThread _execTh = new ExecThread(this);
  
  private LinkedList _queue;

  /**
   * Pedido por flush(): el hilo servidor vacia la cola entera y lo vuelve a poner a false.
   */
  private volatile boolean _vaciar = false;

  public AbstractExecQueue() {
    // The worker starts before _queue is assigned, which is why run() treats a null _queue as
    // having no work. As a daemon it does not keep the JVM alive.
    _execTh.setDaemon(true);
    _execTh.start();
		_queue = new LinkedList();
  }

  public AbstractExecQueue(int limiteInf, int limiteSup) {
		this();
    setLimits(limiteInf,limiteSup);
  }

  /**
   * Requires 0 <= limiteInf < limiteSup. Otherwise it throws and keeps the previous limits.
   */
  public void setLimits(int limiteInf, int limiteSup) {
		if (limiteInf>=0 && limiteSup>0 && limiteInf<limiteSup) {
			this._limiteInf = limiteInf;
			this._limiteSup = limiteSup;
		}
		else throw new IllegalArgumentException("ExecQueue:setLimits(): Error al establecer los l\u00edmites de la cola");
	}

  public void push(Object dato) {
    synchronized (_queue) {
    		_queue.addLast(dato);
				
				// The worker is only woken once the queue reaches _limiteSup, and only if it is
				// waiting. Below that, items just accumulate.
				if (_queue.size()>=_limiteSup) {
					SysLog.logLine (SysLog.DEBUG
						,"p01"
						,"util"
						,"<<Cola>> - Ya se ha alcanzado el limite superior: " + _limiteSup + "... comienza el curro");
					synchronized (_execTh) {
						if (_execTh.idle) {
							_execTh.notify();
						}
					}
				}
				else {
					SysLog.logLine (SysLog.DEBUG
						,"p01"
						,"util"
						,"<<Cola>> - Aun no se ha alcanzado el limite superior: " + _limiteSup + ", la longitud acutal de la cola es " + _queue.size());
				}
		}
  }

  public Object pull() {
		Object resultado = null;
		
    synchronized (_queue) {
			if (_queue.size() == 0) {
        return null;
      }
			else {
				resultado = _queue.removeFirst();
			}
		}
    return resultado;
  }

  public int size() {
		int tam = 0;
		
    synchronized (_queue) {
      tam = _queue.size();
    }
    return tam;
  }

  public boolean isEmpty() {
    return (this.size() == 0);
  }

  public void clear() {
    synchronized (_queue) {
      _queue.clear();
    }
  }

	/**
	 * Sirve todo lo que hay en la cola y vuelve cuando queda vacia.
	 */
	public void flush () {
		synchronized (_execTh) {
			_vaciar = true;
			if (_execTh.idle) {
				_execTh.notify();
			}
		}
		while (_vaciar) {
			try { Thread.sleep(10); }
			catch (InterruptedException e) { return; }
		}
	}

  /**
   * Called on the worker thread, never on the thread that called push().
   */
  public abstract void service(Object dato);

  private static class ExecThread extends Thread {
    public boolean idle;
    private final AbstractExecQueue queue;

    public ExecThread (AbstractExecQueue dad) {
      this.queue = dad;
      idle = false;
    }

    public void run() {
      for (;;) {
        // Keeps servicing while size exceeds _limiteInf. With limits 5/30 it wakes at 30 items,
        // services 25 and leaves 5 queued.
        if (queue._queue==null || queue._queue.size()==0 || queue._queue.size()<=(queue._vaciar ? 0 : queue._limiteInf)) {
          SysLog.logLine (SysLog.DEBUG
                          ,"p01"
                          ,"util"
                          ,"<<Cola>> - Se acabo el trabajo por ahora....");
          try {
            SysLog.logLine (SysLog.DEBUG
                            ,"p01"
                            ,"util"
                            ,"<<Cola>> - No hay trabajo: A dormir....");
            synchronized(this) {
              // A flush, or a push up to the upper limit, that arrived after the check above still
              // finds its items served.
              if (queue._queue != null && queue._queue.size() >= (queue._vaciar ? 1 : queue._limiteSup)) continue;
              queue._vaciar = false;
              idle = true;
              wait();
            }
          }
          catch (InterruptedException e) {
            // Interrumpir el hilo lo termina
            return;
          }
          synchronized(this) {
            idle = false;
          }
        }
        else {
					Object dato = queue.pull();
					
          if(dato!=null){
						queue.service(dato);
					}
					else {
            SysLog.logLine (SysLog.EXCEPTION
                        ,"p01"
                        ,"util"
                        ,"<<Cola>> - No hay objeto que servir -");
					}
        }
      }
    }
  }
}
