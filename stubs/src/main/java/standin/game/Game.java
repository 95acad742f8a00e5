// Stand-in for the game and its loader: loads the mods on the class path as the loader would
// (their mixins are applied by standin.mixin.MixinAgent), runs the client thread at 20 ticks a
// second and acts out typed lines as a player would. See README.md for the typed commands.
package standin.game;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Vector3f;

public final class Game {
    private final Minecraft minecraft = Minecraft.getInstance();
    private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    private final Map<String, List<Object>> entrypoints;
    private final UUID playerId;
    private double mouseX;
    private double mouseY;
    private boolean running = true;

    private Game(String name, UUID playerId, Path gameDir) throws Exception {
        this.playerId = playerId;
        System.setProperty("standin.gameDir", gameDir.toString());
        minecraft.setUser(new User(name, playerId, "standin-access-token"));
        entrypoints = Map.of("client", new ArrayList<>(), "modmenu", new ArrayList<>());
        for (URL metadata : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
            try (var reader = new InputStreamReader(metadata.openStream(), StandardCharsets.UTF_8)) {
                JsonObject points = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                for (String kind : entrypoints.keySet()) {
                    if (points == null || !points.has(kind)) continue;
                    for (JsonElement type : points.getAsJsonArray(kind)) {
                        // Each entry is taken as a class name and built with its no-argument
                        // constructor; Fabric also accepts method or field references and object
                        // entries that name a language adapter, and it runs main entrypoints
                        // first, which are not collected here.
                        entrypoints.get(kind).add(Class.forName(type.getAsString()).getConstructor().newInstance());
                    }
                }
            }
        }
    }

