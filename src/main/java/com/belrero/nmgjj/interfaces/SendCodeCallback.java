package com.belrero.nmgjj.interfaces;

/**
 * Listener for sending a code; onSending and onSendComplate bracket the request, and onSendSuccess
 * passes the response text.
 */
public interface SendCodeCallback {
    public void onSendSuccess(String data);
    public void onSendFailed();
    public void onSending();
    public void onSendComplate();
}
