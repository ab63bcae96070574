// Part of the stand-in of the app's backend: the account REST calls under /auth/ (C.LOGIN_BASE_URL).
package weddingserver;

import org.json.JSONObject;

import weddingserver.Router.Failure;
import weddingserver.Router.Reply;
import weddingserver.Router.Request;

final class AccountApi {
    private final Store store;
    private final SocketEndpoint[] sockets;

    AccountApi(Store store, SocketEndpoint... sockets) {
        this.store = store;
        this.sockets = sockets;
    }

    void register(Router router) {
        router.add("POST", "/auth/login/{appId}", false, this::login);
        router.add("POST", "/auth/login-otp", false, this::loginWithCode);
        router.add("POST", "/auth/verify/{appId}", false, this::verify);
        router.add("POST", "/auth/signup", false, this::signUp);
        router.add("POST", "/auth/forgot-password", false, this::forgotPassword);
        router.add("PUT", "/auth/forgot-password/otp", false, this::forgotPasswordCode);
        router.add("PUT", "/auth/change-password", false, this::changePassword);
        router.add("POST", "/auth/logout", true, this::logout);
    }

    /** {mobile, password, deviceId, deviceToken?} */
    private Reply login(Request r) {
        AppApi.checkApp(r.var("appId"));
        Guest g = registered(r.body.optString("mobile"));
        if (!g.password.equals(r.body.optString("password"))) {
            throw new Failure(401, "Invalid mobile number or password");
        }
        if (!g.verified) {
            store.sendCode(g.mobile);
            return Reply.json(200, Json.obj("isVarified", false, "_id", g.id, "mobile", g.mobile));
        }
        return Reply.json(200, loggedIn(g));
    }

    /** {mobile} */
    private Reply loginWithCode(Request r) {
        Guest g = registered(r.body.optString("mobile"));
        store.sendCode(g.mobile);
        return Reply.json(200, Json.obj("_id", g.id, "mobile", g.mobile, "appID", Store.APP_ID));
    }

    /** An earlier answer ({_id, mobile, …}) + OTP, deviceToken, deviceId. */
    private Reply verify(Request r) {
        AppApi.checkApp(r.var("appId"));
        Guest g = fromEarlierAnswer(r.body);
        if (!store.useCode(g.mobile, r.body.optString("OTP"))) {
            throw new Failure(400, "Invalid code");
        }
        g.verified = true;
        return Reply.json(200, loggedIn(g));
    }

    /** {firstName, lastName, mobile, password, email?} */
    private Reply signUp(Request r) {
        String firstName = r.body.optString("firstName").trim();
        String lastName = r.body.optString("lastName").trim();
        String mobile = r.body.optString("mobile").trim();
        String password = r.body.optString("password");
        String email = r.body.optString("email").trim();
        if (firstName.isEmpty() || mobile.isEmpty() || password.isEmpty()) {
            throw new Failure(400, "First name, mobile number and password are required");
        }
        if (!mobile.matches("[0-9]{10}")) {
            throw new Failure(400, "Mobile number must have 10 digits");
        }
        Guest g = store.guestByMobile(mobile);
        if (g != null && g.verified) {
            throw new Failure(400, "Mobile number is already registered");
        }
        if (g == null) {
            g = pendingSignUp(firstName, lastName, password, email);
        }
        if (g == null) {
            g = store.addGuest(firstName, lastName, mobile, password, email);
        } else {
            g.firstName = firstName;
            g.lastName = lastName;
            g.mobile = mobile;
            g.password = password;
            g.email = email;
        }
        store.sendCode(g.mobile);
        return Reply.json(201, Json.obj("_id", g.id, "mobile", g.mobile, "firstName", g.firstName, "lastName", g.lastName));
    }

    /** {mobile} */
    private Reply forgotPassword(Request r) {
        Guest g = registered(r.body.optString("mobile"));
        store.sendCode(g.mobile);
        return Reply.json(200, Json.obj("_id", g.id, "mobile", g.mobile));
    }

    /** {_id, mobile, OTP} */
    private Reply forgotPasswordCode(Request r) {
        Guest g = fromEarlierAnswer(r.body);
        if (!store.useCode(g.mobile, r.body.optString("OTP"))) {
            throw new Failure(400, "Invalid code");
        }
        return Reply.json(200, Json.obj("_id", g.id, "mobile", g.mobile, "resetToken", store.newResetToken(g)));
    }

    /** {_id, mobile, resetToken, password} */
    private Reply changePassword(Request r) {
        String password = r.body.optString("password");
        if (password.isEmpty()) {
            throw new Failure(400, "Password is required");
        }
        Guest g = store.useResetToken(r.body.optString("resetToken"));
        if (g == null) {
            throw new Failure(400, "Invalid or expired reset token");
        }
        g.password = password;
        return Reply.json(200, new JSONObject());
    }

    /** {} with the token; drops the token and disconnects the guest's sockets. */
    private Reply logout(Request r) {
        store.dropToken(r.token);
        for (SocketEndpoint s : sockets) {
            s.disconnect(r.guest.id);
        }
        return Reply.json(200, new JSONObject());
    }

    // ---- helpers

    private JSONObject loggedIn(Guest g) {
        return Json.obj("token", store.newToken(g), "isVarified", true, "_id", g.id, "mobile", g.mobile);
    }

    private Guest registered(String mobile) {
        if (mobile == null || mobile.trim().isEmpty()) {
            throw new Failure(400, "Mobile number is required");
        }
        Guest g = store.guestByMobile(mobile.trim());
        if (g == null) {
            throw new Failure(404, "Mobile number is not registered");
        }
        return g;
    }

    /** The guest named by an earlier answer: by _id first, else by mobile. */
    private Guest fromEarlierAnswer(JSONObject body) {
        Guest g = store.guest(body.optString("_id"));
        if (g == null) {
            g = store.guestByMobile(body.optString("mobile").trim());
        }
        if (g == null) {
            throw new Failure(404, "Account not found");
        }
        return g;
    }

    /** A sign-up not yet verified with the same other fields (the change-number screen re-posts it). */
    private Guest pendingSignUp(String firstName, String lastName, String password, String email) {
        for (Guest g : store.guests()) {
            if (!g.verified && g.firstName.equals(firstName) && g.lastName.equals(lastName)
                    && g.password.equals(password) && (email.isEmpty() || email.equals(g.email))) {
                return g;
            }
        }
        return null;
    }
}
