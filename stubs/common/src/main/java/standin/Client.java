package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.scoreboard.ScoreObjective;
import net.minecraftforge.client.ClientCommandHandler;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.eventhandler.EventBus;
import net.minecraftforge.fml.common.network.FMLNetworkEvent;

/**
 * Stand-in for the Minecraft client with Forge: it does Forge's part and no more. It creates the
 * mod, calls its preinit (config file in the given folder) and init, then takes typed lines:
 * <pre>
 * join ADDRESS      join a remote server
 * leave             leave it
 * sidebar NAME      show an objective with that display name in the sidebar (display slot 1)
 * chat TEXT         receive a chat line (type 0)
 * /COMMAND ARGS     run a client command
 * quit              close the game (the JVM exits, so shutdown hooks run)
 * </pre>
 * Chat that reaches the player is printed, with a click event's URL, and kept in {@link #chat}.
 */
public class Client {

    public static final List<String> chat = new CopyOnWriteArrayList<>();

    public Client(String modClass, File configDirectory) throws Exception {
        Minecraft.instance = new Minecraft();
        MinecraftForge.EVENT_BUS = new EventBus();
        ClientCommandHandler.instance = new ClientCommandHandler();
        chat.clear();
        Class<?> type = Class.forName(modClass);
        Object mod = type.getConstructor().newInstance();
        fire(mod, new FMLPreInitializationEvent(configDirectory, type.getAnnotation(Mod.class).modid()));
        fire(mod, new FMLInitializationEvent());
    }

    private static void fire(Object mod, Object event) throws Exception {
        for (Method method : mod.getClass().getMethods()) {
            if (method.isAnnotationPresent(Mod.EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                method.invoke(mod, event);
            }
        }
    }

    /** Shows a chat line to the player. */
    public static void show(String text, String url) {
        String line = text.replaceAll("\u00a7.", "") + (url == null ? "" : " <" + url + ">");
        chat.add(line);
        System.out.println("[CHAT] " + line);
    }

    public void handle(String line) {
        String[] words = line.trim().split(" ", 2);
        String argument = words.length > 1 ? words[1].trim() : "";
        Minecraft minecraft = Minecraft.func_71410_x();
        switch (words[0]) {
            case "join":
                minecraft.currentServerData = new ServerData(argument);
                MinecraftForge.EVENT_BUS.post(new FMLNetworkEvent.ClientConnectedToServerEvent(false));
                break;
            case "leave":
                MinecraftForge.EVENT_BUS.post(new FMLNetworkEvent.ClientDisconnectionFromServerEvent());
                minecraft.currentServerData = null;
                break;
            case "sidebar":
                minecraft.field_71441_e.func_96441_U().setObjectiveInDisplaySlot(1, new ScoreObjective(argument));
                break;
            case "chat":
                MinecraftForge.EVENT_BUS.post(new ClientChatReceivedEvent((byte) 0, argument));
                break;
            case "quit":
                System.exit(0);
                break;
            default:
                if (!line.startsWith("/") || ClientCommandHandler.instance.func_71556_a(minecraft.field_71439_g, line) == 0) {
                    System.out.println("Unknown line: " + line);
                }
        }
    }

    public static void main(String[] args) throws Exception {
        Client client = new Client(args.length > 0 ? args[0] : "com.oblania.tweetchieve.TweetChieve", new File("config"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            client.handle(line);
        }
    }
}
