/*
 * Makes an Apache HttpClient Cookie serializable by writing its fields one by one and rebuilding a
 * BasicClientCookie when it is read back. Both cookie fields are transient, so the wrapped cookie
 * is lost in deserialization, and getCookie returns the rebuilt one instead.
 */
package se.pridenex.kit.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class SerializableCookie implements Serializable
{
	private static final long serialVersionUID = 6374381828722046732L;
	private final transient Cookie cookie;
	private transient BasicClientCookie clientCookie;
	
	public SerializableCookie(Cookie cookie)
	{
		this.cookie = cookie;
	}
	
	/**
	 * Reads in exactly the order writeObject wrote: name, value, comment, domain, expiry date,
	 * path, then version and secure flag; changing either sequence breaks existing serialized
	 * data.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
	    String key = (String) in.readObject();
	    String value = (String) in.readObject();  
	    clientCookie = new BasicClientCookie(key, value);
	    clientCookie.setComment((String) in.readObject());
	    clientCookie.setDomain((String) in.readObject());
	    clientCookie.setExpiryDate((Date) in.readObject());
	    clientCookie.setPath((String) in.readObject());
	    clientCookie.setVersion(in.readInt());
	    clientCookie.setSecure(in.readBoolean());
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException
	{
	    out.writeObject(cookie.getName());
	    out.writeObject(cookie.getValue());
	    out.writeObject(cookie.getComment());
	    out.writeObject(cookie.getDomain());
	    out.writeObject(cookie.getExpiryDate());
	    out.writeObject(cookie.getPath());
	    out.writeInt(cookie.getVersion());
	    out.writeBoolean(cookie.isSecure());
	}

	/**
	 * Prefers the rebuilt cookie, which exists only on an instance that came from deserialization.
	 */
	public Cookie getCookie()
	{
		Cookie bestCookie = cookie;
		if (clientCookie != null)
		{
			bestCookie = clientCookie;
		}
		return bestCookie;
	}
}
