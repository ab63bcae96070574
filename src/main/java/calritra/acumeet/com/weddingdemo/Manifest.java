package calritra.acumeet.com.weddingdemo;

/**
 * Permission name constants. C2D_MESSAGE is the permission that guards GCM message delivery.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Internal permission protecting receiving of GCM messages.
     */
    public static final String C2D_MESSAGE = "com.app.d_5b4c5a99f62b567832c9fc78.permission.C2D_MESSAGE";
  }
}
