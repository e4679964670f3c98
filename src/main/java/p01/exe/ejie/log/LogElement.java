package p01.exe.ejie.log;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One Logs row: a component's access count for one day, plus the IP accesses recorded against it.
 */
public class LogElement {

    String uid; //OID
    Date fecha; //Fecha del Log
    Date fechafin; //Fecha de Fin de la consulta del Log
    /**
     * Starts at 0; LogElementPersist.insert writes 1 whatever this holds.
     */
    int accesos = 0; //Accesos
    public Componente componente; //Componente correspondiente
    List ipObjectList; //Lista de objetos IP en un día

    public LogElement(){

        //Inicializar lista.
        this.ipObjectList = new ArrayList();
    }

    /**
     * Only fecha is kept, as the start date; the other arguments are ignored.
     */
    public LogElement ( String f1  , String f2 ,
                        String f3 , java.sql.Date fecha ,
                        String f5 , String f6 ){

        this.fecha = fecha;
        //Inicializar lista.
        this.ipObjectList = new ArrayList();
    }

    public LogElement( Componente componente  , java.sql.Date fecha){

        this.componente = componente;
        this.fecha = fecha;
        this.ipObjectList = new ArrayList();
    }


    //Añadir al Objeto Padre (Log) un dato de tipo IPObject
    public void addIPObject ( String ip , Time tiempo ){

        // Passes this.uid, which stays null until setUID has been called.
        this.ipObjectList.add( new IPObject ( this.uid , ip , tiempo ) );
    }

    public int getAccesos(){

        return this.accesos;
    }

    public Date getFechaFin(){

        return this.fechafin;
    }

    public Date getFechaInicio(){

        return this.fecha;
    }

    public String getUID(){

        return this.uid;
    }

    //Incrementar accesos
    public void incAccesos(){

        this.accesos++;
    }

    public void setAccesos( int a ){

        this.accesos = a;
    }

    public void setComponente ( Componente a ){
        this.componente = a;
    }
    public void setFechaFin( Date a ){
        this.fechafin = a;
    }

    public void setFechaInicio( Date a ){
        this.fecha = a;
    }

    //Incluir como parámetro el UID del Padre (Log).
    public void setIPObject (  String uid , String ip , Time tiempo ){

        IPObject ipObject = new IPObject ( uid , this.uid , ip , tiempo );
        this.ipObjectList.add( ipObject );
    }

    public void setUID(String uid){
        this.uid = uid;
    }
}
