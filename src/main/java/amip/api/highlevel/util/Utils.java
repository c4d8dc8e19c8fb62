/*
 * Translates between the integer codes of the wrapper constants and the high-level API types.
 * errorToException turns an Errors code into a thrown exception, and the two event methods are
 * inverse lookups between an Events code and a listener interface class. The ten event codes and
 * ten listener interfaces pair one to one, so eventClassToCode(eventCodeToClass(x)) returns x for
 * each of those ten codes. The class keeps no state and every method is static.
 */
package amip.api.highlevel.util;

import amip.api.highlevel.exceptions.ClientException;
import amip.api.highlevel.exceptions.ClientNotInitializedException;
import amip.api.highlevel.exceptions.ConnectionFailedException;
import amip.api.highlevel.exceptions.GeneralClientException;
import amip.api.highlevel.exceptions.ServerNotRunningException;
import amip.api.highlevel.listeners.ChangeEventListener;
import amip.api.highlevel.listeners.ExitEventListener;
import amip.api.highlevel.listeners.MessageEventListener;
import amip.api.highlevel.listeners.PauseEventListener;
import amip.api.highlevel.listeners.PlayEventListener;
import amip.api.highlevel.listeners.PlaylistChangeEventListener;
import amip.api.highlevel.listeners.PlaylistReadyEventListener;
import amip.api.highlevel.listeners.StartEventListener;
import amip.api.highlevel.listeners.StopEventListener;
import amip.api.highlevel.listeners.TimerEventListener;

/**
 * maps error codes to exceptions and event codes to listener interfaces and back:
 */
public class Utils {

	/**
	 * Returns normally for AC_ERR_NOERROR and throws one GeneralClientException subtype for each
	 * code from 1 to 4; a code with no case, such as 5 or -1, also returns without throwing.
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
	 * Looks up the listener interface for exactly one event code; for example 0x40 gives
	 * MessageEventListener. A value with several bits set, such as 0x3 (PLAY plus PAUSE), or any
	 * unlisted code matches no case and yields null, so callers must check the result.
	 */
	public static Class eventCodeToClass(int code)
	{
		Class eventClass = null;

		switch(code)
		{
			case amip.api.wrapper.constants.Events.AC_EVT_PLAY:
			{
				eventClass = PlayEventListener.class;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_PAUSE:
			{
				eventClass = PauseEventListener.class;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_STOP:
			{
				eventClass = StopEventListener.class;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_START:
			{
				eventClass = StartEventListener.class;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_EXIT:
			{
				eventClass = ExitEventListener.class;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_TIMER:
			{
				eventClass = TimerEventListener.class;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_MSG:
			{
				eventClass = MessageEventListener.class;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_CHANGE:
			{
				eventClass = ChangeEventListener.class;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_PLCHANGE:
			{
				eventClass = PlaylistChangeEventListener.class;
				break;
			}
			case amip.api.wrapper.constants.Events.AC_EVT_PLREADY:
			{
				eventClass = PlaylistReadyEventListener.class;
				break;
			}
		}

		return eventClass;
	}

	/**
	 * Inverse of eventCodeToClass: returns the Events code for one of the ten listener interfaces,
	 * or -1 for anything else.
	 */
	public static int eventClassToCode(Class c)
	{
		int code = -1;

		// Comparison is by class identity, so passing an implementing class or a subinterface
		// yields -1, and SyncCompleteEventListener and AEventListener, which have no code, also
		// yield -1.
		if (c == ChangeEventListener.class)
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_CHANGE;
		}

		else if (c == MessageEventListener.class)
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_MSG;
		}

		else if (c == ExitEventListener.class)
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_EXIT;
		}

		else if (c == PauseEventListener.class)
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_PAUSE;
		}

		else if (c == PlayEventListener.class)
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_PLAY;
		}

		else if (c == PlaylistChangeEventListener.class)
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_PLCHANGE;
		}

		else if (c == PlaylistReadyEventListener.class)
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_PLREADY;
		}

		else if (c == StartEventListener.class)
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_START;
		}

		else if (c == StopEventListener.class)
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_STOP;
		}

		else if (c == TimerEventListener.class)
		{
			code = amip.api.wrapper.constants.Events.AC_EVT_TIMER;
		}

		return code;
	}
}
