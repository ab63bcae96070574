/*
 * One-method callback that hands its implementer a message's text.
 */
package calritra.acumeet.com.weddingdemo.Interface;

public interface SmsListener {
    void messageReceived(String messageText);
}
