/*
 * One-method callback that passes a single boolean to its implementer.
 */
package calritra.acumeet.com.weddingdemo.Interface;

public interface BackPressed {
    void onBackPressed(boolean type);
}
