/*
 * Starts the webapp once in embedded Jetty and lets each test act as a browser against it. base
 * builds and starts the server on first use, keeping its address and context in static fields that
 * every instance shares; session reaches the server's HttpSession through that context. Each
 * Portal keeps its own cookies and its last response in public fields. get, post, submit and
 * postFile all go through request, which sends the stored cookies, records status, Location and
 * body, and takes in any Set-Cookie. They return the same Portal, so calls chain and each one
 * overwrites the previous response.
 */
package com.dranetor.ePortfolio;

import com.dranetor.sdk.framework.CrystalEnterprise;
import com.dranetor.sdk.framework.IEnterpriseSession;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Assert;

/**
 * The webapp (web.xml, struts-config, JSPs) in embedded Jetty on a free localhost port, started
 * once per test run in this JVM, and a browser session against it: cookies kept, redirects not
 * followed.
 */
public class Portal {
    /**
     * Null until the first base call has started the server; after that, the address every request
     * is built on.
     */
    private static String s_base;
    /**
     * Kept for session, which needs the context's session handler; it is set only once base has
     * run.
     */
    private static WebAppContext s_webapp;
    /**
     * request recognises a multipart body by its starting with -- and this boundary.
     */
    private static final String BOUNDARY = "----PortalFormBoundary";
    /**
     * Matches only inputs whose attributes come as type, then name, then value, with a type of
     * hidden or text. Group 2 is the name and group 3 the still HTML-escaped value.
     */
    private static final Pattern INPUT = Pattern.compile("<input type=\"(hidden|text)\" name=\"([^\"]+)\"[^>]*? value=\"([^\"]*)\"");

    /**
     * Each browser session has its own store. ACCEPT_ALL keeps every cookie the server sets, and
     * request builds the Cookie header from this store itself.
     */
    private final CookieManager m_cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    /** The last response. */
    public int status;
    public String body;
    /**
     * Null when the last response had no Location header; redirects are not followed, so a
     * redirect's target is read here.
     */
    public String location;
    public byte[] bytes;
    private HttpURLConnection m_last;

