/*
 * A process-wide singleton: setup() must run before getInstance(), which otherwise logs and
 * returns null. The constructor builds the shared default headers, two request queues that share
 * one URL rewriter, and a single-thread executor, then replays stored jobs. Relative URLs are
 * mapped to hosts by regex rules fetched from the config URL and cached in preferences. Jobs are
 * persisted through JobUtils and run one at a time on the executor, which blocks on each response.
 * A job is deleted on success, or its retry count is raised on failure.
 */
package com.server;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.server.db.JobDb;
import com.server.db.JobUtils;
import com.server.mode.Job;
import com.server.mode.Mode;
import com.server.utils.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.android.volley.Request;
import org.android.volley.RequestQueue;
import org.android.volley.UrlRewriter;
import org.android.volley.VolleyLog;
import org.android.volley.toolbox.HttpClientStack;
import org.android.volley.toolbox.MyStringRequest;
import org.android.volley.toolbox.RequestFuture;
import org.android.volley.toolbox.Volley;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerSDK {
	public static String TAG = ServerSDK.class.getSimpleName();
	/**
	 * Stored as each new job's retry limit; JobUtils deletes a job once its failure count reaches
	 * this.
	 */
	private static final int MAX_RETRIES = 5;
	private static final long REQ_SERVERS_INTERVAL = 6 * 60 * 60 * 1000;// 向服务器接口地址更新的间隔时间
	/**
	 * After a failed config fetch the next try waits 10 minutes instead of the 6 hours used after
	 * a success.
	 */
	private static final long REQ_SERVERS_FAIL_INTERVAL = 10 * 60 * 1000;

	private static final long MIN_RUN_JOBS_INTERVAL = 10 * 60 * 1000;// 离上次执行事务id最短间距时间，单位毫秒
	private static final String SCHEMA = "http://";

	private Configuration configuration;
	private RequestQueue requestQueue;
	private RequestQueue configQueue;
	private ExecutorService executor;
	private static ServerSDK inst = null;
	private JobDb jobDb;
	private Context context;
	private SharedPreferences pref;

	private String devId;// 设备ID
	private Map<Pattern, String> serverRegexpMap = Collections
			.synchronizedMap(new HashMap<Pattern, String>());

	public static void setup(Context context,Configuration configuration) {
		JobUtils.init(context);
		inst = new ServerSDK(context,configuration);
	}
	
	public static void destroy() {
		if(inst != null){
			inst.unInitialize();
			inst = null;
		}
	}
	public static synchronized ServerSDK getInstance() {
		if (inst == null) {
			Log.e(TAG,"must call setup first!");
			return null;
		}
		return inst;
	}

	private ServerSDK(Context context,Configuration configuration) {
		// Context must be assigned before getDevId() runs a few lines below, because getDevId
		// returns null without it.
		this.context = context;
		this.configuration = configuration;
		jobDb = new JobDb(context);
		pref = context.getSharedPreferences("__config_servers",
				Context.MODE_PRIVATE);
		VolleyLog.DEBUG = Configuration.DEBUG;
		Map<String,String>header = new HashMap<String, String>();
		header.put("Authorization", configuration.getAuthorization());
		header.put("X-DevId", getDevId());
		header.put("X-Network", Utils.getNetworkType(context));
		header.put("X-VC", String.valueOf(Utils.getVersionCode(context)));
		header.put("X-CHN", Utils.getZapyaChannel(context));
		if(configuration.getDefaultHeaders() != null){
			header.putAll(configuration.getDefaultHeaders());
		}
		// These headers are set globally on Request once, so the device ID, network type and
		// version are captured only at setup time.
		Request.setDefaultHeader(header);
		executor = Executors.newSingleThreadExecutor();
		requestQueue = Volley.newRequestQueue(context, rewriter,configuration.getWorkThreadNum());
		configQueue = Volley.newRequestQueue(context, rewriter, 1);
		// The stored-job replay is queued on the executor first, so jobs added right after setup
		// run after it.
		startJobsBackground();
	}
	
	private void unInitialize(){
		if(requestQueue != null)
			requestQueue.stop();
		if(configQueue != null)
			configQueue.stop();
		// shutdown() lets tasks already on the executor finish; nulling the field means a later
		// addJob throws instead of queuing.
		if(executor != null){
			executor.shutdown();
			executor = null;
		}
	}

	@SuppressLint({ "NewApi", "DefaultLocale" })
	public String getDevId() {
		if (devId != null) {
			return devId;
		}
		if (context != null) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			String wlanMac = "";

			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null && wifi.getConnectionInfo() != null) {
				wlanMac = wifi.getConnectionInfo().getMacAddress();
				if (wlanMac != null) {
					wlanMac = wlanMac.toUpperCase().replaceAll(":", "");
					wlanMac = wlanMac.replaceAll("\\.", "");
				}
			}
			if (imei != null)
				imei = imei.toUpperCase();
			imei = (imei == null ? "" : imei) + (wlanMac == null ? "" : wlanMac);
			if (TextUtils.isEmpty(imei)) {
				// 当IMEI和Mac地址都为空时候，生成的设备ID
				imei = "KY" + Build.MODEL;
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
					imei = imei + Build.SERIAL;
				}
			}
			this.devId = imei;
			return imei;
		}
		return null;
	}

	/**
	 * Refetches the rules only when they are stale. For example, a success 5 hours ago skips the
	 * fetch, while a failure 11 minutes ago triggers one. It then rebuilds the regex-to-host map
	 * when the rules changed or the map is empty.
	 */
	private synchronized void loadServers() {
		boolean configChanged = false;
		long lastReqTime = pref.getLong("last_req_time", 0);
		boolean lastReqSucc = pref.getBoolean("last_req_succ", false);
		long diffTime = System.currentTimeMillis() - lastReqTime;
		if ((!lastReqSucc && diffTime > REQ_SERVERS_FAIL_INTERVAL)
				|| (lastReqSucc && diffTime > REQ_SERVERS_INTERVAL)) {
			boolean isSucc = false;
			SharedPreferences.Editor editor = pref.edit();
			RequestFuture<String> future = RequestFuture.newFuture();
			MyStringRequest request = new MyStringRequest(
					configuration.getConfigUrl(), future, future);
			configQueue.add(request);
			try {
				// Blocks the calling thread until the config request completes or fails.
				String result = future.get();
				// 接口更新成功
				editor.putString("servers", result);
				isSucc = true;
				configChanged = true;
			} catch (Exception e) {
				VolleyLog.e("loadServers " + e);
			}
			// The time and outcome are saved even on failure, which starts the 10-minute back-off;
			// the previously stored rules stay in place.
			editor.putLong("last_req_time", System.currentTimeMillis());
			editor.putBoolean("last_req_succ", isSucc);
			editor.commit();
		}
		if (configChanged || serverRegexpMap.isEmpty()) {
			String s = pref.getString("servers", "");
			if(!TextUtils.isEmpty(s)){
				serverRegexpMap.clear();
				try {
					JSONObject json = new JSONObject(s);
					Iterator<String> it = json.keys();
					while (it.hasNext()) {
						String key = it.next();
						String value = json.getString(key);
						// Each JSON key is compiled as a regex matched against the relative URL,
						// and its value is the host to use.
						Pattern pattern = Pattern.compile(key);
						serverRegexpMap.put(pattern, value);
					}
				} catch (JSONException e) {}
			}
		}
	}

	private synchronized String getRealUrl(String url) {
		Iterator<Map.Entry<Pattern, String>> it = serverRegexpMap.entrySet()
				.iterator();

		Map.Entry<Pattern, String> entry;
		while (it.hasNext()) {
			entry = it.next();
			if (entry.getKey().matcher(url).matches()) {
				return SCHEMA + entry.getValue() + url;
			}
		}
		return SCHEMA + configuration.getDefaultAp() + url;
	}

	public Configuration getConfiguration(){
		return configuration;
	}
	public void addRequestToQueue(Request<?> request) {
		requestQueue.add(request);
	}

	public void cancelAll(Object tag) {
		requestQueue.cancelAll(tag);
	}

	public void addJob(final int mode, final int network, final int method,
			final String url, final String body) {
		executor.execute(new Runnable() {

			@Override
			public void run() {
				// A negative id means the insert failed, so nothing is run.
				long id = JobUtils.insertJob(mode, network, MAX_RETRIES,
						method, url, body);
				if (id < 0)
					return;
				// A job the current network doesn't allow stays stored for a later batch run.
				if (!Utils.isJobRunnable(context, network)) {
					return;
				}
				Job job = JobUtils.find((int) id);
				doJob(job);
			}
		});

	}

	public void addJob(final int network, final int method, final String url,
			final String body) {
		addJob(Mode.APPENT, network, method, url, body);
	}

	public void startJobsBackground() {
		executor.execute(new BatchJobsThread());
	}

	private class BatchJobsThread implements Runnable {

		@Override
		public void run() {
			// Jobs are run in the order returned. The first failed request stops the batch, and
			// the rest wait for the next startJobsBackground call.
			List<Job> jobs = JobUtils.getJobs();
			if (jobs != null && !jobs.isEmpty()) {
				for (Job job : jobs) {
					if (!doJob(job))
						return;
				}
			}
		}
	}

	/**
	 * Returns true when the job is skipped or succeeds, so a batch continues. It returns false
	 * only when the request fails, after the retry count is raised.
	 */
	private boolean doJob(Job job) {
		if (!Utils.isJobRunnable(context, job.network)) {
			return true;
		}

		// 如果间隔时间不足10分钟，则不执行失务
		if ((System.currentTimeMillis() - job.time) < MIN_RUN_JOBS_INTERVAL) {
			return true;
		}
		RequestFuture<String> future = RequestFuture.newFuture();
		MyStringRequest request = new MyStringRequest(job.action, job.url,
				future, future);
		request.setPostBody(job.body);
		addRequestToQueue(request);
		try {
			future.get();
			JobUtils.deleteJob(job.id);
			return true;
		} catch (Exception e) {
			VolleyLog.d("doJob " + e.getMessage());
			JobUtils.incRetryCount(job);
			return false;
		}
	}

	UrlRewriter rewriter = new UrlRewriter() {
		@Override
		public String rewriteUrl(String originalUrl) {
			// Absolute URLs are left untouched.
			if(originalUrl.startsWith(SCHEMA)||originalUrl.startsWith("https://"))
				return originalUrl;

			String configUrl = configuration.getConfigUrl();
			// 配置地址本身或未设置配置地址时，使用默认地址，不使用动态IP
			if (!(TextUtils.isEmpty(configUrl) || originalUrl
					.startsWith(configUrl))) {
				loadServers();
				return getRealUrl(originalUrl);
			}
			return SCHEMA + configuration.getDefaultAp() + originalUrl;
		}
	};

	/**
	 * An HTTP stack that sends every URL through the same rewriter as the queues.
	 */
	class MyHttpClient extends HttpClientStack {

		public MyHttpClient() {
			super(rewriter);
		}
	}
}
