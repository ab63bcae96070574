/*
 * Names the keys of parameters sent to the server. Several match keys that Model reads back, such
 * as accept, accomodation, pickup, adults, children, arrival and modeOfTransport, so renaming one
 * on either side breaks the round trip. CHILDREN and CHILDRENS are two distinct keys.
 */
package calritra.acumeet.com.weddingdemo.Util;

public class RequestParams {
    public static final String PASSWORD = "password";
    public static final String MESSAGE = "message";
    public static final String TEXT = "text";
    public static final String SORT_BY = "sortBy";
    public static final String CREATED_ON = "createdOn";
    public static final String ORDER = "order";
    public static final String TW = "tw";
    public static final String PW = "pw";
    public static final String PH = "ph";
    public static final String ACCEPT = "accept";
    public static final String ACCOMODATION = "accomodation";
    public static final String PICKUP = "pickup";
    public static final String ADULTS = "adults";
    public static final String CHILDREN = "children";
    public static final String CHILDRENS = "childrens";
    public static final String ARRIVAL = "arrival";
    public static final String MODE_OF_TRANSPORT = "modeOfTransport";
    public static final String TRANSPORT_NUMBER = "transportNumber";
    public static final String TITLE = "title";
    public static final String WIDTH = "width";
    public static final String HEIGHT = "height";
    public static final String RATING = "rating";
}
