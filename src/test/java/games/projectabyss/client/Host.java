package games.projectabyss.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Looper;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host's part: what Robolectric lacks as WebView host and APK verifier, the installed app's signer, the server
 * stand-in, and the web layer's calls through androidBridge.
 */
public final class Host { @Implements(ServiceWorkerController.class) public static class ShadowServiceWorkerController { @Implementation protected static ServiceWorkerController getInstance() { return new ServiceWorkerController() { @Override public ServiceWorkerWebSettings getServiceWorkerWebSettings() { return null; } @Override public void setServiceWorkerClient(ServiceWorkerClient client) {} }; } } @Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false) public static class ShadowMemoryMappedFileDataSource { @RealObject private Object real; @Implementation protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester, long offset, int size) throws Exception { ByteBuffer buffer = ByteBuffer.allocate(size); FileChannel channel = new FileInputStream(ReflectionHelpers.<FileDescriptor>getField(real, "mFd")).getChannel(); long position = ReflectionHelpers.<Long>getField(real, "mFilePosition") + offset; while (buffer.hasRemaining() && channel.read(buffer, position + buffer.position()) >= 0) { } buffer.flip(); ReflectionHelpers.callInstanceMethod(digester, "consume", ClassParameter.from(ByteBuffer.class, buffer)); } } @Implements(SigningInfo.class) public static class ShadowSigningInfo { @RealObject private SigningInfo real; @Implementation protected Signature[] getApkContentsSigners() { return real.getSigningDetails().getSignatures(); } } public static final Path STUB = Path.of("target/stub"), MOBILE = STUB.resolve("www/downloads/mobile.json"), SIGNER = STUB.resolve("signing.der"); public static final List<String> answers = new ArrayList<>(); private static Process server; private static String last, release, mobile; public static void serve(String version, long build) throws Exception { if ((version + "/" + build).equals(release)) Files.writeString(MOBILE, mobile); else if (new ProcessBuilder("bash", "stubs/release.sh", version, "" + build).inheritIO().start().waitFor() != 0) throw new IllegalStateException("release.sh"); else { release = version + "/" + build; mobile = Files.readString(MOBILE); } if (server == null) { server = new ProcessBuilder("java", "stubs/UpdateServer.java", STUB + "/www", STUB + "/tls.p12").inheritIO().start(); Runtime.getRuntime().addShutdownHook(new Thread(server::destroy)); } for (int tries = 0; ; tries++) try (Socket socket = new Socket("127.0.0.1", 443)) { return; } catch (Exception error) { if (tries > 300) throw error; Thread.sleep(100); } } public static ActivityController<MainActivity> start(Context context, byte[] signer) throws Exception { PackageInfo webView = new PackageInfo(); webView.packageName = "com.android.webview"; webView.versionName = "130.0"; ShadowWebView.setCurrentWebViewPackage(webView); PackageInfo app = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()); app.signingInfo = new SigningInfo(3, List.of(new Signature(signer)), List.of(), List.of()); answers.clear(); last = null; return Robolectric.buildActivity(MainActivity.class).setup(); } public static void post(MainActivity activity, String id, String method, String options) { Object handler = shadowOf(activity.getBridge().getWebView()).getJavascriptInterface("androidBridge"); ReflectionHelpers.callInstanceMethod(handler, "postMessage", ClassParameter.from(String.class, "{\"callbackId\":\"" + id + "\",\"pluginId\":\"AbyssUpdates\",\"methodName\":\"" + method + "\",\"options\":" + options + ",\"type\":\"message\"}")); } public static String await(MainActivity activity, String id) throws Exception { ShadowWebView webView = shadowOf(activity.getBridge().getWebView()); ShadowLooper looper = shadowOf(Looper.getMainLooper()); for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) { if (!looper.isIdle()) looper.runOneTask(); else if (id == null) return null; else Thread.sleep(5); String script = webView.getLastEvaluatedJavascript(); if (script == last || !script.contains("fromNative(")) continue; answers.add(last = script); if (script.contains("\"callbackId\":\"" + id + "\"")) return script; } throw new AssertionError("No answer for " + id); } public static String send(MainActivity activity, String method) throws Exception { String id = method + System.nanoTime(); post(activity, id, method, "{}"); return await(activity, id); } }
