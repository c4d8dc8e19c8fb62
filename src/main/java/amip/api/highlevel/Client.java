package amip.api.highlevel;

import amip.api.highlevel.exceptions.ClientInitializationFailedException;
import amip.api.highlevel.exceptions.GeneralClientException;
import amip.api.highlevel.util.Utils;
import amip.api.wrapper.AMIPAPI;

/**
 * Represents the main client object
 */
public class Client {
    /**
     * Lazily created shared instance. The constructor is private, so getInstance() is the only way
     * to obtain a Client.
     */
    private static Client ourInstance;
    private Playlist plist;
    private Player player;
    private Config config;
    /**
     * Defaults for the no-argument init(). The init overloads overwrite these fields before
     * connecting.
     */
    private String host = "127.0.0.1";
    private int port = 60333;
    private int timeout = 5000;
    private int dsec = 5;
    private int dcount = 1;
    private boolean initialized = false;

    private Client() {
    }

    /**
     * Creates the shared Client instance
     */
    private static synchronized void createInstance() {
        if (ourInstance == null) {
            ourInstance = new Client();
        }
    }

    /**
     * Returns a shared instance of the Client object
     *
     * @return a shared instance of Client
     */
    public static synchronized Client getInstance() {
        if (ourInstance == null) {
            // createInstance() repeats the null check. Both methods are synchronized on the class,
            // so only one Client is ever created.
            createInstance();
        }
        return ourInstance;
    }

    /**
     * Initializes the client
     *
     * @param host     hostname/address of the AIMP instance
     * @param port     port of the AIMP instance
     * @param timeout  timeout in milliseconds for the various socket operations
     * @param dsec     for how long to disable server connections after a socket error
     * @param dcount   how many the client balancing algorithm should choose to poll
     * @throws ClientInitializationFailedException
     */
    public void init(String host, int port, int timeout, int dsec, int dcount) throws ClientInitializationFailedException {
        // The fields are assigned before the connection attempt, so they keep the new values even
        // when init() throws.
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.dsec = dsec;
        this.dcount = dcount;
        init();

    }

    /**
     * Initializes the client. timeout, dsec and dcount keep their current values
     *
     * @param host hostname/address of the AIMP instance
     * @param port port of the AIMP instance
     * @throws ClientInitializationFailedException
     */
    public void init(String host, int port) throws ClientInitializationFailedException {
        this.host = host;
        this.port = port;
        init();
    }

    /**
     * Initializes the client with the current host, port, timeout, dsec and dcount values
     * (defaults: timeout 5 sec, dsec 5, dcount 1)
     *
     * @throws ClientInitializationFailedException
     */
    public void init() throws ClientInitializationFailedException {
        // Only a zero result counts as failure. On failure, initialized keeps whatever value it
        // had before the call.
        int res = AMIPAPI.init_client(host, port, timeout, dsec, dcount);
        if (res == 0) {
            throw new ClientInitializationFailedException();
        } else {
            initialized = true;
        }
    }

    /**
     * Uninitializes the client, allowing it to be initialized with different parameters
     */
    public void uninit() {
        // uninit_client is called only after a successful init. A second uninit() call does
        // nothing.
        if (initialized) {
            AMIPAPI.uninit_client();
        }
        initialized = false;
    }

    /**
     * Returns AIMP instance's evaluated expression
     *
     * @param variable a variable to be evaluated, for example "$upper{vartitle}"
     * @return evaluated expression
     * @throws GeneralClientException
     */
    public String evaluate(String variable) throws GeneralClientException {
        String res = AMIPAPI.eval(variable);
        // eval returns the text, so errors are read back through get_last_error. exec, by
        // contrast, returns its error code directly.
        Utils.errorToException(AMIPAPI.get_last_error());
        return res;
    }

    /**
     * Executes given command on AIMP instance
     *
     * @param command A command to be executed, without '$' character
     *                For example, "play"<br>
     *                For more info, pass "help" as @param command, the result will be returned via event system.
     * @throws GeneralClientException
     */
    public void execute(String command) throws GeneralClientException {
        int res = AMIPAPI.exec(command);
        Utils.errorToException(res);
    }

    /**
     * Returns AIMP instance's formatted expression
     *
     * @param spec format string
     * @return formatted expression
     * @throws GeneralClientException
     */
    public String format(String spec) throws GeneralClientException {
        String res = AMIPAPI.format(spec);
        Utils.errorToException(AMIPAPI.get_last_error());
        return res;
    }

    /**
     * Returns AIMP instance's formatted expression using one of Format Presets
     *
     * @param preset preset to use for formatting
     * @return formatted expression
     * @throws GeneralClientException
     */

    public String format(int preset) throws GeneralClientException {
        // The preset is sent as a number inside an eval expression. For example, preset 2 sends
        // "formatpreset 2".
        String res = AMIPAPI.eval("formatpreset " + preset);
        Utils.errorToException(AMIPAPI.get_last_error());
        return res;
    }

    /**
     * Pings AMIP API server
     */
    public boolean pingServer() {
        // Uses the current host, port and timeout fields. Setters called after init() affect this
        // ping, but the connection only changes on the next init().
        return AMIPAPI.pingServer(host, port, timeout);
    }

    public int getDcount() {
        return dcount;
    }

    /**
     * Changing dcount, dsec, timeout, port or host takes effect only on the next init().
     */
    public void setDcount(int dcount) {
        this.dcount = dcount;
    }

    public int getDsec() {
        return dsec;
    }

    public void setDsec(int dsec) {
        this.dsec = dsec;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean isInitialized() {
        return initialized;
    }


    /**
     * Returns the Playlist instance
     *
     * @return instance of the Playlist class
     */
    public Playlist getPlaylist() {
        // Playlist gets no client reference; it reaches the shared Client through getInstance().
        if (plist == null) {
            plist = new Playlist();
        }
        return plist;
    }

    /**
     * Returns the Player instance
     *
     * @return instance of the Player class
     */
    public Player getPlayer() {
        if (player == null) {
            // Player and Config are created once and keep a reference to this client.
            player = new Player(this);
        }
        return player;
    }

    /**
     * Returns the Config instance
     *
     * @return instance of the Config class
     */
    public Config getConfig() {
        if (config == null) {
            config = new Config(this);
        }
        return config;
    }
}
