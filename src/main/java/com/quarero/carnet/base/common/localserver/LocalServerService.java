/*
 * Runs a local HTTP server inside an Android service. Each start intent that carries a nonzero
 * "port" extra gets its own ServerThread, which accepts sockets on that port and hands each one to
 * a ConnectionHandler on the shared ServerExecutor. Every ConnectionHandler builds a handler
 * registry from LocalServerConfig: one RequestHandler per configured route, plus optional scan and
 * dir handlers. It then serves one request on that socket. onDestroy closes the listening sockets
 * of every thread started so far.
 */
package com.quarero.carnet.base.common.localserver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.quarero.carnet.base.util.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestHandlerRegistry;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.apache.http.util.EntityUtils;

/**
 * 
 * 本地HTTP服务
 *
 */
public class LocalServerService extends Service {

	/**
	 * Every thread started by onStartCommand, kept so that onDestroy can stop them all; entries
	 * are never removed.
	 */
	List<ServerThread> serverThreads = new ArrayList<ServerThread>();

	Context serviceContext;
	/**
	 * Read timeout for accepted client sockets, in milliseconds: 1000 * 60 = 60000, so a blocked
	 * read fails after one minute.
	 */
	private final int socketTimeout = 1000 * 60;

	public LocalServerService() {
		super();
	}

	/**
	 * Only sets each thread's flag and closes its sockets; closing the listening socket makes a
	 * blocked accept() throw, which ends that thread's loop.
	 */
	public void stopServerThreads() {
		for (ServerThread serverThread : serverThreads) {
			serverThread.stopServer();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set here rather than in the constructor, because the service's context is usable only
		// once onCreate runs; ConnectionHandler needs it.
		serviceContext = LocalServerService.this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopServerThreads();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("onStartCommand");
		// A null intent or a missing or zero port starts nothing. Each valid call adds a new
		// thread, so a second start on a port that is already bound makes that thread's
		// ServerSocket constructor throw, and the thread then ends.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		int port = intent.getIntExtra("port", 0);
		if (port == 0) {
			return super.onStartCommand(intent, flags, startId);
		}
		ServerThread serverThread = new ServerThread(port);
		serverThread.start();
		serverThreads.add(serverThread);
		return super.onStartCommand(intent, flags, startId);
	}

	class ServerThread extends Thread {

		public boolean running = true;
		ServerSocket serverSocket = null;
		Socket clientSocket = null;
		ConnectionHandler workerTask;
		int port;

		public ServerThread(int port) {
			this.port = port;
		}

		/**
		 * Closes the listening socket first so accept() returns with an exception; clientSocket is
		 * only the most recently accepted socket, not every open one.
		 */
		public void stopServer() {
			running = false;
			try {
				if (serverSocket != null) {
					serverSocket.close();
					serverSocket = null;
				}
				if (clientSocket != null) {
					clientSocket.close();
					clientSocket = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		@Override
		public synchronized void run() {
			super.run();
			try {
				serverSocket = new ServerSocket(port);
				serverSocket.setReuseAddress(true);
				// The loop keeps going until running is false or accept() throws; any IOException,
				// including one from stopServer closing the socket, ends the thread.
				while (running) {
					clientSocket = serverSocket.accept();
					// The one-minute timeout is applied before the socket is handed off, so a
					// worker that reads from a silent client gives up.
					clientSocket.setSoTimeout(socketTimeout);
					workerTask = new ConnectionHandler(serviceContext, clientSocket);
					ServerExecutor.getInstance().execute(workerTask);
				}
			} catch (IOException e) {
				e.printStackTrace();
				stopServer();
			} finally {
				stopServer();
			}
		}
	}

	/**
	 * Serves exactly one request per accepted socket, then closes it. The handler registry is
	 * rebuilt from LocalServerConfig for every connection, so config changes take effect on the
	 * next connection.
	 */
	class ConnectionHandler implements Runnable {
		public boolean running = true;
		public HttpService httpService = null;
		DefaultHttpServerConnection connection;
		private BasicHttpContext httpContext = null;
		private HttpRequestHandlerRegistry handlerRegistry = null;
		Socket socket = null;
		public Context context;
		public BasicHttpProcessor httpProcessor;
		
		public ConnectionHandler(Context context, Socket socket) {
			this.context = context;
			this.socket = socket;
			httpProcessor = new BasicHttpProcessor();
			httpContext = new BasicHttpContext();
			// These interceptors add the Date, Server, Content-Length or Transfer-Encoding, and
			// Connection headers to every response.
			httpProcessor.addInterceptor(new ResponseDate());
			httpProcessor.addInterceptor(new ResponseServer());
			httpProcessor.addInterceptor(new ResponseContent());
			httpProcessor.addInterceptor(new ResponseConnControl());
			httpService = new HttpService(httpProcessor,
					new DefaultConnectionReuseStrategy(),
					new DefaultHttpResponseFactory());
			handlerRegistry = new HttpRequestHandlerRegistry();

			for (RouteConfig config : LocalServerConfig.from(context)
					.getRoutes()) {
				// Registers each route as a wildcard prefix pattern; for a path "api" the pattern
				// "/api*" matches "/api", "/api/x" and also "/apix".
				handlerRegistry.register("/" + config.getPath() + "*",
						new RequestHandler(context, config));
			}
			if (LocalServerConfig.from(context).isScanEnabled()) {
				handlerRegistry.register("/scan*",
						new ScanHandler(context));
			}
			if (LocalServerConfig.from(context).isDirEnabled()) {
				handlerRegistry.register("/dir*",
						new DirHandler(context));
			}

			httpService.setHandlerResolver(handlerRegistry);
		}

		@Override
		public synchronized void run() {
			// handleRequest performs a single request/response exchange, and the finally block
			// closes the connection whatever happens, so keep-alive never applies.
			connection = new DefaultHttpServerConnection();
			try {
				if (!socket.isClosed()) {
					connection.bind(socket, new BasicHttpParams());
					httpService.handleRequest(connection, httpContext);
				}
			} catch (java.io.IOException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	class RequestHandler implements HttpRequestHandler {
		RouteConfig route;

		public RequestHandler(Context context, RouteConfig route) {
			this.route = route;
		}

		@Override
		public void handle(HttpRequest request, HttpResponse response,
				HttpContext context) throws HttpException, IOException {
			String method = request.getRequestLine().getMethod();
			String uri = request.getRequestLine().getUri();

			HttpEntity body = null;
			// text/html is the default and is overridden only when the route gives a non-empty
			// content type.
			response.setHeader("Content-Type", "text/html");
			String contentType = route.getContentType();
			if (!TextUtils.isEmpty(contentType)) {
				response.setHeader("Content-Type", contentType);
			}
			if ("GET".equals(method)) {
				try {
					// If the route throws ResourceException, only its message is logged and body
					// stays null, so the response goes out with no entity.
					body = route.getHandler().get(uri);
				} catch (ResourceException e) {
					Logger.debug(e.getMessage());
				}
			} else if ("POST".equals(method)) {
				// POST assumes the request carries an entity and decodes it as UTF-8. Methods
				// other than GET and POST fall through with a null body.
				String data = EntityUtils
						.toString(
								((HttpEntityEnclosingRequest) request)
										.getEntity(), "UTF-8");
				body = route.getHandler().post(uri, data);
			}
			response.setEntity(body);
		}
	}
}
