/*
 * Each check sends a real request and blocks in Answer.await, which idles until a callback stores
 * a body and then asserts that it ran on the main looper. Answer implements both callback
 * interfaces, so one recorder serves both apiRequest and RequestAPIManager. The first test creates
 * an order by POST, finds it among the device's orders by GET, changes it by PUT and reads it back
 * with callServer. The second test covers an error body and the default domain.
 */
package com.special.ResideMenuDemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.example.network.APIDataResponeInterface;
import com.example.network.UserHandler;
import com.example.network.apiRequest;
import com.manager.APIDataResponseStringInterface;
import com.manager.Constraint;
import com.manager.RequestAPIManager;
import com.manager.UtiltiesManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The rules of apiRequest (methods, header, form fields, answers, errors, default address). */
public class ApiRequestTest extends AppTestBase {

    /** Records one answer of either interface, and whether it came on the main looper. */
    static class Answer implements APIDataResponseStringInterface, APIDataResponeInterface {
        /**
         * Volatile and written last in done, so once await sees it non-null, the code, error and
         * onMain values written before it are visible too.
         */
        volatile String body;
        String code;
        boolean error;
        boolean onMain;

        public void onResponse(String response, String code) {
            done(response, code, false);
        }

        public void onErrorResponse(String message, String code) {
            done(message, code, true);
        }

        public void onResponse(String response) {
            done(response, null, false);
        }

        public void onErrorResponse(VolleyError e) {
            // Uses the HTTP error body as the text; code stays null because apiRequest passes
            // none.
            done(new String(e.networkResponse.data), null, true);
        }

        private void done(String body, String code, boolean error) {
            this.code = code;
            this.error = error;
            this.onMain = Looper.myLooper() == Looper.getMainLooper();
            this.body = body;
        }

        Answer await() throws Exception {
            idleUntil(() -> body != null);
            assertTrue("answered on the main looper", onMain);
            return this;
        }
    }

    /**
     * A null domain keeps couponUri and null params keep the empty map; a null header is passed on
     * and sends no Accept-Language.
     */
    private static Answer send(String domain, String header, String url, HashMap<String, String> params, int method)
            throws Exception {
        Answer answer = new Answer();
        apiRequest request = new apiRequest();
        if (domain != null) {
            request.setDomain(domain);
        }
        request.setHeader(header);
        request.setAPIURL(url);
        if (params != null) {
            request.setParams(params);
        }
        request.setApiDataResponeInterface(answer);
        request.getAPIData(method);
        return answer.await();
    }

    @Test
    public void postGetAndPutCarryTheirFieldsAndHeader() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UtiltiesManager.setLanguageLocale(app, "EN");
        // Makes sure a device uuid is stored before the id is read for the form.
        UserHandler.checkUUID(app);
        String uuid = uuid();

        // 2 POST: the params go as form fields (UTF-8).
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("clientPhone", "91234567");
        // Non-ASCII text and an ampersand check that the form encoding round-trips; the assertions
        // expect the server to echo both fields.
        form.put("startPoint", "中環 Central");
        form.put("endPoint", "Admiralty & Co");
        form.put("deviceId", uuid);
        Answer posted = send(Constraint.apiUriEN, "en", "order", form, 2);
        assertFalse(posted.body, posted.error);
        assertTrue(posted.body, posted.body.contains("\"startPoint\":\"中環 Central\""));
        assertTrue(posted.body, posted.body.contains("\"endPoint\":\"Admiralty & Co\""));
        // Takes the new order's numeric id from the echoed body.
        Matcher m = Pattern.compile("\"oID\":(\\d+)").matcher(posted.body);
        assertTrue(m.find());
        int oid = Integer.parseInt(m.group(1));

        // 1 GET through RequestAPIManager: the device's orders, the one just made among them.
        RequestAPIManager api = RequestAPIManager.getInstance(app);
        Answer listed = new Answer();
        api.checkOwnOrderAPIRequest(1, listed);
        listed.await();
        assertEquals("1", listed.code);
        // The trailing comma pins the exact id, so oid 12 cannot match "oID":123.
        assertTrue(listed.body, listed.body.contains("\"oID\":" + oid + ","));

        // 3 PUT through RequestAPIManager: the form fields change the order.
        Answer put = new Answer();
        // The assertions below tie true to standardPrice and 30 to tips.
        api.clientUpdateOrderAPI(oid, true, 30, put);
        put.await();
        assertEquals("1", put.code);
        assertTrue(put.body, put.body.contains("\"standardPrice\":true"));
        String stored = callServer("GET", "order/" + uuid, null);
        // [,}] requires 30 to be the whole value, so 300 fails.
        assertTrue(stored, Pattern.compile("\"tips\":30[,}]").matcher(stored).find());

        // The Accept-Language header, not the address, picks the answer's language.
        Answer news = send(Constraint.apiUriEN, "tc", "news", null, 1);
        assertTrue(news.body, news.body.contains("假期服務通告"));
    }

    @Test
    public void errorBodyReachesTheCallerAndNoDomainMeansTheCouponAddress() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UtiltiesManager.setLanguageLocale(app, "EN");
        UserHandler.checkUUID(app);

        Answer refused = new Answer();
        // Order 999999 is expected to be unknown, so the refusal arrives through onErrorResponse
        // with code "2" and the server's message.
        RequestAPIManager.getInstance(app).clientUpdateOrderAPI(999999, false, 10, refused);
        refused.await();
        assertTrue(refused.error);
        assertEquals("2", refused.code);
        assertTrue(refused.body, refused.body.contains("No such order: 999999"));

        // No domain is set, so the default couponUri is used; that address follows taxi.api.host,
        // so the expected notice URL matches any host.
        Answer startup = send(null, "en", "startup", null, 1);
        assertFalse(startup.error);
        assertTrue(startup.body, startup.body.contains("\"clientStartUpWebView\":\"" + Constraint.couponUri + "notice.html\""));
    }
}
