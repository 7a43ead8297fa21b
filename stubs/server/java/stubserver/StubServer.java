// Stand-in for the app's backend (REST under /api/v1/ and the socket.io push channel), which cannot be had: does its
// work in memory, seeded from stubs/server/data.json, on 127.0.0.1 only.
// Usage: StubServer --port N --push-port M [--data FILE]   (0 = a free port); prints "READY http=.. push=..".
package stubserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {
    private StubServer() {
    }

    public static void main(String[] args) throws Exception {
        int port = 8080, pushPort = 9092;
        String dataFile = "stubs/server/data.json";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--push-port")) pushPort = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) dataFile = args[i + 1];
        }
        Store store = new Store(new File(dataFile));
        Router router = new Router(store);
        register(router, store);

        if (pushPort == 0) pushPort = freePort();
        Push.start(pushPort);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        http.createContext("/", router);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("READY http=" + http.getAddress().getPort() + " push=" + pushPort);
        System.out.flush();
    }

    static void register(Router router, Store store) {
        // for tests: back to the seed; replace top-level sections
        router.post("test/reset", q -> {
            store.reload();
            return null;
        }).open();
        router.post("test/data", q -> {
            for (Map.Entry<String, JsonElement> e : q.json().entrySet()) store.data.add(e.getKey(), e.getValue());
            return null;
        }).open();
        // modules: one line each
        AccountApi.register(router, store);
        MainTabsApi.register(router, store);
        VisitorApi.register(router, store);
        ChatApi.register(router, store);
        AdminApi.register(router, store);
        WorkOrderApi.register(router, store);
        MonitorApi.register(router, store);
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            return s.getLocalPort();
        }
    }
}
