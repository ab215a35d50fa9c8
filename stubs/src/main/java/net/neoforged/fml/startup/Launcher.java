// Stand-in for the game's and NeoForge's start-up, not the real one: the host's part of loading the mod, and no more.
package net.neoforged.fml.startup;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Stream;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.gametest.framework.GameTestInstance;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.tags.TagKey;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Loads the mod found beside META-INF/neoforge.mods.toml as the game's loader would: builds its
 * @Mod class with the mod bus, puts its @EventBusSubscriber classes on the game bus, fires
 * registration and the mod-bus events, then starts a server with the overworld and Mars and one
 * player. Lines read from standard input run as that player's commands, except the game's own
 * {@code tick <n>} and {@code test runall}, the player's actions (see PlayerActions) and, with --client, the
 * open screen's and the view's lines (see ClientStart);
 * {@code --data <dir>} runs the data generators instead.
 */
public final class Launcher {
    private static final String MOD_ID = "pelnevio";
    private static final ResourceKey<Level> MARS = ResourceKey.create(Registries.DIMENSION,
            Identifier.fromNamespaceAndPath(MOD_ID, "surface"));
    /** The overworld's clock, which drives its time of day. */
    private static final Optional<WorldClock> OVERWORLD_CLOCK =
            Optional.of(new WorldClock(Identifier.withDefaultNamespace("overworld")));

    private final IEventBus modBus = new EventBus();
    private final Path modRoot;
    private final List<Class<?>> modClasses;
    private final Map<Identifier, GameTestInstance> gameTests = new LinkedHashMap<>();
    private final List<String> told = new ArrayList<>();
    /** The mod's recipes, read from its data; each server's recipe manager gets them. */
    private List<RecipeHolder<?>> recipes = List.of();
    private MinecraftServer server;
    private MinecraftServer gameTestServer;
    private ServerPlayer player;
    private PlayerActions actions;

