/*
 * Checks update metadata: validate requires an x.y.z version, a positive build, a size from
 * 1,000,000 bytes to 250 MiB, a 64-character lowercase hex SHA-256, the app's package id, and a
 * permitted download URL, while upgrade requires a newer build. Any failure throws
 * IllegalArgumentException with a user-facing message.
 */
package games.projectabyss.client;

import java.net.URI;

/**
 * The URL must be HTTPS on one fixed host, with no explicit port, user info, query or fragment,
 * and a path naming the same version; for example, upgrade(5, 5) throws.
 */
public final class UpdatePolicy { public static final long MAX_APK = 250L * 1024L * 1024L; public static void validate(String version, long build, long size, String sha256, String url, String packageId) { if (!version.matches("[0-9]+\\.[0-9]+\\.[0-9]+") || build <= 0 || size < 1_000_000L || size > MAX_APK || !sha256.matches("[a-f0-9]{64}") || !packageId.equals("games.projectabyss.client")) throw new IllegalArgumentException("The update information is invalid. Please retry later."); URI uri = URI.create(url); boolean permitted = "https".equals(uri.getScheme()) && "game-downloads.example".equals(uri.getHost()) && uri.getPort() == -1 && uri.getUserInfo() == null && uri.getQuery() == null && uri.getFragment() == null && (uri.getRawPath().equals("/downloads/GodsOfTheAbyss-Android-" + version + ".apk") || uri.getRawPath().equals("/downloads/Dwindleton-Android-" + version + ".apk")); if (!permitted) throw new IllegalArgumentException("The update is not from the official download address."); } public static void upgrade(long installed, long available) { if (available <= installed) throw new IllegalArgumentException("This version is already installed. No update is needed."); } }
