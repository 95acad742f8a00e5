/*
 * Runs Alice's client against a local HTTPS backend server and checks the sharing flow in order.
 * Declining sends nothing, while accepting uploads her scale, and later edits are uploaded once
 * after a delay. Other players' records are fetched, applied and dropped again. An unauthorised
 * reply makes the next upload log in anew, and the Sharing window either deletes stored data or
 * shows an error. Records are keyed by the hex SHA-256 of the player's UUID string.
 */
package brinerix.scalings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.SubmitNodeCollector;
import standin.backend.BackendServer;

import brinerix.scalings.config.BackendConsent;
import brinerix.scalings.scale.PlayerScaling;

/**
 * Alice's game against the backend stand-in; other players' records are put on the server as
 * their own games would have uploaded them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SharingTest extends GameTestSupport {
  private static final UUID BOB = UUID.fromString("22222222-2222-4222-8222-222222222222");
  /**
   * The version digit of this id is 3, while ALICE and BOB have 4.
   */
  private static final UUID CAROL = UUID.fromString("33333333-3333-3333-8333-333333333333");
  private static BackendServer server;

  @TempDir
  static Path dir;

  @BeforeAll
  static void start() throws Exception {
    server = BackendServer.start(0, dir.resolve("backend.p12"));
    // The mod's API base and the session server both point at this one server, so login and
    // uploads both reach it.
    System.setProperty("scalings.apiBase", "https://localhost:" + server.port() + "/scalings/");
    System.setProperty("standin.sessionServer", "https://localhost:" + server.port() + "/");
    // The server's PKCS#12 file also serves as the JVM trust store, so the client's TLS
    // connections accept its certificate.
    System.setProperty("javax.net.ssl.trustStore", dir.resolve("backend.p12").toString());
    System.setProperty("javax.net.ssl.trustStorePassword", BackendServer.PASSWORD);
    // No consent is written, so the first tick opens the consent prompt.
    startGame(dir, null);
    ticks(1);
  }

  @AfterAll
  static void stop() {
    server.stop();
  }

  @Test
  @Order(1)
  void declinedConsentSendsNothing() throws Exception {
    // Declines the prompt, joins, adds Bob to the player list and clicks the global slider; with
    // consent declined, none of this may reach the server.
    type("click 230 237", "join", "player " + BOB + " Bob", "/scalings", "press 300 181", "release 300 181", "key 256");
    ticks(700);
    assertEquals(0, server.requests());
  }

  @Test
  @Order(2)
  void acceptingUploadsAndEditsAreUploadedOnceAfterTheDebounce() throws Exception {
    ScalingsClient.config().partScale[PlayerScaling.index(PlayerScaling.HEAD, 2)] = 125;
    // Opens Sharing and accepts, which uploads the current scale, head edit included.
    type("/scalings", "click 200 275", "click 300 165");
    await(false, () -> server.scales().containsKey(hashOf(ALICE)));
    JsonObject stored = server.scales().get(hashOf(ALICE));
    assertEquals(ScalingsClient.config().globalX, stored.getAsJsonObject("global").get("x").getAsInt());
    // body_parts is the flat 18-entry array, and index(HEAD, 2) is slot 2 here.
    assertEquals(125, stored.getAsJsonArray("body_parts").get(2).getAsInt());

    type("key 256", "click 426 181", "key 259", "key 259", "key 259", "type 90", "key 257");
    int requests = server.requests();
    // Nothing is sent after 39 ticks plus 300 ms for any request in flight; the 40th tick sends
    // the edit.
    ticks(39);
    Thread.sleep(300);
    assertEquals(requests, server.requests());
    ticks(1);
    await(false, () -> server.scales().get(hashOf(ALICE)).getAsJsonObject("global").get("y").getAsInt() == 90);
    Thread.sleep(300);
    // Exactly one more request: the edit is uploaded once, not once per keystroke.
    assertEquals(requests + 1, server.requests());
  }

  @Test
  @Order(3)
  void refreshCachesOtherPlayersScalesAndDropsDeletedOnes() throws Exception {
    int[] parts = new int[18];
    Arrays.fill(parts, 100);
    parts[PlayerScaling.index(PlayerScaling.HEAD, 0)] = 500;
    // Bob asks for global X 300 and head X 500; the render below gives 1.5 and 2.0, so the values
    // are capped at 150 and 200.
    server.scales().put(hashOf(BOB), record(hashOf(BOB), 300, 50, parts));
    server.scales().put(hashOf(CAROL), record(hashOf(CAROL), 50, 50, parts));
    type("player " + CAROL + " Carol");
    // The ticks give the client's refresh its turn; await covers the network round trip.
    ticks(600);
    await(false, () -> ScalingsClient.backend().cachedScale(BOB) != null && ScalingsClient.backend().cachedScale(CAROL) != null);

    SubmitNodeCollector bob = game.render(game.player(BOB)).collector();
    Vector3f scale = bob.entityPose().getScale(new Vector3f());
    assertEquals(0.9375F * 1.5F, scale.x, 1.0E-4F);
    assertEquals(0.9375F * 0.5F, scale.y, 1.0E-4F);
    // The first submitted part carries the head X, 500 capped to 2.0.
    assertEquals(2.0F, bob.parts().getFirst().part().xScale);
    // Carol's id is not version 4: she stays neutral although her scale is cached.
    scale = game.render(game.player(CAROL)).collector().entityPose().getScale(new Vector3f());
    assertEquals(0.9375F, scale.y, 1.0E-4F);
    // Out of the player list, Bob stays neutral too.
    ClientPacketListener connection = Minecraft.getInstance().getConnection();
    Minecraft.getInstance().setConnection(new ClientPacketListener());
    assertEquals(0.9375F, game.render(game.player(BOB)).collector().entityPose().getScale(new Vector3f()).y, 1.0E-4F);
    // Restored so that later tests keep the real player list.
    Minecraft.getInstance().setConnection(connection);

    server.scales().remove(hashOf(BOB));
    ticks(600);
    await(false, () -> ScalingsClient.backend().cachedScale(BOB) == null);
    // Carol's record is still on the server, so only Bob's entry leaves the cache.
    assertNotNull(ScalingsClient.backend().cachedScale(CAROL));
  }

  @Test
  @Order(4)
  void unauthorizedDropsTheTokenAndTheNextUploadAuthenticatesAgain() throws Exception {
    int port = server.port();
    server.stop();
    // The restarted server holds no records and, as the test name says, rejects the token the
    // client got before.
    server = BackendServer.start(port, dir.resolve("backend.p12"));
    ScalingsClient.uploadLocalScale();
    await(false, () -> server.requests() == 1);
    Thread.sleep(300);
    // One request and nothing stored: the refused upload is not retried at once.
    assertNull(server.scales().get(hashOf(ALICE)));
    // The second upload logs in again and stores the record.
    ScalingsClient.uploadLocalScale();
    await(false, () -> server.scales().containsKey(hashOf(ALICE)));
  }

  @Test
  @Order(5)
  void deleteStoredDataFromTheSharingWindow() throws Exception {
    type("/scalings", "click 200 275", "click 300 239");
    // Ticks while waiting, so the client thread can apply the result; success removes the record,
    // sets DECLINED and shows no red text.
    await(true, () -> ScalingsClient.config().backendConsent == BackendConsent.DECLINED);
    assertNull(server.scales().get(hashOf(ALICE)));
    assertEquals(0, redPixels());

    type("click 300 165");
    await(false, () -> server.scales().containsKey(hashOf(ALICE)));
    // Accepting again stores a record; stopping the server then makes the next delete fail.
    server.stop();
    type("click 300 239");
    await(true, () -> redPixels() > 0);
    // A failed delete keeps the earlier ACCEPTED choice.
    assertEquals(BackendConsent.ACCEPTED, ScalingsClient.config().backendConsent);
  }

  /**
   * The Sharing window's "Deletion failed" message is drawn in red.
   */
  private static int redPixels() {
    // Whole 640 x 360 frame as ARGB ints, rows 640 apart.
    int[] pixels = game.frame().getRGB(0, 0, 640, 360, null, 0, 640);
    return (int) Arrays.stream(pixels).filter(pixel -> pixel == 0xFFF38BA8).count();
  }

  private static JsonObject record(final String hash, final int globalX, final int globalY, final int[] parts) {
    // Arrays.toString gives "[100, 100, ...]", which is valid JSON, so the record has the same
    // shape the client uploads.
    return JsonParser.parseString("{\"uuid_hash\":\"" + hash + "\",\"global\":{\"x\":" + globalX + ",\"y\":" + globalY
        + ",\"z\":100},\"body_parts\":" + Arrays.toString(parts) + ",\"updated_at\":1}").getAsJsonObject();
  }

  private static String hashOf(final UUID id) {
    try {
      return hash(id);
    } catch (Exception impossible) {
      throw new IllegalStateException(impossible);
    }
  }
}