    private Launcher(Dist dist) throws IOException, ReflectiveOperationException {
        FMLEnvironment.setDist(dist);
        modRoot = modRoot();
        modClasses = modClasses(modRoot);
        for (Class<?> type : modClasses) {
            if (type.isAnnotationPresent(Mod.class)) {
                // The game's loader also builds @Mod classes whose constructors take fewer or
                // other arguments, such as none, only the bus, or the Dist. This stub looks up the
                // (IEventBus, ModContainer) constructor only, so any other signature fails with
                // NoSuchMethodException.
                type.getConstructor(IEventBus.class, ModContainer.class)
                        .newInstance(modBus, new ModContainer(type.getAnnotation(Mod.class).value()));
            }
        }
        for (Class<?> type : modClasses) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && MOD_ID.equals(subscriber.modid()) && Arrays.asList(subscriber.value()).contains(dist)) {
                // Unlike NeoForge, which sends a subscriber's mod-bus events (those implementing
                // IModBusEvent) to the mod's own bus, this stub registers every matching class on
                // the game bus alone. A subscriber method for a mod-bus event therefore never runs
                // here.
                NeoForge.EVENT_BUS.register(type);
            }
        }
        // The game's own blocks and items exist before any mod registers.
        Class.forName("net.minecraft.world.level.block.Blocks", true, Launcher.class.getClassLoader());
        Class.forName("net.minecraft.world.item.Items", true, Launcher.class.getClassLoader());
        Class.forName("net.minecraft.world.entity.EntityTypes", true, Launcher.class.getClassLoader());
        RegisterEvent.postAll(modBus);
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new EntityAttributeCreationEvent()).getAttributes().forEach(DefaultAttributes::put);
        gameTests.putAll(modBus.post(new RegisterGameTestsEvent()).getTests());
        if (dist == Dist.CLIENT) {
            ClientStart.fire(modBus);
        }
    }

    /** Boots the host: the mod loaded and registered, the server running with one player logged in. */
    public static Launcher boot(boolean client) throws IOException, ReflectiveOperationException {
        Launcher launcher = new Launcher(client ? Dist.CLIENT : Dist.DEDICATED_SERVER);
        launcher.startServer();
        return launcher;
    }

    public static void main(String[] args) throws Exception {
        List<String> options = Arrays.asList(args);
        boolean client = options.contains("--client");
        int data = options.indexOf("--data");
        if (data >= 0) {
            new Launcher(client ? Dist.CLIENT : Dist.DEDICATED_SERVER).runDataGenerators(Paths.get(options.get(data + 1)), client);
            return;
        }
        Launcher launcher = boot(client);
        launcher.drainTold().forEach(System.out::println);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = input.readLine(); line != null; line = input.readLine()) {
            if (!line.isBlank()) {
                launcher.run(line.strip()).forEach(System.out::println);
            }
        }
        launcher.stop();
    }

    /** Runs one input line and returns what it printed: the player's messages and the host's own answers. */
    public List<String> run(String line) {
        String[] words = line.split("\\s+");
        List<String> clientLine = FMLEnvironment.getDist() == Dist.CLIENT ? ClientStart.run(line) : null;
        if (clientLine != null) {
            told.addAll(clientLine);
        } else if (words[0].equals("tick")) {
            int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
            for (int i = 0; i < ticks; i++) {
                server.tick();
                if (FMLEnvironment.getDist() == Dist.CLIENT) {
                    ClientStart.tick();
                }
            }
            server.runQueuedTasks();
            told.add("Ticked " + ticks + " ticks");
        } else if (line.equals("test runall")) {
            runGameTests();
        } else if (actions.run(words)) {
            server.runQueuedTasks();
        } else {
            CommandSourceStack source = player.createCommandSourceStack().withPermission(LevelBasedPermissionSet.OWNER);
            server.getCommands().performPrefixedCommand(source, line);
            server.runQueuedTasks();
        }
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            told.addAll(ClientStart.screen());
        }
        return drainTold();
    }

    public void stop() {
        server.stopServer();
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    private List<String> drainTold() {
        List<String> lines = new ArrayList<>(told);
        told.clear();
        return lines;
    }

    private void runGameTests() {
        int passed = 0;
        int failed = 0;
        for (Identifier id : gameTests.keySet()) {
            GameTestRunner.Result result = runGameTest(id);
            if (result.passed()) {
                passed++;
            } else {
                failed++;
                told.add("FAILED " + result.id() + ": " + result.message());
            }
        }
        told.add(passed + " passed, " + failed + " failed");
    }

    /** Runs one of the game tests the mod registered, in the game-test server's overworld, ticking that whole server. */
    public GameTestRunner.Result runGameTest(Identifier id) {
        MinecraftServer testServer = gameTestServer();
        return GameTestRunner.run(id, gameTests.get(id), testServer.overworld(), testServer::tick);
    }

    /**
     * Game tests run on a game-test server of their own: a flat overworld without Mars, the case the
     * mod's tests fall back for (with its headless-destination debug property).
     */
    private MinecraftServer gameTestServer() {
        if (gameTestServer == null) {
            gameTestServer = new MinecraftServer(0L);
            recipes.forEach(gameTestServer.getRecipeManager()::add);
            gameTestServer.addLevel(flatOverworld(gameTestServer));
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(gameTestServer.getCommands().getDispatcher()));
        }
        return gameTestServer;
    }

    private static ServerLevel flatOverworld(MinecraftServer server) {
        return new ServerLevel(server, Level.OVERWORLD, new DimensionType(-64, 384, OVERWORLD_CLOCK),
                new FlatLevelSource(new FixedBiomeSource(Holder.direct(new Biome(Identifier.withDefaultNamespace("plains"))))));
    }

    private void startServer() throws IOException {
        loadData();
        server = new MinecraftServer(0L);
        recipes.forEach(server.getRecipeManager()::add);
        server.addLevel(flatOverworld(server));
        server.addLevel(mars(server));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        player = new ServerPlayer(server, server.overworld(), profile);
        player.setPos(0.5, FlatLevelSource.SURFACE_Y + 1, 0.5);
        Player.messageListener = (receiver, message) -> {
            if (receiver == player) {
                told.add(message.getString());
            }
        };
        server.getPlayerList().placeNewPlayer(new Connection(PacketFlow.CLIENTBOUND), player,
                CommonListenerCookie.createInitial(profile, false));
        actions = new PlayerActions(player, told);
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            ClientStart.join(player);
        }
    }

    /**
     * The Mars level as the mod's world data builds it: data/pelnevio/dimension/surface.json names the
     * dimension type (its build height and clock) and the generator, read through its type's registered codec.
     */
    private ServerLevel mars(MinecraftServer server) throws IOException {
        JsonObject dimension = readJson(modRoot.resolve("data/" + MOD_ID + "/dimension/" + MARS.identifier().getPath() + ".json"));
        Identifier typeId = Identifier.parse(dimension.get("type").getAsString());
        JsonObject type = readJson(modRoot.resolve("data/" + typeId.getNamespace() + "/dimension_type/" + typeId.getPath() + ".json"));
        Optional<WorldClock> clock = type.has("default_clock")
                ? Optional.of(new WorldClock(Identifier.parse(type.get("default_clock").getAsString()))) : Optional.empty();
        JsonObject generator = dimension.getAsJsonObject("generator");
        ChunkGenerator chunkGenerator = BuiltInRegistries.CHUNK_GENERATOR.getValue(Identifier.parse(generator.get("type").getAsString()))
                .codec().parse(com.mojang.serialization.JsonOps.INSTANCE, generator).getOrThrow();
        return new ServerLevel(server, MARS, new DimensionType(type.get("min_y").getAsInt(), type.get("height").getAsInt(), clock),
                chunkGenerator);
    }

    private static JsonObject readJson(Path file) throws IOException {
        try (InputStream in = Files.newInputStream(file)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void runDataGenerators(Path output, boolean client) {
        DataGenerator generator = new DataGenerator(new PackOutput(output));
        modBus.post(client ? new GatherDataEvent.Client(generator) : new GatherDataEvent.Server(generator));
        for (DataProvider provider : generator.getProviders()) {
            provider.run(CachedOutput.NO_CACHE).join();
            System.out.println("Ran data provider " + provider.getName());
        }
    }

    /** Language, recipes and tags, read from the mod's data on the classpath, as a server's reload does. */
    private void loadData() throws IOException {
        // Every language file in the folder is merged into one table here. The game loads only the
        // selected language, falling back to en_us.
        forEachJson("assets/" + MOD_ID + "/lang", (id, json) -> {
            Map<String, String> entries = new LinkedHashMap<>();
            json.getAsJsonObject().entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
            MutableComponent.loadLanguage(entries);
        });
        List<RecipeHolder<?>> loaded = new ArrayList<>();
        // The stand-in's recipe manager knows shaped crafting only; other recipe types are not loaded.
        forEachJson("data/" + MOD_ID + "/recipe", (id, json) -> {
            if (json.getAsJsonObject().get("type").getAsString().equals("minecraft:crafting_shaped")) {
                loaded.add(shapedRecipe(id, json.getAsJsonObject()));
            }
        });
        recipes = loaded;
        bindTags("block", BuiltInRegistries.BLOCK);
        bindTags("item", BuiltInRegistries.ITEM);
        bindTags("entity_type", BuiltInRegistries.ENTITY_TYPE);
    }


    private static RecipeHolder<?> shapedRecipe(Identifier id, JsonObject json) {
        List<String> pattern = new ArrayList<>();
        json.getAsJsonArray("pattern").forEach(row -> pattern.add(row.getAsString()));
        Map<Character, Identifier> key = new LinkedHashMap<>();
        // In the game, a key entry may name a tag with a leading '#'. Here every entry is parsed
        // as a plain item id, so tag ingredients are not supported.
        json.getAsJsonObject("key").entrySet().forEach(entry -> key.put(entry.getKey().charAt(0),
                Identifier.parse(entry.getValue().isJsonObject()
                        ? entry.getValue().getAsJsonObject().get("item").getAsString() : entry.getValue().getAsString())));
        JsonObject result = json.getAsJsonObject("result");
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(result.get("id").getAsString())),
                result.has("count") ? result.get("count").getAsInt() : 1);
        return new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), new ShapedRecipe(pattern, key, stack));
    }

    private <T> void bindTags(String kind, Registry<T> registry) throws IOException {
        Map<T, List<TagKey<T>>> tagsByValue = new LinkedHashMap<>();
        // The game's tag loader also accepts '#' references to other tags, {id, required} objects
        // and the replace flag. This stub reads each value as a plain id only and silently skips
        // ids missing from the registry, where the game fails the load for a missing required
        // entry.
        forEachJson("data/" + MOD_ID + "/tags/" + kind, (id, json) -> {
            TagKey<T> tag = TagKey.create(registry.key(), id);
            json.getAsJsonObject().getAsJsonArray("values").forEach(value -> {
                T entry = registry.getValue(Identifier.parse(value.getAsString()));
                if (entry != null) {
                    tagsByValue.computeIfAbsent(entry, ignored -> new ArrayList<>()).add(tag);
                }
            });
        });
        tagsByValue.forEach((value, tags) -> {
            if (registry.wrapAsHolder(value) instanceof Holder.Reference<T> reference) {
                reference.bindTags(tags);
            }
        });
    }

    private interface JsonVisitor {
        void visit(Identifier id, JsonElement json) throws IOException;
    }

    /** Visits every JSON file under a folder of the mod's resources, with its id (namespace:relative path). */
    private void forEachJson(String folder, JsonVisitor visitor) throws IOException {
        Path dir = modRoot.resolve(folder);
        if (!Files.isDirectory(dir)) {
            return;
        }
        List<Path> files;
        try (Stream<Path> walk = Files.walk(dir)) {
            files = walk.filter(path -> path.toString().endsWith(".json")).sorted().toList();
        }
        for (Path file : files) {
            String relative = dir.relativize(file).toString().replace('\\', '/');
            Identifier id = Identifier.fromNamespaceAndPath(MOD_ID, relative.substring(0, relative.length() - ".json".length()));
            visitor.visit(id, readJson(file));
        }
    }

    /** The folder or jar that holds META-INF/neoforge.mods.toml, as a path. */
    private static Path modRoot() throws IOException {
        URL toml = Launcher.class.getClassLoader().getResource("META-INF/neoforge.mods.toml");
        if (toml == null) {
            throw new IOException("No mod found: META-INF/neoforge.mods.toml is not on the classpath");
        }
        try {
            URI uri = toml.toURI();
            if (uri.getScheme().equals("jar")) {
                FileSystem jar;
                try {
                    jar = FileSystems.newFileSystem(uri, Map.of());
                } catch (java.nio.file.FileSystemAlreadyExistsException exists) {
                    jar = FileSystems.getFileSystem(uri);
                }
                return jar.getPath("/");
            }
            return Paths.get(uri).getParent().getParent();
        } catch (java.net.URISyntaxException exception) {
            throw new IOException(exception);
        }
    }

    /** The mod's classes, loaded without initialising them; the host's own packages beside them are skipped. */
    private static List<Class<?>> modClasses(Path root) throws IOException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(path -> path.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : files) {
            String name = root.relativize(file).toString().replace('\\', '/');
            if (name.startsWith("net/minecraft/") || name.startsWith("net/neoforged/") || name.startsWith("com/mojang/")) {
                continue;
            }
            Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false,
                    Launcher.class.getClassLoader());
            if (!Modifier.isPrivate(type.getModifiers())) {
                classes.add(type);
            }
        }
        return classes;
    }
}
