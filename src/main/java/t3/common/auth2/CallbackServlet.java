/*
 * Handles the browser's redirect to the callback path. It passes the code query parameter to the
 * server's authCode future, waits for the resulting session, and answers with JSON holding the app
 * version plus either the account email or an error. A background thread then stops the server
 * after five seconds.
 */
package t3.common.auth2;

import com.google.gson.JsonObject;
import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

import org.apache.http.entity.ContentType;
import org.pmw.tinylog.Logger;

import t3.common.auth.AccountDetails;
import app.utils.AppInfo;

public class CallbackServlet extends HttpServlet {
    final CallbackServer server;

    public CallbackServlet(CallbackServer server) {
        this.server = server;
    }

    @SuppressFBWarnings(value = "PERMISSIVE_CORS", justification = "This local connection with the browser involves no user data")
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Null when the request has no code parameter; it is still passed on as the completion
        // value.
        String authCode = req.getParameter("code");

        String requestOrigin = req.getHeader("Origin");
        if (CallbackServer.isAllowedOrigin(requestOrigin)) {
            // The CORS header is echoed only for allowed origins, so other pages cannot read the
            // JSON reply.
            resp.setHeader("Access-Control-Allow-Origin", requestOrigin);
        }

        // Only the first call completes the future; later requests see the same session result.
        server.authCode.complete(authCode);

        String errorStr = null;

        JsonObject response = new JsonObject();
        response.addProperty("version", AppInfo.getInstance().getVersion());
        try {
            // Blocks this request thread until the session is decided.
            AccountDetails details = server.sessionFuture.get();
            response.addProperty("email", details.getEmail());
            resp.setStatus(200);
        } catch (InterruptedException e) {
            resp.setStatus(500);
            errorStr = e.toString();
        } catch (ExecutionException e) {
            resp.setStatus(500);
            // Reports the underlying failure, such as the token-exchange error, rather than its
            // wrapper.
            errorStr = e.getCause().toString();
        }

        resp.setContentType(ContentType.APPLICATION_JSON.getMimeType());
        resp.setCharacterEncoding(StandardCharsets.UTF_8.name());
        if (errorStr != null) {
            response.addProperty("error", errorStr);
        }
        resp.getWriter().print(response.toString());

        // Stop the server after 5 seconds
        new Thread(() -> {
            try {
                // The delay gives the reply time to reach the browser before the server stops.
                Thread.sleep(5_000);
                server.stop();
            } catch (Exception e) {
                Logger.warn(e);
            }
        }).start();
    }
}
