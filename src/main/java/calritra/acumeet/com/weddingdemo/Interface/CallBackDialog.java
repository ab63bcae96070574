/*
 * One-method callback taking a string; AppPrivilege sends ConstantValues.NOT_ALLOW through it.
 */
package calritra.acumeet.com.weddingdemo.Interface;

public interface CallBackDialog {
    void callBack(String selection);
}
