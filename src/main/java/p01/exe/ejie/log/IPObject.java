/*
 * Holds one IP address and a time, tied to a log element's uid, with an optional uid of its own; a
 * plain holder with getters and setters.
 */
package p01.exe.ejie.log;

import java.sql.Time;

public class IPObject {

	private String uid;
	private String uidLogElement;
	private String ip;
    private Time time;

	public IPObject(String uid, String uidLogElement, String ip, Time time){
		this.uid = uid;
		this.ip = ip;
		this.time = time;
		this.uidLogElement=uidLogElement;
	}

	public String getIP(){
		return this.ip;
	}

	public java.sql.Time getTime(){
		return this.time;
	}

	public String getUID(){
		return this.uid;
	}
	
	public String getUidLogElement(){
		return this.uidLogElement;
	}
	
	public void setIP(String ip){
		this.ip = ip;
	}

	public void setTime(Time time){
		this.time = time;
	}

	public void setUID(String uid){
		this.uid = uid;
	}
	
	public void setUidLogElement(String uid){
		this.uidLogElement = uid;
	}
	

	/**
	 * Unlike the four-argument constructor, this one leaves uid null until setUID is called.
	 */
	public IPObject(String uidLogElement,  String ip, Time time){
		this.uidLogElement = uidLogElement;
		this.ip = ip;
		this.time = time;
	}

}
