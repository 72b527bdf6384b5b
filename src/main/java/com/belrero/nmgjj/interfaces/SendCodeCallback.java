package com.belrero.nmgjj.interfaces;

/**
 * Listener for sending a code; onSending and onSendComplate bracket the request, and onSendSuccess
 * passes the phone the code went to (the code stays with the server, which checks it).
 */
public interface SendCodeCallback {
    public void onSendSuccess(String data);
    public void onSendFailed();
    public void onSending();
    public void onSendComplate();
}
