package calritra.acumeet.com.weddingdemo.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import calritra.acumeet.com.weddingdemo.Interface.SmsListener;

/**
 * Passes the bodies of incoming messages from one fixed sender address to the bound listener.
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * Static, so there is one listener for the whole app; binding again replaces it.
     */
    private static SmsListener mListener;
    /**
     * Expects a "pdus" extra; a null bundle or missing key throws. Each PDU is handled separately,
     * so a multipart message reaches the listener once per part.
     */
    public void onReceive(Context context, Intent intent) {

        // Get the data (SMS data) bound to intent
        Bundle bundle = intent.getExtras();
        // Retrieve the SMS Messages received
        Object[] pdus = (Object[]) bundle.get("pdus");

        // For every SMS message received
        for (int i=0; i < pdus.length; i++) {
            // Convert Object array
            SmsMessage smsMsg = SmsMessage.createFromPdu((byte[]) pdus[i]);
            // Sender's phone number
            if (smsMsg.getDisplayOriginatingAddress().equals("TX-DGPNCA")) {
                // Fetch the text message
                String msgBody = smsMsg.getMessageBody();
                // A message that arrives while no listener is bound is dropped.
                if (mListener != null) {
                    mListener.messageReceived(msgBody);
                }

            }


        }

    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }

}
