/*
 * Wraps an HttpClient Cookie so it can travel through Java serialization, which the Cookie
 * interface alone does not support. Both fields are transient, so writeObject and readObject
 * define the whole stream format themselves: eight values in a fixed order, with readObject
 * reading them back in that same order into a new BasicClientCookie. getCookie then returns the
 * rebuilt cookie when there is one, otherwise the wrapped original.
 */
package com.belrero.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * 
 * 类型：SerializableCookie
 * 说明：序列化cookie
 */
public class SerializableCookie implements Serializable {
    /**
     * Stream identity for this class; changing it makes previously stored cookies fail to
     * deserialize.
     */
    private static final long serialVersionUID = 6374381828722046732L;

    /**
     * Only set by the constructor; after deserialization this stays null because transient fields
     * are not restored.
     */
    private final transient Cookie cookie;
    private transient BasicClientCookie clientCookie;

    public SerializableCookie(Cookie cookie){
        this.cookie = cookie;
    }

    /**
     * Prefers the cookie rebuilt by readObject, since on a deserialized instance the original
     * field is null.
     */
    public Cookie getCookie() {
        Cookie bestCookie = cookie;
        if(clientCookie != null){
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

    /**
     * Writes name, value, comment, domain, expiry, path, version and secure flag; readObject must
     * consume them in exactly this order and with the same write methods.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        Cookie cookie = getCookie();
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
     * Rebuilds a BasicClientCookie from the eight values; a mismatch in order or type with
     * writeObject causes a ClassCastException or corrupt data.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        String name = (String)in.readObject();
        String value = (String)in.readObject();
        clientCookie = new BasicClientCookie(name,value);
        clientCookie.setComment((String)in.readObject());
        clientCookie.setDomain((String)in.readObject());
        clientCookie.setExpiryDate((Date)in.readObject());
        clientCookie.setPath((String)in.readObject());
        clientCookie.setVersion(in.readInt());
        clientCookie.setSecure(in.readBoolean());
    }
}
