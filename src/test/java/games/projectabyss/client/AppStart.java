package games.projectabyss.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: serves a release, launches MainActivity and prints the bridge's answers to the calls in -Dcalls and the
 * screens opened (allow: the user grants the install permission and comes back).
 */
@RunWith(RobolectricTestRunner.class) public class AppStart { @Test public void run() throws Exception { Host.serve(System.getProperty("release.version", "1.4.0"), Long.getLong("release.build", 7)); Context context = RuntimeEnvironment.getApplication(); ActivityController<MainActivity> app = Host.start(context, Files.readAllBytes(Host.SIGNER)); for (String event : new String[] {"progress", "resumed"}) Host.post(app.get(), event, "addListener", "{\"eventName\":\"" + event + "\"}"); for (String call : System.getProperty("calls", "check").split(",")) { System.out.println("> " + call); if (!call.equals("allow")) Host.send(app.get(), call); else { shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true); app.pause().resume(); Host.await(app.get(), null); } Host.answers.forEach(System.out::println); Host.answers.clear(); for (Intent opened; (opened = shadowOf(app.get()).getNextStartedActivity()) != null; ) System.out.println("opened " + opened.toUri(0)); } } }
