/*
 * Plain holder that pairs a message's id with its text.
 */
package calritra.acumeet.com.weddingdemo.Constant;

public class MessageItems {
    public String id;
    public String message;

    public MessageItems(String id, String message) {
        this.id = id;
        this.message = message;
    }
}
