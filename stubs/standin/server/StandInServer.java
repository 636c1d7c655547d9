/*
 * Stand-in for the service server that the client (com.wm.app.b2b.client) and the messaging
 * driver (com.wm.driver.comm.b2b) log in to. That server can't be had, so this small server
 * takes its place on loopback, for the tests and the README's example. It is not a part of the
 * library.
 *
 * It speaks the client's wire protocol with the project's own coders:
 *   POST /invoke/<ifc>/<svc>  body by Content-Type: application/x-wmrpc2 (RPCBinCoder2),
 *                             text/xml (XMLCoder), application/x-wmidatabin (IDataBinCoder),
 *                             application/json (IDataJSONCoder); the reply uses the same coder.
 *   POST /wm-message          one WmMessage (IDataBinCoder) in, its correlated reply out.
 *   raw TCP (optional port)   WmMessages through the project's SocketLinkServer.
 * Sessions: basic authentication against the one user it is started with, then the ssnid cookie.
 * Services: see Services.
 *
 * Start: mvn -q exec:java -Dexec.mainClass=standin.server.StandInServer -Dexec.args="5555 user pass"
 * (arguments: HTTP port, user, password, and optionally a port for raw TCP messaging links;
 * defaults 5555 test test).
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.WmLink;
import com.wm.driver.comm.b2b.WmMessage;
import com.wm.driver.comm.b2b.socket.SocketLinkServer;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.IMessage;
import com.wm.util.Base64;
import com.wm.util.Values;
import com.wm.util.coder.Coder;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.IDataCoder;
import com.wm.util.coder.IDataJSONCoder;
import com.wm.util.coder.RPCBinCoder2;
import com.wm.util.coder.XMLCoder;
import com.wm.util.comm.LinkParameters;
import com.wm.util.io.Streams;
import com.wm.util.text.UUID;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer
{
    final String user;
    final String password;
    final Services services = new Services();
    /** session id -> user */
    final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

    private HttpServer http;
    private SocketLinkServer linkServer;
    private volatile boolean running;

    public StandInServer(String user, String password)
    {
        this.user = user;
        this.password = password;
    }

    public static void main(String[] args) throws Exception
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5555;
        String user = args.length > 2 ? args[1] : "test";
        String pass = args.length > 2 ? args[2] : "test";
        StandInServer s = new StandInServer(user, pass);
        s.start(port);
        System.out.println("stand-in service server on 127.0.0.1:" + s.getPort() + " (user " + user + ")");
        if (args.length > 3)
            System.out.println("messaging links on 127.0.0.1:" + s.startSocketListener(Integer.parseInt(args[3])));
    }

    /**
     * Listens on 127.0.0.1:port (0 picks a free port).
     */
    public void start(int port) throws IOException
    {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        running = true;
        http.start();
    }

    public int getPort()
    {
        return http.getAddress().getPort();
    }

    public void stop()
    {
        running = false;
        if (http != null)
            http.stop(0);
        if (linkServer != null)
            linkServer.close();
    }

    // ------------------------------------------------------------------ HTTP

    void handle(HttpExchange ex) throws IOException
    {
        try {
            String path = ex.getRequestURI().getPath();
            // Only POST is answered in this stub; Integration Server also runs services through
            // GET requests to /invoke/<ifc>/<svc> with the inputs taken from the query string.
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, "Method Not Allowed", null, null);
                return;
            }
            String sid = authenticate(ex.getRequestHeaders().getFirst("Authorization"),
                                      ex.getRequestHeaders().getFirst("Cookie"));
            if (sid == null) {
                reply(ex, 401, "Authorization Required", null, null);
                return;
            }
            ex.getResponseHeaders().add("Set-Cookie", "ssnid=" + sid + "; Path=/");
            byte[] body = Streams.readFully(ex.getRequestBody());
            if (path.equals("/wm-message")) {
                handleMessage(ex, sid, body);
                return;
            }
            String[] parts = path.split("/");
            if (parts.length != 4 || !parts[1].equals("invoke")) {
                reply(ex, 404, "Not Found", null, null);
                return;
            }
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            ctype = (ctype == null) ? "" : ctype.toLowerCase();
            Object coder = coderFor(ctype);
            if (coder == null) {
                reply(ex, 415, "Unsupported RPC type " + ctype, null, null);
                return;
            }
            IData in = decode(coder, body);
            IData out = services.call(this, sid, parts[2], parts[3], in);
            reply(ex, 200, "OK", contentTypeOf(coder), encode(coder, out));
        } catch (Throwable t) {
            reply(ex, 500, "Server Error", null, null);
        }
    }

    private void handleMessage(HttpExchange ex, String sid, byte[] body) throws IOException
    {
        IDataBinCoder coder = new IDataBinCoder();
        WmMessage req = WmMessage.createMessage(coder.decode(new java.io.ByteArrayInputStream(body)));
        WmMessage res = answer(sid, req);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        coder.encode(bos, res.getIData());
        reply(ex, 200, "OK", coder.getContentType(), bos.toByteArray());
    }

    /**
     * Runs the message's command ("ifc:svc") and builds the correlated reply; a failure goes
     * back as the reply's encoded error.
     */
    WmMessage answer(String sid, WmMessage req)
    {
        String cmd = req.getCommand();
        IData in = req.getData();
        if (in == null)
            in = IDataFactory.create();
        int i = (cmd == null) ? -1 : cmd.lastIndexOf(':');
        IData out = (i < 0) ? Services.error("no such service: " + cmd, null)
                            : services.call(this, sid, cmd.substring(0, i), cmd.substring(i + 1), in);
        IDataCursor c = out.getCursor();
        boolean failed = c.first("$errorInfo");
        Object err = failed ? c.getValue() : null;
        c.destroy();
        WmMessage res = WmMessage.createCorelatedMessage(req, failed ? null : out);
        if (failed)
            res.setEncodedError((IData) err);
        IData hdr = IDataFactory.create();
        IDataCursor hc = hdr.getCursor();
        hc.insertAfter("Set-Cookie", "ssnid=" + sid);
        hc.destroy();
        res.setHeader(hdr);
        return res;
    }

    /**
     * @return the session id for a valid session cookie or valid basic credentials, else null
     */
    String authenticate(String authorization, String cookie)
    {
        String sid = cookieId(cookie);
        if (sid != null && sessions.containsKey(sid))
            return sid;
        if (authorization == null)
            return null;
        String a = authorization.trim();
        if (a.regionMatches(true, 0, "Basic ", 0, 6))
            a = a.substring(6).trim();
        String pair;
        try {
            pair = new String(Base64.decode(a.getBytes("ISO-8859-1")), "UTF-8");
        } catch (Exception e) {
            return null;
        }
        int colon = pair.indexOf(':');
        if (colon < 0 || !pair.substring(0, colon).equals(user) || !pair.substring(colon + 1).equals(password))
            return null;
        sid = UUID.generate();
        sessions.put(sid, user);
        return sid;
    }

    private static String cookieId(String cookie)
    {
        if (cookie == null)
            return null;
        int i = cookie.indexOf("ssnid=");
        if (i < 0)
            return null;
        int j = cookie.indexOf(';', i);
        return cookie.substring(i + 6, j < 0 ? cookie.length() : j).trim();
    }

    static Object coderFor(String ctype)
    {
        if (ctype.startsWith("application/x-wmrpc2"))
            return new RPCBinCoder2();
        if (ctype.startsWith("application/x-wmidatabin"))
            return new IDataBinCoder();
        if (ctype.startsWith("text/xml"))
            return new XMLCoder(true);
        if (ctype.startsWith("application/json"))
            return new IDataJSONCoder();
        return null;
    }

    static String contentTypeOf(Object coder)
    {
        return (coder instanceof Coder) ? ((Coder) coder).getContentType() : ((IDataCoder) coder).getContentType();
    }

    static IData decode(Object coder, byte[] body) throws IOException
    {
        if (body.length == 0)
            return IDataFactory.create();
        java.io.InputStream is = new java.io.ByteArrayInputStream(body);
        IData in = (coder instanceof Coder) ? ((Coder) coder).decode(is) : ((IDataCoder) coder).decode(is);
        return (in == null) ? IDataFactory.create() : in;
    }

    static byte[] encode(Object coder, IData out) throws IOException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (coder instanceof Coder)
            ((Coder) coder).encode(bos, Values.use(out));
        else
            ((IDataCoder) coder).encode(bos, out);
        return bos.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String reason, String ctype, byte[] body) throws IOException
    {
        if (ctype != null)
            ex.getResponseHeaders().set("Content-Type", ctype);
        if (body == null)
            body = reason.getBytes("UTF-8");
        ex.sendResponseHeaders(code, body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    // ------------------------------------------------------------------ raw TCP messaging

    /**
     * Accepts messaging links on 127.0.0.1:port (0 picks a free port) through the project's
     * SocketLinkServer, and answers each message on its link.
     * @return the port listened on
     */
    public int startSocketListener(int port) throws CommException
    {
        if (port == 0) {
            try (java.net.ServerSocket probe = new java.net.ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = probe.getLocalPort();
            } catch (IOException e) {
                throw new CommException(e);
            }
        }
        linkServer = new SocketLinkServer(new LinkParameters("127.0.0.1:" + port));
        running = true;
        Thread acceptor = new Thread(() -> {
            while (running) {
                try {
                    ILink link = linkServer.accept(1000);
                    Thread t = new Thread(() -> serveLink(link), "standin-link");
                    t.setDaemon(true);
                    t.start();
                } catch (CommException e) {
                    // accept timed out or the server closed
                }
            }
        }, "standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return port;
    }

    private void serveLink(ILink link)
    {
        try {
            while (running) {
                IMessage m = link.receive(false);
                if (m == null)
                    continue;
                WmMessage req = (WmMessage) m;
                IData hdr = req.getHeader();
                String auth = null, cookie = null;
                if (hdr != null) {
                    IDataCursor c = hdr.getCursor();
                    if (c.first("Authorization")) auth = (String) c.getValue();
                    if (c.first("Cookie")) cookie = (String) c.getValue();
                    c.destroy();
                }
                if (cookie != null && !cookie.startsWith("ssnid="))
                    cookie = "ssnid=" + cookie;
                String sid = authenticate(auth, cookie);
                WmMessage res;
                if (sid == null) {
                    res = WmMessage.createCorelatedMessage(req, null);
                    res.setEncodedError(((Values) Services.error("Authorization Required", "com.wm.app.b2b.server.AccessException").get("$errorInfo")).getIData());
                } else if ("wm.server:disconnect".equals(req.getCommand())) {
                    sessions.remove(sid);
                    link.disconnect();
                    return;
                } else {
                    res = answer(sid, req);
                }
                ((WmLink) link).send(res);
            }
        } catch (Exception e) {
            link.disconnect();
        }
    }
}
