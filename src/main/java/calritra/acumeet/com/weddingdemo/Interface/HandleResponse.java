/*
 * Receives a status code and a body; HandleRequest passes an empty body on error.
 */
package calritra.acumeet.com.weddingdemo.Interface;

public interface HandleResponse {
    void callBackResponse(int code, String response);
}