    /**
     * Synchronized so that concurrent first calls start a single server. Port 0 lets the system
     * choose a free port, which is read back with getLocalPort only after start.
     */
    public static synchronized String base() throws Exception {
        if (s_base == null) {
            Server server = new Server();
            ServerConnector connector = new ServerConnector(server);
            connector.setHost("localhost");
            connector.setPort(0);
            server.addConnector(connector);
            WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
            // A file is served from the first directory that has it, src/main/webapp before the
            // stubs directory.
            webapp.setBaseResource(new ResourceCollection(new String[] {"src/main/webapp", "stubs/src/main/webapp"}));
            // Classes come from the test classpath first, so the webapp and the tests load the
            // same classes and share their static state, such as what Server.get returns.
            webapp.setParentLoaderPriority(true);
            // Only struts jars on the container classpath are scanned for descriptors and
            // annotations.
            webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/struts-[^/]*\\.jar$");
            // Jasper's initializer serves the JSPs. It needs an InstanceManager in the context and
            // the starter bean to run the initializers when the context starts.
            webapp.setAttribute("org.eclipse.jetty.containerInitializers",
                    Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
            webapp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
            webapp.addBean(new ServletContainerInitializersStarter(webapp), true);
            server.setHandler(webapp);
            s_webapp = webapp;
            server.start();
            // If start throws, s_base stays null and the next call builds a new server.
            s_base = "http://localhost:" + connector.getLocalPort();
        }
        return s_base;
    }

    /** The server side of a browser session, by its JSESSIONID cookie (null when it has ended). */
    public static HttpSession session(String cookie) throws Exception {
        // Needs base to have run. getId takes the session id out of the cookie value before the
        // lookup.
        SessionHandler sessions = s_webapp.getSessionHandler();
        return sessions.getSession(sessions.getSessionIdManager().getId(cookie));
    }

    /** A logon token of a seed user, from the server stand-in, as a calling application gets one. */
    public static String token(String user, String password) throws Exception {
        IEnterpriseSession session = CrystalEnterprise.getSessionMgr().logon(user, password, "localhost", "secEnterprise");
        return session.getLogonTokenMgr().createLogonToken("", 60, -1);
    }

    /** A browser session that enters behind the licence check with the user's token. */
    public static Portal as(String user, String password) throws Exception {
        Portal portal = new Portal();
        // Setting the cookie calls base, so the server is up before the first request.
        portal.cookie("CE_LogonToken", token(user, password));
        return portal;
    }

    /** A header of the last response. */
    public String header(String name) {
        // Valid only after a request; before one, m_last is null.
        return m_last.getHeaderField(name);
    }

    public void cookie(String name, String value) throws Exception {
        // Path / and version 0 make the cookie go with every request to the base address, in plain
        // name=value form.
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setPath("/");
        cookie.setVersion(0);
        m_cookies.getCookieStore().add(new URI(base()), cookie);
    }

    public String cookie(String name) throws Exception {
        // Returns the first cookie of that name, or null when there is none.
        for (HttpCookie c : m_cookies.getCookieStore().get(new URI(base())))
            if (c.getName().equals(name))
                return c.getValue();
        return null;
    }

    public Portal get(String path) throws Exception {
        return request("GET", path, null);
    }

    /** POSTs name, value, name, value, ... as a form. */
    public Portal post(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Fields come in pairs, and an odd count throws on the missing value. Names and values are
        // URL-encoded, so the pairs a, "1 2" and b, "x&y" are sent as a=1+2&b=x%26y.
        for (int i = 0; i < fields.length; i += 2)
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        return request("POST", path, form.toString());
    }

    /** POSTs the last page's hidden and text fields with the given ones (name, value, ...) instead, as the page posts them. */
    public Portal submit(String path, String... changed) throws Exception {
        // Keeps the page's field order, and putIfAbsent keeps the first of several fields with the
        // same name. &amp; is unescaped last, so &amp;lt; becomes &lt; rather than <.
        Map<String, String> page = new LinkedHashMap<>();
        for (Matcher m = INPUT.matcher(body); m.find();)
            page.putIfAbsent(m.group(2), m.group(3).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        List<String> fields = new ArrayList<>();
        // Each changed name is taken off the page fields and sent after them. A page with a=1 and
        // b=2, submitted with b and 9, posts a=1&b=9.
        for (int i = 0; i < changed.length; i += 2)
            page.remove(changed[i]);
        page.forEach((name, value) -> fields.addAll(Arrays.asList(name, value)));
        fields.addAll(Arrays.asList(changed));
        return post(path, fields.toArray(new String[0]));
    }

    /** POSTs name, value, ... and a text file as a multipart form. */
    public Portal postFile(String path, String fileField, String fileName, String content, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Names and values go into the parts as they are, without escaping. The closing boundary
        // ends with -- to end the form.
        for (int i = 0; i < fields.length; i += 2)
            form.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n")
                    .append(fields[i + 1]).append("\r\n");
        form.append("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\""
                + fileName + "\"\r\nContent-Type: text/plain\r\n\r\n").append(content).append("\r\n--" + BOUNDARY + "--\r\n");
        return request("POST", path, form.toString());
    }

    /** The page that the script of the last response shows in the workspace, as a path resolved against from. */
    public String workspace(String from) {
        // Takes the first such call in the body and asserts that there is one. Resolving "../a.do"
        // against "/InfoView/listing/x.do" gives "/InfoView/a.do".
        Matcher m = Pattern.compile("showInWorkspaceWithHeaderTitle\\('([^']*)','([^']*)'").matcher(body);
        Assert.assertTrue(body, m.find());
        return URI.create(from).resolve(m.group(1)).toString();
    }

    /** Sets an attribute of this browser's session (made by an earlier request). */
    public void session(String name, Object value) throws Exception {
        // Needs a JSESSIONID cookie from an earlier response in this browser session.
        session(cookie("JSESSIONID")).setAttribute(name, value);
    }

    private Portal request(String method, String path, String form) throws Exception {
        URI uri = new URI(base() + path);
        HttpURLConnection c = (HttpURLConnection) new URL(uri.toString()).openConnection();
        // Redirects are left to the test, which reads location.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod(method);
        StringBuilder cookies = new StringBuilder();
        // The Cookie header is built by hand from the cookies that match this URI, because the
        // CookieManager is used only as a store, not as the connection's handler.
        for (HttpCookie cookie : m_cookies.getCookieStore().get(uri))
            cookies.append(cookies.length() == 0 ? "" : "; ").append(cookie.getName()).append('=').append(cookie.getValue());
        if (cookies.length() > 0)
            c.setRequestProperty("Cookie", cookies.toString());
        if (form != null) {
            c.setDoOutput(true);
            // The body's first bytes choose the content type, so a urlencoded form must not start
            // with the boundary.
            c.setRequestProperty("Content-Type", form.startsWith("--" + BOUNDARY)
                    ? "multipart/form-data; boundary=" + BOUNDARY : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getResponseCode sends the request. Set-Cookie headers are stored under this URI for the
        // next calls.
        status = c.getResponseCode();
        location = c.getHeaderField("Location");
        List<String> setCookies = c.getHeaderFields().get("Set-Cookie");
        if (setCookies != null)
            for (String header : setCookies)
                for (HttpCookie cookie : HttpCookie.parse(header))
                    m_cookies.getCookieStore().add(uri, cookie);
        // Responses of 400 and above are read from the error stream. It may be null, and the body
        // is then empty.
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buf = new byte[8192];
            // A read that returns 0 or -1 ends the loop.
            for (int n; (n = in.read(buf)) > 0;)
                bytes.write(buf, 0, n);
            in.close();
        }
        this.bytes = bytes.toByteArray();
        m_last = c;
        // Every response is decoded as UTF-8 whatever charset it declares, while bytes keeps the
        // raw form.
        body = new String(this.bytes, StandardCharsets.UTF_8);
        return this;
    }
}
