package amip.api.highlevel.util;

import amip.api.highlevel.exceptions.ClientException;
import amip.api.highlevel.exceptions.ClientNotInitializedException;
import amip.api.highlevel.exceptions.ConnectionFailedException;
import amip.api.highlevel.exceptions.GeneralClientException;
import amip.api.highlevel.exceptions.ServerNotRunningException;

/**
 * maps error codes to exceptions and event codes to listener interfaces and back; the static
 * fields below cache each listener class once it is loaded:
 */
public class Utils {

	//listener classes, loaded by name on first use:
	static Class changeEventListenerClass;
	static Class messageEventListenerClass;
	static Class exitEventListenerClass;
	static Class pauseEventListenerClass;
	static Class playEventListenerClass;
	static Class playlistChangeEventListenerClass;
	static Class playlistReadyEventListenerClass;
	static Class startEventListenerClass;
	static Class stopEventListenerClass;
	static Class timerEventListenerClass;

	/**
	 * returns normally for AC_ERR_NOERROR and also for any code not handled here, so an unknown
	 * error code passes silently; every thrown type is a GeneralClientException:
	 */
	public static void errorToException(int err) throws GeneralClientException
	{
		switch(err)
		{
			case amip.api.wrapper.constants.Errors.AC_ERR_NOERROR:
			{
				return;
			}
			case amip.api.wrapper.constants.Errors.AC_ERR_CLIENTISNULL:
			{
				throw new ClientNotInitializedException();
			}
			case amip.api.wrapper.constants.Errors.AC_ERR_EXCEPTION:
			{
				throw new ClientException();
			}
			case amip.api.wrapper.constants.Errors.AC_ERR_CONNECTIONFAILED:
			{
				throw new ConnectionFailedException();
			}
			case amip.api.wrapper.constants.Errors.AC_ERR_SERVERNOTRUNNING:
			{
				throw new ServerNotRunningException();
			}
		}
	}

	/**
	 * takes one event code, not a mask: a combined value such as PLAY|PAUSE (0x3) or an unknown
	 * code yields null, so callers must check for it:
	 */
	public static Class eventCodeToClass(int code)
	{
		Class eventClass = null;

		switch(code)
		{
			case amip.api.wrapper.constants.Events.AC_EVT_PLAY:
			{
				// loads the class on first use, then returns the cached field:
				eventClass = (playEventListenerClass == null) ? (playEventListenerClass = 
						loadClass("amip.api.highlevel.listeners.PlayEventListener")) : playEventListenerClass;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_PAUSE:
			{
				eventClass = (pauseEventListenerClass == null) ? (pauseEventListenerClass = 
						loadClass("amip.api.highlevel.listeners.PauseEventListener")) : pauseEventListenerClass;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_STOP:
			{
				eventClass = (stopEventListenerClass == null) ? (stopEventListenerClass = 
						loadClass("amip.api.highlevel.listeners.StopEventListener")) : stopEventListenerClass;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_START:
			{
				eventClass = (startEventListenerClass == null) ? (startEventListenerClass = 
						loadClass("amip.api.highlevel.listeners.StartEventListener")) : startEventListenerClass;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_EXIT:
			{
				eventClass = (exitEventListenerClass == null) ? (exitEventListenerClass = 
						loadClass("amip.api.highlevel.listeners.ExitEventListener")) : exitEventListenerClass;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_TIMER:
			{
				eventClass = (timerEventListenerClass == null) ? (timerEventListenerClass = 
						loadClass("amip.api.highlevel.listeners.TimerEventListener")) : timerEventListenerClass;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_MSG:
			{
				// maps to MessageEventListener, which is not an AEventListener, so the result
				// cannot be assumed to be one:
				eventClass = (messageEventListenerClass == null) ? (messageEventListenerClass = 
						loadClass("amip.api.highlevel.listeners.MessageEventListener")) : messageEventListenerClass;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_CHANGE:
			{
				eventClass = (changeEventListenerClass == null) ? (changeEventListenerClass = 
						loadClass("amip.api.highlevel.listeners.ChangeEventListener")) : changeEventListenerClass;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_PLCHANGE:
			{
				eventClass = (playlistChangeEventListenerClass == null) ? (playlistChangeEventListenerClass = 
						loadClass("amip.api.highlevel.listeners.PlaylistChangeEventListener")) : playlistChangeEventListenerClass;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_PLREADY:
			{
				eventClass = (playlistReadyEventListenerClass == null) ? (playlistReadyEventListenerClass = 
						loadClass("amip.api.highlevel.listeners.PlaylistReadyEventListener")) : playlistReadyEventListenerClass;
				break;
			}
		}

		return eventClass;
	}

	/**
	 * the reverse of eventCodeToClass; the match compares identity, so only the listener
	 * interfaces themselves map, while an implementing class, a subinterface or null gives -1:
	 */
	public static int eventClassToCode(Class c)
	{
		int code = -1;

		// each test loads and caches its class, so an early match leaves later classes unloaded:
		if (c == ((changeEventListenerClass == null) ? (changeEventListenerClass = 
			loadClass("amip.api.highlevel.listeners.ChangeEventListener")) : changeEventListenerClass))
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_CHANGE;
		}

		else if (c == ((messageEventListenerClass == null) ? (messageEventListenerClass = 
			loadClass("amip.api.highlevel.listeners.MessageEventListener")) : messageEventListenerClass))
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_MSG;
		}

		else if (c == ((exitEventListenerClass == null) ? (exitEventListenerClass = 
			loadClass("amip.api.highlevel.listeners.ExitEventListener")) : exitEventListenerClass))
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_EXIT;
		}

		else if (c == ((pauseEventListenerClass == null) ? (pauseEventListenerClass = 
			loadClass("amip.api.highlevel.listeners.PauseEventListener")) : pauseEventListenerClass))
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_PAUSE;
		}

		else if (c == ((playEventListenerClass == null) ? (playEventListenerClass = 
			loadClass("amip.api.highlevel.listeners.PlayEventListener")) : playEventListenerClass))
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_PLAY;
		}

		else if (c == ((playlistChangeEventListenerClass == null) ? (playlistChangeEventListenerClass = 
			loadClass("amip.api.highlevel.listeners.PlaylistChangeEventListener")) : playlistChangeEventListenerClass))
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_PLCHANGE;
		}

		else if (c == ((playlistReadyEventListenerClass == null) ? (playlistReadyEventListenerClass = 
			loadClass("amip.api.highlevel.listeners.PlaylistReadyEventListener")) : playlistReadyEventListenerClass))
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_PLREADY;
		}

		else if (c == ((startEventListenerClass == null) ? (startEventListenerClass = 
			loadClass("amip.api.highlevel.listeners.StartEventListener")) : startEventListenerClass))
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_START;
		}

		else if (c == ((stopEventListenerClass == null) ? (stopEventListenerClass = 
			loadClass("amip.api.highlevel.listeners.StopEventListener")) : stopEventListenerClass))
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_STOP;
		}

		else if (c == ((timerEventListenerClass == null) ? (timerEventListenerClass = 
			loadClass("amip.api.highlevel.listeners.TimerEventListener")) : timerEventListenerClass))
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_TIMER;
		}

		return code;
	}

	/**
	 * wraps the checked ClassNotFoundException so callers need no throws clause; a missing class
	 * surfaces as NoClassDefFoundError:
	 */
	static Class loadClass(final String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (final ClassNotFoundException cnfe)
		{
			// initCause returns Throwable, hence the cast; the original exception stays attached
			// as the cause:
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
		}
	}
}
