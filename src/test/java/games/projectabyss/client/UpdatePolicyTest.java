package games.projectabyss.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The rules that the release information must meet before check, download or install use it.
 */
public class UpdatePolicyTest { private static final String SHA = "0123456789abcdef".repeat(4), ID = "games.projectabyss.client"; private static final long MIN = 1_000_000; private static String refusal(String version, long build, long size, String sha256, String url, String packageId) { try { UpdatePolicy.validate(version, build, size, sha256, url, packageId); return "accepted"; } catch (IllegalArgumentException error) { return error.getMessage(); } } private static String url(int name) throws Exception { return "https://game-downloads.example" + Pattern.compile("/downloads/\\w+-Android-").matcher(Files.readString(Path.of("src/main/java/games/projectabyss/client/UpdatePolicy.java"))).results().map(MatchResult::group).toList().get(name) + "1.4.0.apk"; } @Test public void releaseInformationMustBeWellFormed() throws Exception { String url = url(0); assertEquals("accepted", refusal("1.4.0", 1, UpdatePolicy.MAX_APK, SHA, url, ID)); for (String refused : new String[] {refusal("1.4", 7, MIN, SHA, url, ID), refusal("1.4.0-beta", 7, MIN, SHA, url, ID), refusal("1.4.0", 0, MIN, SHA, url, ID), refusal("1.4.0", 7, MIN - 1, SHA, url, ID), refusal("1.4.0", 7, UpdatePolicy.MAX_APK + 1, SHA, url, ID), refusal("1.4.0", 7, MIN, SHA.toUpperCase(), url, ID), refusal("1.4.0", 7, MIN, SHA.substring(1), url, ID), refusal("1.4.0", 7, MIN, SHA, url, ID + ".other")}) assertEquals("The update information is invalid. Please retry later.", refused); } @Test public void urlMustBeTheOfficialAddressOfThisVersion() throws Exception { String url = url(0), host = "https://game-downloads.example"; assertEquals("accepted accepted", refusal("1.4.0", 7, MIN, SHA, url, ID) + " " + refusal("1.4.0", 7, MIN, SHA, url(1), ID)); for (String refused : new String[] {url.replace("https:", "http:"), url.replace(host, host + ".other"), url.replace(host, host + ":443"), url.replace("//", "//user@"), url + "?build=7", url + "#top", url.replace("1.4.0", "1.3.0"), url.replace("/downloads/", "/other/")}) assertEquals(refused, "The update is not from the official download address.", refusal("1.4.0", 7, MIN, SHA, refused, ID)); } @Test public void upgradeNeedsAStrictlyHigherBuild() { UpdatePolicy.upgrade(6, 7); assertThrows(IllegalArgumentException.class, () -> UpdatePolicy.upgrade(7, 7)); } }
