package oracle.wcc.ridc.adfca.http;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a proxy servlet's request with content fetched from the content server.
 */
public interface RidcProxyService {

    void service(HttpServletRequest request, HttpServletResponse response) throws IOException;
}
