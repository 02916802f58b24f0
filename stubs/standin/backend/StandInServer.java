// Stand-in backend for the app's server, which can't be had: one server on 127.0.0.1 at one port, as App's
// one setting (server.properties, "server=host:port") names it. The port's front door hands each connection to
// the JDK HTTP server (/service, /upload, /files/...) or, when it asks for a WebSocket upgrade, to the message
// socket (/ws); both listen on internal ports of their own. State comes fresh from seed.json at each start.
package standin.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

public final class StandInServer {

    /** App's setting, on the class path beside App, or in the project's sources. */
    private static final String SETTING = "com/valdavio/littleant/server.properties";
    /** The data file, relative to the project dir (the working directory); -Dstandin.seed=<path> names another. */
    private static final String SEED = "stubs/standin/backend/seed.json";
    private static final Pattern UPGRADE = Pattern.compile("(?im)^upgrade:\\s*websocket\\s*$");

    private static StandInServer running;

    private final String host;
    private final int port;
    private Store store;
    private HttpServer http;
    private ExecutorService httpThreads;
    private MessageSocket socket;
    private ServerSocket front;
    private final Set<Socket> connections = Collections.synchronizedSet(new HashSet<Socket>());

    private StandInServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** Starts the server at the host and port of App's setting. */
    public static synchronized StandInServer start() throws IOException {
        String server = setting();
        int colon = server.lastIndexOf(':');
        return start(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
    }

    /** Starts the server on 127.0.0.1 at the given port. A server already running is stopped first. */
    public static synchronized StandInServer start(int port) throws IOException {
        return start("127.0.0.1", port);
    }

    private static StandInServer start(String host, int port) throws IOException {
        stop();
        StandInServer server = new StandInServer(host, port);
        server.open();
        running = server;
        return server;
    }

    /** Stops the running server, if any: its connections are closed and its state is dropped. */
    public static synchronized void stop() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    public int getPort() {
        return port;
    }

    /** Runs the server until the process is ended: java standin.backend.StandInServer [port]. */
    public static void main(String[] args) throws Exception {
        StandInServer server = args.length > 0 ? start(Integer.parseInt(args[0])) : start();
        System.out.println("stand-in backend on http://" + server.host + ":" + server.port
                + " (service, upload, files, ws); seed " + new File(System.getProperty("standin.seed", SEED)).getAbsolutePath());
        Thread.currentThread().join();
    }

    static String setting() throws IOException {
        Properties properties = new Properties();
        InputStream in = StandInServer.class.getClassLoader().getResourceAsStream(SETTING);
        if (in == null) {
            in = new FileInputStream("src/main/resources/" + SETTING);
        }
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        return properties.getProperty("server").trim();
    }

    private void open() throws IOException {
        store = new Store("http://" + host + ":" + port);
        store.load(new File(System.getProperty("standin.seed", SEED)));

        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(host, port));

        httpThreads = Executors.newCachedThreadPool(daemons("standin-http"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/service", new ServiceHandler(store));
        FileHandler files = new FileHandler(store);
        http.createContext("/upload", files);
        http.createContext("/files/", files);
        http.createContext("/userPhoto/", files);
        http.createContext("/upload2/", files);
        http.createContext("/handouts/", files);
        PageHandler pages = new PageHandler(store);
        http.createContext("/phone/", pages);
        http.createContext("/ant/", pages);
        http.createContext("/pc/", pages);
        http.setExecutor(httpThreads);
        http.start();

        socket = new MessageSocket(store);
        try {
            socket.startAndWait();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }

        Thread acceptor = daemons("standin-front").newThread(new Runnable() {
            @Override
            public void run() {
                accept();
            }
        });
        acceptor.start();
    }

    private void accept() {
        while (!front.isClosed()) {
            try {
                final Socket client = front.accept();
                connections.add(client);
                httpThreads.execute(new Runnable() {
                    @Override
                    public void run() {
                        forward(client);
                    }
                });
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /**
     * Reads the first request head of a connection and joins the connection to the message socket (WebSocket
     * upgrade) or to the HTTP server, passing the bytes both ways until either side closes.
     */
    private void forward(Socket client) {
        Socket inner = null;
        try {
            final InputStream in = new BufferedInputStream(client.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            int last4 = 0;
            while ((b = in.read()) != -1) {
                head.write(b);
                last4 = (last4 << 8) | b;
                if (last4 == 0x0d0a0d0a) {
                    break;
                }
            }
            boolean webSocket = UPGRADE.matcher(head.toString("ISO-8859-1")).find();
            inner = new Socket("127.0.0.1", webSocket ? socket.getPort() : http.getAddress().getPort());
            connections.add(inner);
            final OutputStream toInner = inner.getOutputStream();
            toInner.write(head.toByteArray());
            toInner.flush();
            final Socket innerSocket = inner;
            httpThreads.execute(new Runnable() {
                @Override
                public void run() {
                    pump(in, toInner);
                    try {
                        innerSocket.shutdownOutput();
                    } catch (IOException e) {
                        // already closed
                    }
                }
            });
            pump(inner.getInputStream(), client.getOutputStream());
        } catch (IOException e) {
            // connection ended
        } finally {
            closeQuietly(client);
            closeQuietly(inner);
        }
    }

    private static void pump(InputStream in, OutputStream out) {
        byte[] buf = new byte[16384];
        int n;
        try {
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // connection ended
        }
    }

    private void closeQuietly(Socket s) {
        if (s != null) {
            connections.remove(s);
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void close() {
        try {
            front.close();
        } catch (IOException e) {
            // already closed
        }
        try {
            socket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        http.stop(0);
        List<Socket> open;
        synchronized (connections) {
            open = new ArrayList<Socket>(connections);
        }
        for (Socket s : open) {
            closeQuietly(s);
        }
        httpThreads.shutdownNow();
    }

    static ThreadFactory daemons(final String name) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name);
                t.setDaemon(true);
                return t;
            }
        };
    }
}
