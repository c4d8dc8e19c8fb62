package amip.api.highlevel;

import amip.api.highlevel.exceptions.GeneralClientException;

/**
 * Provides a convenient way to control AIMP instance and obtain AIMP instance status indication
 */
public class Player {

    /**
     * Stays null when the no-argument constructor is used; every command would then throw
     * NullPointerException.
     */
    private Client cl;
    /** Playing state, which AIMP reports in var_stat. See getStatus() for more info */
    public static final int STATUS_PLAYING = 1;
    /** Paused state, which AIMP reports in var_stat. See getStatus() for more info */
    public static final int STATUS_PAUSED = 3;
    /** Stopped state, which AIMP reports in var_stat. See getStatus() for more info */
    public static final int STATUS_STOPPED = 0;

    Player() {
    }

    Player(Client cl) {
        this.cl = cl;
    }

    /**
     * Starts playing
     *
     * @throws GeneralClientException
     */
    public void play() throws GeneralClientException {
        cl.execute("control play");
    }

    /**
     * Plays the specified track
     *
     * @param i the index of the track to play(starting from 0)
     * @throws GeneralClientException
     */
    public void play(int i) throws GeneralClientException {
        // The API index is 0-based but the command is 1-based. For example, play(0) sends "play
        // 1".
        i++;
        cl.execute("play " + i);
    }

    /**
     * Pauses the playback
     *
     * @throws GeneralClientException
     */
    public void pause() throws GeneralClientException {
        cl.execute("control pause");
    }

    /**
     * Stop the playback
     *
     * @throws GeneralClientException
     */
    public void stop() throws GeneralClientException {
        cl.execute("control stop");
    }

    /**
     * Plays next track
     *
     * @throws GeneralClientException
     */
    public void next() throws GeneralClientException {
        // "control >" plays the next track and "control <" the previous one.
        cl.execute("control >");
    }

    /**
     * Plays previous track
     *
     * @throws GeneralClientException
     */
    public void previous() throws GeneralClientException {
        cl.execute("control <");
    }

    /**
     * Sets the volume
     *
     * @param volume volume level
     * @throws GeneralClientException
     */
    public void setVolume(int volume) throws GeneralClientException {
        // The volume is sent as given, without any range check.
        cl.execute("control vol " + volume);
    }

    /**
     * Increases current volume
     *
     * @throws GeneralClientException
     */
    public void volumeUp() throws GeneralClientException {
        cl.execute("control vup");
    }

    /**
     * Decreases current volume
     *
     * @throws GeneralClientException
     */
    public void volumeDown() throws GeneralClientException {
        cl.execute("control vdwn");
    }

    /**
     * Fast forwards
     *
     * @throws GeneralClientException
     */
    public void fastForward() throws GeneralClientException {
        cl.execute("control ff");
    }

    /**
     * Rewinds
     *
     * @throws GeneralClientException
     */
    public void rewind() throws GeneralClientException {
        cl.execute("control rew");
    }

    /**
     * Sets current position to time seconds
     *
     * @param time time in seconds from the start of playback
     * @throws GeneralClientException
     */
    public void jump(int time) throws GeneralClientException {
        // The time is sent unchanged, in seconds.
        cl.execute("jumptotime " + time);
    }

    /**
     * Minimizes AIMP window
     *
     * @throws GeneralClientException
     */
    public void minimizeWindow() throws GeneralClientException {
        cl.execute("control minimize");
    }

    /**
     * Restores AIMP window
     *
     * @throws GeneralClientException
     */
    public void restoreWindow() throws GeneralClientException {
        cl.execute("control restore");
    }

    /**
     * Turns shuffle mode on/off
     *
     * @param shuffle whether to turn shuffle on
     * @throws GeneralClientException
     */
    public void setShuffle(boolean shuffle) throws GeneralClientException {
        cl.execute("setshuffle " + (shuffle ? "on" : "off"));
    }

    /**
     * Checks whether shuffle is on
     *
     * @return whether shuffle is on
     * @throws GeneralClientException
     */
    public boolean isShuffle() throws GeneralClientException {
        // Any reply other than "on" (ignoring case), including null, is treated as off.
        return "on".equalsIgnoreCase(cl.evaluate("var_shuffle"));
    }

    /**
     * Turns repeat mode on/off
     *
     * @param repeat whether to turn repeat on
     * @throws GeneralClientException
     */
    public void setRepeat(boolean repeat) throws GeneralClientException {
        cl.execute("setrepeat " + (repeat ? "on" : "off"));
    }

    /**
     * Checks whether repeat mode is on
     *
     * @return whether repeat mode is on
     * @throws GeneralClientException
     */
    public boolean isRepeat() throws GeneralClientException {
        return "on".equalsIgnoreCase(cl.evaluate("var_repeat"));
    }

    /**
     * Shows AIMP options window
     *
     * @throws GeneralClientException
     */
    public void showAMIPOptions() throws GeneralClientException {
        cl.execute("options");
    }

    /**
     * Shows AIMP search window
     *
     * @throws GeneralClientException
     */

    public void showAMIPSearch() throws GeneralClientException {
        cl.execute("search");
    }

    /**
     * Shows AIMP help window
     *
     * @throws GeneralClientException
     */
    public void showAMIPHelp() throws GeneralClientException {
        cl.execute("help");
    }

    /**
     * Gets current position in the playlist, counting from 0.
     *
     * @return current position in the playlist or -1 if an error occurs
     * @throws GeneralClientException
     */
    public int getListPosition() throws GeneralClientException {
        // -1 is the error sentinel. A reply that can't be parsed, including null, leaves it in
        // place.
        int res = -1;
        try {
            res = Integer.parseInt(cl.evaluate("var_pos"));
        } catch(NumberFormatException e) {
        }
        // Converts the 1-based var_pos to 0-based, so "5" becomes 4. A reported 0 also becomes -1
        // and looks the same as an error.
        if(res != -1) res--;
        return res;
    }

    /**
     * Gets current song's length in seconds
     *
     * @return current song length in seconds or -1 if an error occurs
     * @throws GeneralClientException
     */
    public int getSongLength() throws GeneralClientException {
        int res = -1;
        try {
            // Returned as reported, with no offset; an unparsable reply gives -1.
            res = Integer.parseInt(cl.evaluate("var_sl"));
        } catch(NumberFormatException e) {
        }
        return res;
    }

    /**
     * Gets the version reported in var_ver
     *
     * @return the reported version
     * @throws GeneralClientException
     */
    public String getVersion() throws GeneralClientException {
        return cl.evaluate("var_ver");
    }

    /**
     * Gets the player name as reported by AIMP
     *
     * @return name of the player
     * @throws GeneralClientException
     */
    public String getName() throws GeneralClientException {
        return cl.evaluate("var_player");
    }

    /**
     * Gets AIMP version
     *
     * @return AIMP version
     * @throws GeneralClientException
     */
    public String getAMIPVersion() throws GeneralClientException {
        return cl.evaluate("var_pv");
    }

    /**
     * Returns AIMP's play status, one of the STATUS_* constants of this class
     * @return AIMP's play status, or 0 if the reported status can't be parsed
     * @throws GeneralClientException
     */
    public int getStatus() throws GeneralClientException {
        // The default 0 equals STATUS_STOPPED, so an unparsable status can't be told apart from
        // stopped.
        int res = 0;
        try {
            res = Integer.parseInt(cl.evaluate("var_stat"));
        } catch(NumberFormatException e) {
        }
        return res;
    }
}