    /**
     * Loads the mods, calls their client entrypoints, registers their commands and shows the title
     * screen.
     */
    public static Game start(String name, UUID playerId, Path gameDir) throws Exception {
        Game game = new Game(name, playerId, gameDir);
        for (Object entrypoint : game.entrypoints.get("client")) ((ClientModInitializer) entrypoint).onInitializeClient();
        // Commands are registered once at start here, where Fabric API registers client commands
        // each time a world is joined and the server's command tree arrives.
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
            callback.register(game.dispatcher, new CommandBuildContext());
        }
        game.minecraft.setScreenAndShow(new TitleScreen());
        return game;
    }

    public CommandDispatcher<FabricClientCommandSource> dispatcher() {
        return dispatcher;
    }

    public Screen screen() {
        return minecraft.gui.screen();
    }

    /**
     * One client tick: what Minecraft.execute queued, then END_CLIENT_TICK.
     */
    public void tick() {
        // START_CLIENT_TICK is never fired here, and no game logic runs between the queued tasks
        // and END_CLIENT_TICK, unlike the game's own tick.
        minecraft.runTasks();
        for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(minecraft);
    }

    /**
     * Acts out one typed line on the client thread.
     */
    public void command(String line) throws IOException {
        String[] words = line.trim().split("\\s+");
        Screen screen = screen();
        switch (words[0]) {
            case "press", "drag", "release", "click" -> {
                double x = Double.parseDouble(words[1]);
                double y = Double.parseDouble(words[2]);
                MouseButtonEvent event = new MouseButtonEvent(x, y, 0);
                if (screen == null) break;
                if (words[0].equals("press") || words[0].equals("click")) screen.mouseClicked(event, false);
                if (words[0].equals("drag")) screen.mouseDragged(event, x - mouseX, y - mouseY);
                if (words[0].equals("release") || words[0].equals("click")) screen.mouseReleased(event);
                mouseX = x;
                mouseY = y;
            }
            case "type" -> line.trim().substring(4).trim().codePoints().forEach(c -> {
                if (screen() != null) screen().charTyped(new CharacterEvent(c));
            });
            case "key" -> {
                if (screen != null) screen.keyPressed(new KeyEvent(Integer.parseInt(words[1])));
            }
            case "modmenu" -> {
                // Each mod's config screen is shown in turn, so only the last one stays open; Mod
                // Menu instead opens the screen of the one mod picked from its list.
                for (Object entrypoint : entrypoints.get("modmenu")) {
                    minecraft.setScreenAndShow(((ModMenuApi) entrypoint).getModConfigScreenFactory().create(screen));
                }
            }
            case "join" -> {
                minecraft.level = new ClientLevel();
                minecraft.player = new LocalPlayer(playerId);
                minecraft.setConnection(new ClientPacketListener());
                minecraft.getConnection().addPlayer(new PlayerInfo(new GameProfile(playerId, minecraft.getUser().getName())));
                minecraft.setScreenAndShow(null);
            }
            case "leave" -> {
                minecraft.level = null;
                minecraft.player = null;
                minecraft.setConnection(null);
                minecraft.setScreenAndShow(null);
            }
            case "player" -> {
                UUID id = UUID.fromString(words[1]);
                minecraft.getConnection().addPlayer(new PlayerInfo(new GameProfile(id, words.length > 2 ? words[2] : "Player")));
                minecraft.level.players.add(new Player(id, ItemStack.EMPTY));
            }
            case "render" -> System.out.print(describe(render(words.length > 1 ? player(UUID.fromString(words[1])) : minecraft.player)));
            case "png" -> {
                ImageIO.write(frame(), "png", new File(words[1]));
                System.out.println("[png] " + words[1]);
            }
            case "quit" -> {
                if (screen != null) screen.removed();
                running = false;
            }
            default -> {
                if (!line.startsWith("/")) {
                    System.out.println("Unknown input: " + line);
                    break;
                }
                try {
                    dispatcher.execute(line.substring(1), new FabricClientCommandSource() {});
                } catch (CommandSyntaxException unknown) {
                    System.out.println(unknown.getMessage());
                }
            }
        }
    }

    public Player player(UUID id) {
        return minecraft.level.players.stream().filter(player -> player.getUUID().equals(id)).findFirst().orElseThrow();
    }

    /**
     * Renders an entity as the world would and returns its state and what was submitted.
     */
    public Rendered render(Avatar entity) {
        AvatarRenderState state = (AvatarRenderState) minecraft.getEntityRenderDispatcher().getRenderer(entity).createRenderState(entity, 1.0F);
        SubmitNodeCollector collector = new SubmitNodeCollector();
        minecraft.getEntityRenderDispatcher().submit(state, new PoseStack(), collector);
        return new Rendered(state, collector);
    }

    private static String describe(Rendered rendered) {
        Vector3f scale = rendered.collector().entityPose().getScale(new Vector3f());
        StringBuilder text = new StringBuilder(String.format("render %s: scale %.3f %.3f %.3f, lift %.3f, name tag at %.3f%n",
            rendered.state().id, scale.x, scale.y, scale.z, rendered.collector().entityPose().m31(), rendered.state().nameTagAttachment.y()));
        for (SubmitNodeCollector.Part part : rendered.collector().parts()) {
            Vector3f at = part.pose().getTranslation(new Vector3f());
            Vector3f size = part.pose().getScale(new Vector3f());
            text.append(String.format("  %-12s at %.3f %.3f %.3f  scale %.3f %.3f %.3f  colour %08X%n",
                part.part().name(), at.x, at.y, at.z, size.x, size.y, size.z, part.color()));
        }
        for (var item : rendered.collector().items()) {
            Vector3f size = item.getScale(new Vector3f());
            text.append(String.format("  held item     scale %.3f %.3f %.3f%n", size.x, size.y, size.z));
        }
        return text.toString();
    }

    /**
     * Draws the current screen into an image the size of the GUI.
     */
    public BufferedImage frame() {
        BufferedImage image = new BufferedImage(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image);
        graphics.fill(0, 0, Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT, 0xFF6090C0);
        Screen screen = screen();
        if (screen != null) {
            screen.extractBackground(graphics, (int) mouseX, (int) mouseY, 0.0F);
            screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 0.0F);
        }
        return image;
    }

    public record Rendered(AvatarRenderState state, SubmitNodeCollector collector) {}

    /**
     * Options: --username NAME, --uuid UUID, --gameDir DIR.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> options = new java.util.HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) options.put(args[i], args[i + 1]);
        Game game = start(options.getOrDefault("--username", "Player"),
            UUID.fromString(options.getOrDefault("--uuid", "4b1c3a2e-7d5f-4e6a-9b8c-0d1e2f3a4b5c")),
            Path.of(options.getOrDefault("--gameDir", "run")));
        Minecraft minecraft = Minecraft.getInstance();
        Thread input = new Thread(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    if (line.isBlank()) continue;
                    // One line a tick, as a player's input comes between frames.
                    Thread.sleep(50L * (line.startsWith("wait ") ? Integer.parseInt(line.substring(5).trim()) : 1));
                    if (line.startsWith("wait ")) continue;
                    String typed = line;
                    minecraft.execute(() -> game.run(typed));
                }
            } catch (IOException | InterruptedException ignored) {
                // Input ends here; the game quits below.
            }
            minecraft.execute(() -> game.run("quit"));
        });
        input.setDaemon(true);
        input.start();
        while (game.running) {
            long next = System.nanoTime() + 50_000_000L;
            game.tick();
            Thread.sleep(Math.max(0L, (next - System.nanoTime()) / 1_000_000L));
        }
        System.exit(0);
    }

    private void run(String line) {
        try {
            command(line);
        } catch (RuntimeException | IOException bad) {
            System.out.println("Could not do '" + line + "': " + bad);
        }
    }
}
