package unnamed;

/**
 * The server address. The defaults point at this machine; a manual server (screen 13) replaces
 * server and port, and Main takes a saved one at start. The HTTP connection uses httpPort.
 */
public class Config {
  public static String server = "localhost";
  public static String port = "9119";
  /**
   * A manual server changes only server and port, never httpPort.
   */
  public static String httpPort = "9120";
}
