package amip.api.highlevel;

import amip.api.highlevel.exceptions.GeneralClientException;
import amip.api.highlevel.listeners.MessageEventListener;
import amip.api.highlevel.util.Semaphore;

import java.util.Map;
import java.util.TreeMap;

public class Config {
    /**
     * Marker line that ends a cfgdump stream. It is compared ignoring case, after the leading '>'
     * has been removed.
     */
    public static final String DUMP_END = "=DUMP_END=";

    /**
     * For {@link #setOption(String,String)} and {@link #getOption(String)}. Which string to use for command output
     */
    public static final String OUTPUT_COMMAND = "cmdstr";

    /**
     * For {@link #setOption(String,String)} and {@link #getOption(String)}. Whether to disable server's transports.<br>
     * Set to 1 to disable server's TCP/IP and local pipes transports
     */
    public static final String DISABLE_TRANSPORTS = "disabletransports";
    private Client cl;

    Config(Client cl) {
        this.cl = cl;
    }

    /**
     * Allows to invoke advanced command "setvar &lt;variable&gt; &lt;value&gt;".<br>
     * For a list of variables, consult the AIMP API documentation
     *
     * @param option variable to set
     * @param value  the value to set the variable to
     * @throws GeneralClientException
     */
    public synchronized void setOption(String option, String value) throws GeneralClientException {
        // Option and value are joined with single spaces and no quoting. For example,
        // setOption("cmdstr", "") sends "setvar cmdstr ".
        cl.execute("setvar " + option + " " + value);
    }

    /**
     * Allows to get a config option
     *
     * @param option the name of the option
     * @return the value of the option
     * @throws GeneralClientException
     */
    public synchronized String getOption(String option) throws GeneralClientException {
        // The option name is prefixed for evaluation. For example, getOption("cmdstr") evaluates
        // "cfg_cmdstr".
        return cl.evaluate("cfg_" + option);
    }

    /**
     * Allows to invoke "config save" command
     *
     * @throws GeneralClientException
     */
    public synchronized void save() throws GeneralClientException {
        cl.execute("config save");
    }

    /**
     * Allows to invoke "config load" command
     *
     * @throws GeneralClientException
     */
    public synchronized void load() throws GeneralClientException {
        cl.execute("config load");
    }

    /**
     * Allows to dump current server's configuration(cfgdump).<br>This method tries to disable any interference from
     * this method
     *
     * @return a TreeMap containing the configuration
     * @throws GeneralClientException
     */
    public synchronized Map getDump() throws GeneralClientException, InterruptedException {
        final TreeMap cachedConfig = new TreeMap();
        // The listener releases this when DUMP_END arrives. getDump waits on it before restoring
        // the options.
        final Semaphore s = new Semaphore();
        EventListenerManager manager = Server.getInstance().getEventListenersManager();
        MessageEventListener mel = new MessageEventListener() {
            public void messageReceived(String msg) {
                // Only lines starting with '>' belong to the dump; all other messages are ignored.
                if (msg.startsWith(">")) {
                    msg = msg.substring(1);
                    if (msg.equalsIgnoreCase(DUMP_END)) {
                        s.release();//done with messages
                    } else {
                        int key_end = msg.indexOf(':');
                        if (key_end == -1)
                            return;
                        // Lines without two colons are skipped.
                        int value_start = msg.indexOf(':', key_end + 1);
                        if (value_start == -1)
                            return;
                        String key = msg.substring(0, key_end);
                        // The key is the text before the first colon. The value starts two
                        // characters after the second colon and drops the last character, so "a:b:
                        // c." yields key "a" and value "c".
                        String val = msg.substring(value_start + 2, msg.length() - 1);
                        cachedConfig.put(key, val);
                    }
                }
            }

        };
        // Returns the Config cached in the client.
        Config config = cl.getConfig();
        //save configuration variables in use to set them later
        String oldoutput = config.getOption(Config.OUTPUT_COMMAND);
        String oldtransports = config.getOption(Config.DISABLE_TRANSPORTS);
        try {
            config.setOption(Config.OUTPUT_COMMAND, "");
            config.setOption(Config.DISABLE_TRANSPORTS, "1");
            // The listener is registered before cfgdump is sent, so no dump line arrives unheard.
            manager.addMessageEventListener(mel);
            cl.execute("cfgdump");
            s.acquire();
        } finally {
            //restore configuration, also when the dump fails or the wait is interrupted
            config.setOption(Config.OUTPUT_COMMAND, oldoutput == null ? "" : oldoutput);
            config.setOption(Config.DISABLE_TRANSPORTS, oldtransports);
            manager.removeMessageEventListener(mel);
        }
        return cachedConfig;
    }
}
