/*
 * Runs ServerSDK end to end under Robolectric against real loopback HTTP servers. Each test starts
 * servers, configures the SDK singleton, sends requests or queues jobs, and checks what the
 * servers received and what the job store holds. Shared fields steer the servers: status sets the
 * reply code, gate can hold replies back, and hits collects every request seen. tearDown destroys
 * the singleton and stops the servers so each test starts fresh.
 */
package com.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.server.db.JobUtils;
import com.server.mode.Job;
import com.server.mode.Mode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.android.volley.Request;
import org.android.volley.VolleyError;
import org.android.volley.toolbox.MyStringRequest;
import org.android.volley.toolbox.RequestFuture;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
public class ServerSDKTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final BlockingQueue<Hit> hits = new LinkedBlockingQueue<Hit>();
	/**
	 * Volatile because server threads read these while the test thread sets them; a gate with a
	 * count of zero lets replies through at once.
	 */
	private volatile int status = 200;
	private volatile CountDownLatch gate = new CountDownLatch(0);

	private static class Hit {
		final String path;
		final Headers headers;
		final String body;

		Hit(String path, Headers headers, String body) {
			this.path = path;
			this.headers = headers;
			this.body = body;
		}
	}

	/**
	 * Binds a free loopback port and records each request's path, headers and body, gunzipping
	 * gzip bodies, before waiting on gate, so a hit is visible even while its reply is held back.
	 * It returns host:port with no scheme, in the form used for the default ap.
	 */
	private String startServer(final String reply) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding")))
				in = new GZIPInputStream(in);
			hits.add(new Hit(exchange.getRequestURI().getPath(), exchange.getRequestHeaders(),
					new String(in.readAllBytes(), "UTF-8")));
			try {
				gate.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			byte[] out = reply.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		servers.add(server);
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	private ServerSDK setup(String defaultAp, int workers, String configUrl) {
		Configuration configuration = new Configuration();
		configuration.setDefaultAp(defaultAp);
		configuration.setAuthorization("secret");
		configuration.setWorkThreadNum(workers);
		configuration.setConfigUrl(configUrl);
		configuration.addDefaultHeader("X-App", "demo");
		ServerSDK.setup(context, configuration);
		return ServerSDK.getInstance();
	}

	/**
	 * The future is both listener and error listener, so an error reply comes out of get as an
	 * ExecutionException; a null body sends no entity.
	 */
	private static String send(ServerSDK sdk, int method, String url, String body) throws Exception {
		RequestFuture<String> future = RequestFuture.newFuture();
		MyStringRequest request = new MyStringRequest(method, url, future, future);
		request.setPostBody(body);
		sdk.addRequestToQueue(request);
		return future.get();
	}

	private Hit next() throws InterruptedException {
		// Returns null after ten seconds without a hit, and using that null then fails the test.
		return hits.poll(10, TimeUnit.SECONDS);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 10 ms and fails after 1000 tries, about ten seconds.
		for (int i = 0; !condition.call(); i++) {
			assertTrue("timed out", i < 1000);
			Thread.sleep(10);
		}
	}

	private static List<String> bodies() {
		return JobUtils.getJobs().stream().map(job -> job.body).collect(Collectors.toList());
	}

	@After
	public void tearDown() {
		ServerSDK.destroy();
		for (HttpServer server : servers)
			server.stop(0);
	}

	@Test
	public void getToRelativeUrlReturnsServerBody() throws Exception {
		ServerSDK sdk = setup(startServer("hello"), 2, null);
		assertEquals("hello", send(sdk, Request.Method.GET, "/greeting", null));
		assertEquals("/greeting", next().path);
	}

	@Test
	public void postSendsGzippedBodyWithDefaultHeaders() throws Exception {
		ServerSDK sdk = setup(startServer("ok"), 2, null);
		assertEquals("ok", send(sdk, Request.Method.POST, "/post", "name=value"));
		Hit hit = next();
		assertEquals("gzip", hit.headers.getFirst("Content-Encoding"));
		assertEquals("name=value", hit.body);
		assertEquals("secret", hit.headers.getFirst("Authorization"));
		// The network, version code and channel headers show Robolectric's defaults: a mobile
		// network, version code 0 and no CHANNEL meta-data.
		assertEquals("020000000000", hit.headers.getFirst("X-DevId"));
		assertEquals("MOBILE", hit.headers.getFirst("X-Network"));
		assertEquals("0", hit.headers.getFirst("X-VC"));
		assertEquals("", hit.headers.getFirst("X-CHN"));
		assertEquals("demo", hit.headers.getFirst("X-App"));
	}

	@Test
	public void errorStatusReachesErrorListener() throws Exception {
		// A 500 makes the queue throw VolleyError, which the future rethrows as the cause of an
		// ExecutionException.
		status = 500;
		ServerSDK sdk = setup(startServer("broken"), 2, null);
		try {
			send(sdk, Request.Method.GET, "/broken", null);
			fail();
		} catch (ExecutionException e) {
			assertTrue(e.getCause() instanceof VolleyError);
		}
	}

	@Test(timeout = 10000)
	public void serverMapRoutesMatchingUrls() throws Exception {
		String other = startServer("other");
		// The main server answers every path, /servers included, with this map, so requests
		// matching /special/.* go to the other server and all others go to main, which echoes the
		// map.
		String map = "{\"/special/.*\":\"" + other + "\"}";
		String main = startServer(map);
		ServerSDK sdk = setup(main, 1, "http://" + main + "/servers");
		assertEquals("other", send(sdk, Request.Method.GET, "/special/x", null));
		assertEquals(map, send(sdk, Request.Method.GET, "/plain", null));
	}

	@Test
	public void cancelAllDeliversNothing() throws Exception {
		// The gate holds back the reply to /first, which keeps the single worker busy, so the
		// tagged request is still queued when cancelAll runs.
		gate = new CountDownLatch(1);
		ServerSDK sdk = setup(startServer("ok"), 1, null);
		List<String> delivered = Collections.synchronizedList(new ArrayList<String>());
		sdk.addRequestToQueue(new MyStringRequest("/first", delivered::add, null));
		MyStringRequest tagged = new MyStringRequest("/tagged", delivered::add, error -> delivered.add("error"));
		tagged.setTag("tag");
		sdk.addRequestToQueue(tagged);
		sdk.cancelAll("tag");
		gate.countDown();
		assertEquals("ok", send(sdk, Request.Method.GET, "/last", null));
		// The tagged request got neither a response nor an error, and /last finishing on the
		// single worker shows /first was delivered before it.
		assertEquals(Collections.singletonList("ok"), delivered);
	}

	@Test
	public void jobIsSentOnceThenDeleted() throws Exception {
		ServerSDK sdk = setup(startServer("ok"), 2, null);
		sdk.addJob(Mode.ANY, Request.Method.POST, "/job", "payload");
		assertEquals("payload", next().body);
		// After one successful send the job is removed, and no second request reaches the server.
		waitFor(() -> JobUtils.getJobs().isEmpty());
		assertTrue(hits.isEmpty());
	}

	@Test
	public void failedJobWaitsTenMinutesAndIsDroppedAfterFiveFailures() throws Exception {
		status = 500;
		ServerSDK sdk = setup(startServer("broken"), 2, null);
		sdk.addJob(Mode.ANY, Request.Method.POST, "/job", "payload");
		assertEquals("payload", next().body);
		waitFor(() -> JobUtils.getJobs().get(0).count == 1);
		assertTrue(JobUtils.getJobs().get(0).time > 0);
		// Starting jobs again at once sends nothing, since the failed job waits ten minutes and
		// the Wi-Fi marker job cannot run on the default mobile network.
		sdk.startJobsBackground();
		sdk.addJob(Mode.APPENT, Mode.WIFI, Request.Method.GET, "/marker", null);
		waitFor(() -> JobUtils.getJobs().size() == 2);
		assertTrue(hits.isEmpty());
		for (int failures = 1; failures < 5; failures++) {
			final int expected = failures;
			waitFor(() -> JobUtils.getJobs().get(0).count == expected);
			Job job = JobUtils.getJobs().get(0);
			ContentValues values = new ContentValues();
			// Moving the stored time back ten minutes through the row URI, which the provider
			// turns into an id filter, makes the job due again.
			values.put(JobUtils.Columns.TIME, job.time - 10 * 60 * 1000);
			context.getContentResolver().update(ContentUris.withAppendedId(JobUtils.CONTENT_URI, job.id), values, null, null);
			sdk.startJobsBackground();
			assertEquals("payload", next().body);
		}
		// One first attempt plus four retries make five failures, after which the job is deleted
		// and only the marker remains.
		waitFor(() -> JobUtils.getJobs().size() == 1);
		assertEquals("/marker", JobUtils.getJobs().get(0).url);
	}

	@Test
	public void updateJobsMergeAndWifiJobWaitsForWifi() throws Exception {
		ServerSDK sdk = setup(startServer("ok"), 2, null);
		sdk.addJob(Mode.UPDATE, Mode.WIFI, Request.Method.POST, "/state", "old");
		sdk.addJob(Mode.UPDATE, Mode.WIFI, Request.Method.POST, "/state", "new");
		// Two UPDATE jobs for the same URL collapse into one that holds the newer body, and
		// neither is sent while the network is mobile.
		waitFor(() -> bodies().contains("new"));
		assertEquals(Collections.singletonList("new"), bodies());
		assertTrue(hits.isEmpty());
		// Switching the active network to connected Wi-Fi and broadcasting the change lets the
		// waiting job go out.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals("new", next().body);
		waitFor(() -> JobUtils.getJobs().isEmpty());
	}
}
