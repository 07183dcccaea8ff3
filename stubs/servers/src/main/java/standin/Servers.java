package standin;

/** Starts the stand-in mod server and the stand-in Twitter API; they run until the process is stopped. */
public class Servers {

    public static void main(String[] args) throws Exception {
        new ModServer();
        new TwitterServer();
        System.out.println("Stand-in mod server on port " + ModServer.PORT + ", Twitter stand-in on port " + Integer.getInteger("standin.twitter.port", 5561));
    }
}
